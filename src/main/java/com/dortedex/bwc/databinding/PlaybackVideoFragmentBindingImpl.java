/*
 * Implements PlaybackVideoFragmentBinding for a layout that inflates to several root views, the
 * first of which becomes the binding's root. Its one input, mProgressVisibility, is turned into
 * the loading bar's visibility. setProgressVisibility sets dirty bit 0x1 and requests a rebind,
 * then executeBindings reads the flag, unboxes it and passes it to a visibility adapter. No
 * LiveData or observable is watched, so onFieldChange has nothing to handle.
 */
package com.dortedex.bwc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.R;

public class PlaybackVideoFragmentBindingImpl extends PlaybackVideoFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Views with no binding expression are found by id: video_view goes to slot 2 and no_video to
    // slot 3. The remaining slots, 0 and 1, are filled by mapBindings without these ids.
    sViewsWithIds.put(R.id.video_view, 2);
    sViewsWithIds.put(R.id.no_video, 3);
  }

  @NonNull
  private final android.widget.FrameLayout mboundView0;

  public PlaybackVideoFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View[] roots) {
    // Four slots: 0 is the frame, 1 the progress bar, 2 the video view and 3 the no-video view.
    this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
  }

  private PlaybackVideoFragmentBindingImpl(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // Zero local fields, so no observer slots are reserved and onFieldChange never receives an id.
    super(bindingComponent, roots[0], 0
        , (android.widget.ProgressBar) bindings[1]
        , (android.view.View) bindings[3]
        , (com.dortedex.lib.streaming.ui.VideoView) bindings[2]
        );
    this.loadingProgressBar.setTag(null);
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 is part of the 0x3 mask, so a full invalidation rewrites the bar's visibility
        // even when the flag itself did not change.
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
    // Only variable id 30 is accepted; any other id returns false.
    if (30 == variableId) {
      setProgressVisibility((java.lang.Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setProgressVisibility(@Nullable Boolean ProgressVisibility) {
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
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean progressVisibility = false;
    java.lang.Boolean progressVisibilityJavaLangBooleanTrue = null;
    Boolean progressVisibility1 = mProgressVisibility;

    if ((dirtyFlags & 0x3L) != 0) {



                    progressVisibilityJavaLangBooleanTrue = (progressVisibility1);
                    // A null flag unboxes to false. Example: setProgressVisibility(null) sets bit
                    // 0x1, this line yields false, and false is what the adapter receives.
                    progressVisibility = androidx.databinding.ViewDataBinding.safeUnbox(progressVisibilityJavaLangBooleanTrue);
    }
    if ((dirtyFlags & 0x3L) != 0) {

      com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.loadingProgressBar, progressVisibility);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): progressVisibility
      flag 1 (0x2L): null
    flag mapping end*/
}
