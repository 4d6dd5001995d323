/*
 * Two-way data-binding adapters for the details screen's description field and category spinner.
 * Each attribute has a setter that pushes the model value into the view, a getter that reads it
 * back, and a listener adapter that calls InverseBindingListener.onChange. Binding then calls the
 * getter and stores the result. The setters skip values the view already shows, so a value read
 * from the view is not written back over it.
 */
package com.dortedex.bwc.adapters

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener

import com.dortedex.bwc.R
import com.dortedex.bwc.connection.metadata.categories.Category
import com.dortedex.bwc.customviews.CategoryAndDescriptionView
import com.dortedex.bwc.customviews.EditDescriptionView

// ### Description ###

@BindingAdapter("description")
fun setDescription(editDescriptionView: EditDescriptionView, description: String?) {
    description?.let {
        val tv = editDescriptionView.findViewById<TextView>(R.id.description_input)
        // Only writes when the text differs, so binding a value that came from this field does not
        // replace the text being edited.
        if(tv.text.toString() != description) {
            editDescriptionView.findViewById<TextView>(R.id.description_input)
                .setText(description, TextView.BufferType.EDITABLE)
        }
    }
}


@InverseBindingAdapter(attribute = "description")
fun getDescription(editDescriptionView: EditDescriptionView): String {
    return editDescriptionView.findViewById<TextView>(R.id.description_input).text.toString()
}

@BindingAdapter("descriptionAttrChanged")
fun setListeners(editDescriptionView: EditDescriptionView, attrChange: InverseBindingListener) {
    // Any description change makes binding read the new text back through getDescription.
    editDescriptionView.setDescriptionChangedListener {
        attrChange.onChange()
    }
}

// ### Category ###

@BindingAdapter("category")
fun setCategory(categoryAndDescriptionView: CategoryAndDescriptionView, category: Category?) {
    // A null category becomes a placeholder with an empty ID and the no-category text, so the view
    // is always given a Category.
    val tempCategory = category ?: Category("", categoryAndDescriptionView
        .resources.getString(R.string.no_category_selected)
    )

    // Comparing IDs skips the reassignment when the view already shows that category, for example
    // right after the user picked it.
    if(categoryAndDescriptionView.selectedCategoryId != tempCategory.category_id) {
        categoryAndDescriptionView.category = tempCategory
    }
}


@InverseBindingAdapter(attribute = "category")
fun getCategory(categoryAndDescriptionView: CategoryAndDescriptionView): Category? {
    return categoryAndDescriptionView.selectedCategory
}

@BindingAdapter("categoryAttrChanged")
fun setCategoryListeners(categoryAndDescriptionView: CategoryAndDescriptionView, attrChange: InverseBindingListener) {
    categoryAndDescriptionView.findViewById<Spinner>(R.id.category_spinner).apply {
        // Assigning onItemSelectedListener replaces any listener that was set earlier on this
        // spinner.
        onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Each selection makes binding call getCategory; clearing the selection is not
            // reported.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                attrChange.onChange()
            }
        }
    }

}
