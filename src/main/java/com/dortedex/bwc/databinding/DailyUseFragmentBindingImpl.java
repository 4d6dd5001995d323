/*
 * Keeps the pdfHolder image in step with the bitmap LiveData exposed by the view model. Setting
 * the view model, or a change reported by an observer, ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits, observes whichever LiveData the
 * current view model returns, and pushes its value into the image through the app's setBitmap
 * adapter. Observer slot 0 watches the view model and slot 1 watches the bitmap LiveData. Bit 0x1
 * means the view model was replaced, 0x2 means the bitmap changed and 0x4 means rebind everything.
 */
package com.dortedex.bwc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class DailyUseFragmentBindingImpl extends DailyUseFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts and no views found only by id, so mapBindings locates both
        // views by their binding tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    
    /**
     * Starts as all ones so a binding is pending before the constructor narrows the flags to 0x4
     * through invalidateAll.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final android.widget.FrameLayout mboundView0;

    public DailyUseFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a two-slot array: index 0 is the root FrameLayout and index 1 is the
        // image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DailyUseFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the tags that mapBindings used to find these views, now that the views are held
        // in fields.
        this.mboundView0.setTag(null);
        this.pdfHolder.setTag(null);
        setRootTag(root);
        // Makes the first pass set the image even if no view model is ever assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags instead of ORing into them, because 0x4 alone already falls
                // inside the 0x7 mask that executeBindings tests.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until executeBindings first clears the flags, and
            // again after each later change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: viewModel variable id
        if (41 == variableId) {
            setViewModel((com.dortedex.bwc.BWAViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dortedex.bwc.BWAViewModel ViewModel) {
        // Moves the slot 0 listener from the old view model to the new one, so that later
        // whole-object changes arrive through onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number used at registration: 0 for the view model and 1 for its
        // bitmap LiveData. Returning true tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.bwc.BWAViewModel) object, fieldId);
            case 1 :
                return onChangeViewModelDailyUseBitmap((androidx.lifecycle.MutableLiveData<android.graphics.Bitmap>) object, fieldId);
        }
        return false;
    }
    // fieldId 0 means the whole object changed
    private boolean onChangeViewModel(com.dortedex.bwc.BWAViewModel ViewModel, int fieldId) {
        // Only whole-object notifications mark the view model bit; any other field id returns
        // false and causes no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDailyUseBitmap(androidx.lifecycle.MutableLiveData<android.graphics.Bitmap> ViewModelDailyUseBitmap, int fieldId) {
        // Marks the bitmap bit, 0x2; any other field id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a change that arrives during this
        // pass sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<android.graphics.Bitmap> viewModelDailyUseBitmap = null;
        com.dortedex.bwc.BWAViewModel viewModel = mViewModel;
        android.graphics.Bitmap viewModelDailyUseBitmapGetValue = null;

        // All three bits lead to the same work, so any of 0x1, 0x2 or 0x4 re-reads both the
        // LiveData and its current value.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.dailyUseBitmap
                    viewModelDailyUseBitmap = viewModel.getDailyUseBitmap();
                }
                // Re-registers on every pass, because a new view model may return a different
                // LiveData. When there is no view model, null is passed and slot 1 is left without
                // a target.
                updateLiveDataRegistration(1, viewModelDailyUseBitmap);


                if (viewModelDailyUseBitmap != null) {
                    // read viewModel.dailyUseBitmap.getValue()
                    viewModelDailyUseBitmapGetValue = viewModelDailyUseBitmap.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The bitmap passed here is null when there is no view model, when it returns no
            // LiveData, or when the LiveData holds no value yet.
            com.dortedex.bwc.adapters.BindingAdaptersKt.setBitmap(this.pdfHolder, viewModelDailyUseBitmapGetValue);
        }
    }
}
