/*
 * RecyclerView adapter that shows a caller-supplied mutable list using one row layout. Binding,
 * clicks, attach and recycle are handed off to the lambdas it is given. changeData refills that
 * same list instance and redraws every row. The caller's list reference therefore sees every
 * change.
 */
package com.dortedex.bwc.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Generic RecyclerAdapter
 */
class GenericRecyclerAdapter<T>(val dataSet: MutableList<T>,
                                @LayoutRes private val itemLayout: Int,
                                private val onBind: (View, T, position: Int) -> Unit,
                                private val onViewRecycled: ((view: View) -> Unit)?,
                                private val onViewAttached: ((view: View) -> Unit)?,
                                private val onClick: ((view: View, T) -> Unit)?)
  : RecyclerView.Adapter<GenericRecyclerAdapter.GenericViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
    // attachToRoot is false because the RecyclerView adds the row itself.
    val view = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
    return GenericViewHolder(view)
  }

  override fun getItemCount(): Int = dataSet.size

  override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
    val item = dataSet[position]
    onBind(holder.itemView, item, position)

    // The listener is set again on every bind and captures this bind's item, so a reused row
    // reports its current item.
    onClick?.let {
      holder.itemView.setOnClickListener { view ->
        it(view, item)
      }
    }
  }

  override fun onViewAttachedToWindow(holder: GenericViewHolder) {
    // The optional hooks do nothing when null.
    onViewAttached?.invoke(holder.itemView)
  }

  override fun onViewRecycled(holder: GenericViewHolder) {
    onViewRecycled?.invoke(holder.itemView)
  }

  class GenericViewHolder(view: View) : RecyclerView.ViewHolder(view)

  /**
   * Clears and refills the existing list, so passing the adapter's own dataSet would leave it
   * empty. notifyDataSetChanged rebinds all rows without item animations.
   */
  fun changeData(newDataSet: List<T>) {
    dataSet.clear()
    dataSet.addAll(newDataSet)
    notifyDataSetChanged()
  }
}
