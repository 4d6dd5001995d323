/*
 * Adapts a list for a Spinner. It inflates one layout for the closed view and another for
 * drop-down rows, and leaves all field filling to the bind lambdas the caller supplies. The same
 * dataSet backs the ArrayAdapter and is what the count and both bind calls read.
 */
package com.dortedex.bwc.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

/**
 * This generic adapter is for arbitrary Spinner data.
 */
class GenericSpinnerAdapter<T>(
        context: Context,
        val dataSet: List<T>,
        private val itemLayout: Int,
        private val itemDropDownLayout: Int,
        private val onBind: (view: View, data: T, position: Int) -> Unit,
        private val onBindDropDown: (view: View, data: T, position: Int) -> Unit):
        ArrayAdapter<T>(context, 0, dataSet) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is reused as it is, so onBind must reset every field it may have
        // set for an earlier position.
        val view: View = convertView ?: LayoutInflater.from(context).inflate(itemLayout, parent, false)
        onBind(view, dataSet[position], position)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = convertView ?: LayoutInflater.from(context).inflate(itemDropDownLayout, parent, false)
        onBindDropDown(view, dataSet[position], position)
        return view
    }

    override fun getCount(): Int = dataSet.size
}
