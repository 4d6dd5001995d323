/*
 * Applies the progressVisibility flag to the loading progress bar of a layout whose content spans
 * several root views. setProgressVisibility and invalidateAll each set one bit in mDirtyFlags and
 * schedule a rebind. executeBindings then takes and clears those bits, unboxes the flag and passes
 * it to the visibility adapter when either bit was set. No LiveData or observable fields are
 * watched, so onFieldChange always returns false.
 */
package com.dortedex.bwc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.R;

public class BaseVideoFragmentBindingImpl extends BaseVideoFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The video view and the placeholder are found by id into slots 2 and 3; slot 0 is the
        // FrameLayout and slot 1 is the tagged progress bar.
        sViewsWithIds.put(R.id.video_view, 2);
        sViewsWithIds.put(R.id.no_video, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    private long mDirtyFlags = -1L;

    public BaseVideoFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private BaseVideoFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] acts as the binding's root view, and zero local fields are declared because
        // nothing here is observed.
        super(bindingComponent, roots[0], 0
            , (android.widget.ProgressBar) bindings[1]
            , (android.view.View) bindings[3]
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[2]
            );
        this.loadingProgressBar.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Marks each root view with this binding so the binding can be found again from any of
        // them.
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full refresh; together with 0x1 from setProgressVisibility it forms
                // the 0x3 mask checked in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 30 is this layout's id for progressVisibility; any other id returns false, and a value
        // that is not a Boolean fails the cast.
        if (30 == variableId) {
            setProgressVisibility((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProgressVisibility(@Nullable java.lang.Boolean ProgressVisibility) {
        this.mProgressVisibility = ProgressVisibility;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the lock, so a setter call made during this pass sets a
        // new bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.Boolean progressVisibility = mProgressVisibility;
        // null is treated as false
        boolean progressVisibilitySafeUnbox = false;

        // 0x3 matches after either invalidateAll or setProgressVisibility. For example,
        // setProgressVisibility(null) sets 0x1, and this pass then hands false to setVisibility.
        if ((dirtyFlags & 0x3L) != 0) {
                progressVisibilitySafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(progressVisibility);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.loadingProgressBar, progressVisibilitySafeUnbox);
        }
    }
}
