package com.dortedex.bwc.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.dortedex.bwc.R
import com.dortedex.bwc.connection.metadata.categories.Category
import com.dortedex.bwc.util.GenericSpinnerAdapter

/**
 * A recording's category, picked in a spinner, and its description, which opens the editor when
 * tapped.
 */
class CategoryAndDescriptionView @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null,
                                                           defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val categorySpinner: Spinner
    private val descriptionText: TextView
    private var onDescriptionClickListener: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.category_and_description_view, this)
        categorySpinner = requireViewById<Spinner>(R.id.category_spinner)
        descriptionText = requireViewById<TextView>(R.id.description_text)
        descriptionText.setOnClickListener { onDescriptionClickListener?.invoke() }
    }

    val selectedCategory: Category?
        get() = categorySpinner.selectedItem as? Category

    val selectedCategoryId: String?
        get() = selectedCategory?.category_id

    /**
     * The category to select. It is kept until the categories arrive through setAdapter, so it
     * may be set before them.
     */
    var category: Category? = null
        set(value) {
            field = value
            selectCategory()
        }

    // The same as setting category, for callers that name the setter. Its JVM name is taken by
    // the property's setter.
    @JvmName("setCategoryByName")
    fun setCategory(category: Category?) {
        this.category = category
    }

    fun setAdapter(adapter: GenericSpinnerAdapter<Category>) {
        categorySpinner.adapter = adapter
        selectCategory()
    }

    fun setDescription(description: String?) {
        descriptionText.text = description
    }

    fun setOnDescriptionClickListener(listener: (() -> Unit)?) {
        onDescriptionClickListener = listener
    }

    /**
     * Categories are matched by id; an id the list lacks leaves the selection as it is.
     */
    private fun selectCategory() {
        val adapter = categorySpinner.adapter as? GenericSpinnerAdapter<*> ?: return
        val id = category?.category_id ?: return
        val position = adapter.dataSet.indexOfFirst { (it as? Category)?.category_id == id }
        if (position >= 0) {
            categorySpinner.setSelection(position)
        }
    }
}
