/*
 * Pushes DetailsViewModel values into the details screen. Each observable property has its own
 * dirty bit, so a change to one property rewrites only the views that depend on it. Slot 0
 * observes the detailsViewVisible LiveData, and slot 1 observes the view model for whole-object
 * and per-property notifications. Both paths OR bits into mDirtyFlags and request a rebind, and
 * executeBindings then takes the bits under a lock and applies the changes. Bit 0x2, a new view
 * model, and bit 0x1000, invalidate-all, belong to every mask, so either one refreshes every bound
 * view.
 */
package com.dortedex.bwc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.bwc.R;

public class DetailsFragmentBindingImpl extends DetailsFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts; the views listed below carry no binding tag, so
        // mapBindings finds them by id at slots 14 to 21.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.thumbnail_image, 14);
        sViewsWithIds.put(R.id.trigger_signal, 15);
        sViewsWithIds.put(R.id.coordinates_header, 16);
        sViewsWithIds.put(R.id.location_start_prompt, 17);
        sViewsWithIds.put(R.id.location_start_divider, 18);
        sViewsWithIds.put(R.id.location_end_prompt, 19);
        sViewsWithIds.put(R.id.location_end_divider, 20);
        sViewsWithIds.put(R.id.notes_title, 21);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * Holds the notes text view, which has no public field. It is the only view that gets
     * readOnlyNotes.
     */
    @NonNull
    private final android.widget.TextView mboundView13;

    public DetailsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves 22 slots in total: slots 0 to 13 are tagged views and slots 14 to 21 are the
        // id-only views registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private DetailsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 2: slot 0 for the detailsViewVisible LiveData and slot 1 for
        // the view model. Slot 0 of the array is the root NestedScrollView, and slot 1 is the
        // detailsFragment container.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.view.View) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags that mapBindings used to find the bound views, now that each one is held
        // in a field. The id-only views had no tag, so they are skipped.
        this.categoryDivider.setTag(null);
        this.categoryName.setTag(null);
        this.categoryPrompt.setTag(null);
        this.detailsFragment.setTag(null);
        this.durationTime.setTag(null);
        this.locationContainer.setTag(null);
        this.locationEndValue.setTag(null);
        this.locationStartValue.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.recordingInfoHeader.setTag(null);
        this.trigger.setTag(null);
        this.triggerTime.setTag(null);
        this.triggerType.setTag(null);
        setRootTag(root);
        // The initial 0x1000 lies inside every mask in executeBindings, so the first pass writes
        // every bound view even if no view model has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags instead of ORing into them, because 0x1000 alone already
                // selects every view.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until the first executeBindings clears the flags, and
            // again after any later change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 41 is handled; any other id returns false so that generic callers can tell this
        // layout does not declare it.
        boolean variableSet = true;
        // 41: viewModel variable id
        if (41 == variableId) {
            setViewModel((com.dortedex.bwc.details.DetailsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dortedex.bwc.details.DetailsViewModel ViewModel) {
        // Moves the slot 1 listener from the old view model to the new one, so that property
        // notifications from the new one reach onChangeViewModel.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Sets only bit 0x2, which is enough because every mask in executeBindings includes
            // it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number used at registration; any other slot returns false and
        // requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDetailsViewVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.dortedex.bwc.details.DetailsViewModel) object, fieldId);
        }
        return false;
    }
    // fieldId 0 means the whole object changed
    private boolean onChangeViewModelDetailsViewVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelDetailsViewVisible, int fieldId) {
        // A value change in the detailsViewVisible LiveData sets bit 0x1, which only the 0x1003
        // mask tests.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.bwc.details.DetailsViewModel ViewModel, int fieldId) {
        // Field id 0 means a whole-object change and sets 0x2, which refreshes every bound view.
        // Each labelled id below sets a single bit of its own, from 0x4 up to 0x800, and unknown
        // ids fall through to false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // triggerTimeFormatted
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // durationFormatted
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // triggerTypeVisibility
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // triggerType
        else if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // categoriesSupported
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // categoryName
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // locationEnabled
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // locationStart
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // locationEnd
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // readOnlyNotes
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // Property ids not listed above cause no rebind, even if the view model reports them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelDetailsViewVisibleGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelDetailsViewVisible = null;
        com.dortedex.bwc.details.DetailsViewModel viewModel = mViewModel;
        boolean viewModelCategoriesSupported = false;
        java.lang.String viewModelTriggerType = null;
        java.lang.String viewModelDurationFormatted = null;
        java.lang.String viewModelTriggerTimeFormatted = null;
        java.lang.String viewModelLocationEnd = null;
        java.lang.String viewModelLocationStart = null;
        java.lang.String viewModelReadOnlyNotes = null;
        java.lang.String viewModelCategoryName = null;
        boolean viewModelLocationEnabled = false;
        boolean viewModelTriggerTypeVisibility = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelDetailsViewVisible = false;
        boolean viewModelGetCategoriesSupported = false;

        // Each mask below is one property bit ORed with 0x2 and 0x1000. For example, triggerType
        // changing sets 0x20. Since 0x20 & 0x1022 is non-zero, triggerType is re-read and its text
        // is reset. Since 0x20 & 0x1006 is zero, triggerTime is left alone.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Re-registers slot 0 only when the view model is new, on a full rebind, or when the
            // LiveData itself changed. The unbox steps after this block run on every pass, so a
            // missing LiveData or a null value yields false.
            if ((dirtyFlags & 0x1003L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.detailsViewVisible
                        viewModelDetailsViewVisible = viewModel.getDetailsViewVisible();
                    }
                    updateLiveDataRegistration(0, viewModelDetailsViewVisible);
            }


                // read ViewModel.detailsViewVisible.getValue()
                viewModelDetailsViewVisibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDetailsViewVisible != null ? viewModelDetailsViewVisible.getValue() : null);
                // read androidx.databinding.ViewDataBinding.safeUnbox(ViewModel.detailsViewVisible.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelDetailsViewVisible = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDetailsViewVisibleGetValue);
            // safeUnbox turns the view model's category flag into a primitive, so a missing view
            // model reads as false.
            if ((dirtyFlags & 0x1042L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.categoriesSupported
                        viewModelGetCategoriesSupported = viewModel.getCategoriesSupported();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.categoriesSupported)
                    viewModelCategoriesSupported = androidx.databinding.ViewDataBinding.safeUnbox(viewModelGetCategoriesSupported);
            }
            // triggerTypeVisibility drives the visibility of the trigger row, not its text.
            if ((dirtyFlags & 0x1012L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.triggerTypeVisibility
                        viewModelTriggerTypeVisibility = viewModel.getTriggerTypeVisibility();
                    }
            }
            if ((dirtyFlags & 0x100aL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.durationFormatted
                        viewModelDurationFormatted = viewModel.getDurationFormatted();
                    }
            }
            if ((dirtyFlags & 0x1006L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.triggerTimeFormatted
                        viewModelTriggerTimeFormatted = viewModel.getTriggerTimeFormatted();
                    }
            }
            if ((dirtyFlags & 0x1022L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.triggerType
                        viewModelTriggerType = viewModel.getTriggerType();
                    }
            }
            if ((dirtyFlags & 0x1082L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.categoryName
                        viewModelCategoryName = viewModel.getCategoryName();
                    }
            }
            if ((dirtyFlags & 0x1102L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.locationEnabled
                        viewModelLocationEnabled = viewModel.getLocationEnabled();
                    }
            }
            // Is re-read only for bit 0x400, a new view model, or a full rebind. locationStart
            // below follows the same rule with bit 0x200.
            if ((dirtyFlags & 0x1402L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.locationEnd
                        viewModelLocationEnd = viewModel.getLocationEnd();
                    }
            }
            if ((dirtyFlags & 0x1202L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.locationStart
                        viewModelLocationStart = viewModel.getLocationStart();
                    }
            }
            if ((dirtyFlags & 0x1802L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.readOnlyNotes
                        viewModelReadOnlyNotes = viewModel.getReadOnlyNotes();
                    }
            }
        }
        // A single category flag controls the visibility of four views at once: the divider, the
        // category name, its prompt and the header.
        if ((dirtyFlags & 0x1042L) != 0) {

            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.categoryDivider, viewModelCategoriesSupported);
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.categoryName, viewModelCategoriesSupported);
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.categoryPrompt, viewModelCategoriesSupported);
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.recordingInfoHeader, viewModelCategoriesSupported);
        }
        if ((dirtyFlags & 0x1082L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.categoryName, viewModelCategoryName);
        }
        // The 0x1003 mask covers bit 0x1, so this runs both for a LiveData value change and for a
        // new view model.
        if ((dirtyFlags & 0x1003L) != 0) {

            // Receives false when there is no view model, no LiveData, or no value in the LiveData
            // yet.
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.detailsFragment, androidxDatabindingViewDataBindingSafeUnboxViewModelDetailsViewVisible);
        }
        if ((dirtyFlags & 0x100aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.durationTime, viewModelDurationFormatted);
        }
        if ((dirtyFlags & 0x1102L) != 0) {

            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.locationContainer, viewModelLocationEnabled);
        }
        if ((dirtyFlags & 0x1402L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.locationEndValue, viewModelLocationEnd);
        }
        if ((dirtyFlags & 0x1202L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.locationStartValue, viewModelLocationStart);
        }
        if ((dirtyFlags & 0x1802L) != 0) {

            // The notes text goes to the untyped view at slot 13, because that view has no public
            // field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, viewModelReadOnlyNotes);
        }
        if ((dirtyFlags & 0x1012L) != 0) {

            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.trigger, viewModelTriggerTypeVisibility);
        }
        if ((dirtyFlags & 0x1006L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.triggerTime, viewModelTriggerTimeFormatted);
        }
        if ((dirtyFlags & 0x1022L) != 0) {

            // Receives null when there is no view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.triggerType, viewModelTriggerType);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
