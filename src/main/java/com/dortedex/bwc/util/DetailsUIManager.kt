/*
 * Fills an optional category picker view with the categories from the shared view model and
 * preselects the category held by the details view model. Two binding lambdas style the closed row
 * and the drop-down rows. The adapter is built lazily on first access, which happens in the init
 * block. The init block must stay below the lambda properties, because initializers run in
 * declaration order and the adapter captures the lambdas when it is created.
 */
package com.dortedex.bwc.util

import android.content.res.Resources
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.BWAViewModel
import com.dortedex.bwc.R
import com.dortedex.bwc.connection.metadata.categories.Category
import com.dortedex.bwc.customviews.CategoryAndDescriptionView
import com.dortedex.bwc.details.DetailsViewModel

class DetailsUIManager(private val viewModel: BWAViewModel,
                       private val detailsViewModel: DetailsViewModel,
                       private val resources: Resources,
                       categoryAndDescription: CategoryAndDescriptionView?) {
    private var softKeyboardVisible: Boolean = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * This is looked up on every drop-down bind, so the highlight follows the details view model's
     * current selection.
     */
    private fun getSelectedPosition() = categorySpinnerAdapter.getPosition(detailsViewModel.selectedCategory)

    private val categorySpinnerAdapter by lazy {
        GenericSpinnerAdapter(
                BWAApplication.appContext,
                viewModel.getCategories(),
                R.layout.category_list_item,
                R.layout.category_list_drop_down_item,
                onBind,
                onBindDropDown)
    }

    private val onBind: (View, Category, Int) -> Unit =
            { view, category, _ ->
                view.findViewById<TextView>(R.id.category_text).text = category.category_name
                view.findViewById<TextView>(R.id.category_text).setTextColor(resources.getColor(R.color.category_list_text, null))
            }

    /**
     * Only the row at the selected position keeps the list text colour, and the others are white.
     * The bottom divider is hidden on the last row, for example position 4 of 5 categories.
     */
    private val onBindDropDown: (View, Category, Int) -> Unit =
            { view, category, position ->
                view.findViewById<TextView>(R.id.category_text).text = category.category_name
                view.findViewById<TextView>(R.id.category_text).setTextColor(
                        if (getSelectedPosition() == position)
                            resources.getColor(R.color.category_list_text, null)
                        else
                            resources.getColor(android.R.color.white, null))

                view.findViewById<View>(R.id.item_divider_bottom).visibility =
                        if (categorySpinnerAdapter.count - 1 == position)
                            View.GONE
                        else
                            View.VISIBLE
            }

    init {
        categoryAndDescription?.apply {
            setAdapter(categorySpinnerAdapter)

            // A selected category with a blank id is treated as no selection and leaves the view
            // as it is.
            detailsViewModel.selectedCategory?.takeIf { !it.category_id.isBlank() }?.let { setCategory(it) }
        }
    }
}
