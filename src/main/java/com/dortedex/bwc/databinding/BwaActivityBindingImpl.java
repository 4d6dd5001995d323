/*
 * Keeps the toolbar, its logo, title and action button and the bottom bar in step with a
 * BWAViewModel and the eight LiveData of its state. Observed slot 0 watches the model itself and
 * slots 1 to 8 each watch one LiveData. A change in any slot sets its bit in mDirtyFlags and
 * requests a rebind. executeBindings then takes and clears the flags, reads again and registers
 * again only the LiveData whose group is dirty, and then pushes those values to the views. Bit 9
 * belongs to no field and is set only by invalidateAll, so a single bit can force a full refresh;
 * setViewModel sets bit 0, which also appears in every group's mask.
 */
package com.dortedex.bwc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.BWAViewModel;

/**
 * Binds the activity's toolbar and bottom bar to the LiveData held in viewModel.state, which
 * BWAViewModel.handleStateChange sets for each screen.
 */
public class BwaActivityBindingImpl extends BwaActivityBinding {

  /**
   * Both null, so mapBindings has no included layouts and no id-only views to collect, and the six
   * slots hold the layout's bound views alone.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  /**
   * The root is kept only so that its tag can be cleared below.
   */
  @NonNull
  private final android.view.ViewGroup mboundView0;

  public BwaActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six view slots: 0 the root, 1 toolbar, 2 logo, 3 title, 4 action button, 5 bottom bar.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private BwaActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Nine observed fields: id 0 the view model, ids 1 to 8 the LiveData of its state.
    super(bindingComponent, root, 9
        , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[5]
        , (android.widget.TextView) bindings[4]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    // The tags that mapBindings used to find each view are cleared once the views are held in
    // fields.
    this.mboundView0 = (android.view.ViewGroup) bindings[0];
    this.mboundView0.setTag(null);
    this.navigationBar.setTag(null);
    this.toolBarActionButton.setTag(null);
    this.toolBarLogo.setTag(null);
    this.toolBarTitle.setTag(null);
    this.toolbar.setTag(null);
    // Links the root view to this binding, so a later bind on the same root finds this instance.
    setRootTag(root);
    // Ensures that the first executeBindings applies every value, not only the ones that changed.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs, since 0x200 already falls inside every group mask (0x203, 0x205
      // through 0x301) and so covers any other pending bit.
      mDirtyFlags = 0x200L;
    }
    // Only schedules executeBindings; the views change on the next pass, not here.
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
    // 41: viewModel variable id
    if (41 == variableId) {
      // A null or a different BWAViewModel is accepted; any other type fails the cast.
      setViewModel((BWAViewModel) variable);
    }
    else {
      // Unknown ids return false so the caller knows that this layout has no such variable.
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable BWAViewModel ViewModel) {
    // Moves the slot 0 listener to the new model, so the old one no longer triggers rebinds.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0 is in every group mask, so all eight LiveData are fetched again from the new model's
      // state.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(41);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local ids 1 to 8 are only ever registered with the state LiveData read in executeBindings,
    // in the order of the flag mapping below; each marks its own bit.
    if (localFieldId == 0) {
      return onChangeViewModel((BWAViewModel) object, fieldId);
    }
    if (localFieldId >= 1 && localFieldId <= 8) {
      // For example, slot 5 gives 1L << 5 = 0x20, the toolbarTitle bit, which only the 0x221 group
      // tests.
      return onChangeViewModelState(1L << localFieldId, fieldId);
    }
    return false;
  }
  // fieldId 0 means the whole object changed
  private boolean onChangeViewModel(BWAViewModel ViewModel, int fieldId) {
    // Only a change of the whole object marks the model dirty; any other fieldId returns false and
    // causes no rebind.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelState(long flag, int fieldId) {
    // Returning true reports that a rebind is needed for the LiveData's new value.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= flag;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags under the lock means that a change arriving during this pass
      // sets fresh bits for a later pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    BWAViewModel viewModel = mViewModel;
    BWAViewModel.BWAState viewModelState = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelStateToolBarVisibility = null;
    androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> viewModelStateToolBarBackground = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelStateToolbarTitleVisibility = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelStateToolbarLogoVisibility = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelStateToolbarTitle = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelStateToolbarActionButtonVisibility = null;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelStateToolbarActionButtonText = null;
    androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelStateTabBarVisibility = null;
    boolean viewModelStateToolBarVisibilityGetValue = false;
    android.graphics.drawable.Drawable viewModelStateToolBarBackgroundGetValue = null;
    boolean viewModelStateToolbarTitleVisibilityGetValue = false;
    boolean viewModelStateToolbarLogoVisibilityGetValue = false;
    java.lang.String viewModelStateToolbarTitleGetValue = null;
    boolean viewModelStateToolbarActionButtonVisibilityGetValue = false;
    java.lang.String viewModelStateToolbarActionButtonTextGetValue = null;
    boolean viewModelStateTabBarVisibilityGetValue = false;

    // 0x3ff covers bits 0 to 9, so any pending flag enters the read phase.
    if ((dirtyFlags & 0x3ffL) != 0) {
      // With no model, state stays null, every LiveData below stays null and each slot is
      // unregistered.
      if (viewModel != null) {
        // read viewModel.state
        viewModelState = viewModel.getState();
      }
      // Each LiveData is read and registered again when its own bit, the view model or a full
      // invalidate is dirty; a null model unregisters it.
      if ((dirtyFlags & 0x203L) != 0) {
        // The 0x203 mask means bit 0, 1 or 9: a new model, a change in toolBarVisibility, or a
        // full invalidate.
        if (viewModelState != null) {
          viewModelStateToolBarVisibility = viewModelState.getToolBarVisibility();
        }
        updateLiveDataRegistration(1, viewModelStateToolBarVisibility);
        // safeUnbox turns a missing LiveData or an unset value into false, so the adapter always
        // gets a primitive.
        viewModelStateToolBarVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelStateToolBarVisibility != null ? viewModelStateToolBarVisibility.getValue() : null);
      }
      if ((dirtyFlags & 0x205L) != 0) {
        if (viewModelState != null) {
          viewModelStateToolBarBackground = viewModelState.getToolBarBackground();
        }
        updateLiveDataRegistration(2, viewModelStateToolBarBackground);
        if (viewModelStateToolBarBackground != null) {
          // The drawable stays null when the LiveData is missing or unset, and that null is passed
          // on to setBackground.
          viewModelStateToolBarBackgroundGetValue = viewModelStateToolBarBackground.getValue();
        }
      }
      if ((dirtyFlags & 0x209L) != 0) {
        if (viewModelState != null) {
          viewModelStateToolbarTitleVisibility = viewModelState.getToolbarTitleVisibility();
        }
        updateLiveDataRegistration(3, viewModelStateToolbarTitleVisibility);
        viewModelStateToolbarTitleVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelStateToolbarTitleVisibility != null ? viewModelStateToolbarTitleVisibility.getValue() : null);
      }
      if ((dirtyFlags & 0x211L) != 0) {
        if (viewModelState != null) {
          viewModelStateToolbarLogoVisibility = viewModelState.getToolbarLogoVisibility();
        }
        updateLiveDataRegistration(4, viewModelStateToolbarLogoVisibility);
        viewModelStateToolbarLogoVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelStateToolbarLogoVisibility != null ? viewModelStateToolbarLogoVisibility.getValue() : null);
      }
      if ((dirtyFlags & 0x221L) != 0) {
        if (viewModelState != null) {
          viewModelStateToolbarTitle = viewModelState.getToolbarTitle();
        }
        updateLiveDataRegistration(5, viewModelStateToolbarTitle);
        if (viewModelStateToolbarTitle != null) {
          // A null title is passed through to setText unchanged.
          viewModelStateToolbarTitleGetValue = viewModelStateToolbarTitle.getValue();
        }
      }
      if ((dirtyFlags & 0x241L) != 0) {
        if (viewModelState != null) {
          viewModelStateToolbarActionButtonVisibility = viewModelState.getToolbarActionButtonVisibility();
        }
        updateLiveDataRegistration(6, viewModelStateToolbarActionButtonVisibility);
        viewModelStateToolbarActionButtonVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelStateToolbarActionButtonVisibility != null ? viewModelStateToolbarActionButtonVisibility.getValue() : null);
      }
      if ((dirtyFlags & 0x281L) != 0) {
        if (viewModelState != null) {
          viewModelStateToolbarActionButtonText = viewModelState.getToolbarActionButtonText();
        }
        updateLiveDataRegistration(7, viewModelStateToolbarActionButtonText);
        if (viewModelStateToolbarActionButtonText != null) {
          viewModelStateToolbarActionButtonTextGetValue = viewModelStateToolbarActionButtonText.getValue();
        }
      }
      // 0x301 joins bit 8, tabBarVisibility, with the model and full-invalidate bits.
      if ((dirtyFlags & 0x301L) != 0) {
        if (viewModelState != null) {
          viewModelStateTabBarVisibility = viewModelState.getTabBarVisibility();
        }
        updateLiveDataRegistration(8, viewModelStateTabBarVisibility);
        viewModelStateTabBarVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelStateTabBarVisibility != null ? viewModelStateTabBarVisibility.getValue() : null);
      }
    }
    // View updates come after all reads and use the same masks, so a view is touched only when one
    // of its own inputs is dirty.
    if ((dirtyFlags & 0x203L) != 0) {
      com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.toolbar, viewModelStateToolBarVisibilityGetValue);
    }
    if ((dirtyFlags & 0x205L) != 0) {
      // The toolbar gets two separate updates, visibility under 0x203 and background under 0x205,
      // so either can change without the other.
      androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, viewModelStateToolBarBackgroundGetValue);
    }
    if ((dirtyFlags & 0x209L) != 0) {
      com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.toolBarTitle, viewModelStateToolbarTitleVisibilityGetValue);
    }
    if ((dirtyFlags & 0x211L) != 0) {
      com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.toolBarLogo, viewModelStateToolbarLogoVisibilityGetValue);
    }
    if ((dirtyFlags & 0x221L) != 0) {
      // toolBarTitle likewise splits visibility (0x209) and text (0x221); the action button splits
      // them as 0x241 and 0x281.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolBarTitle, viewModelStateToolbarTitleGetValue);
    }
    if ((dirtyFlags & 0x241L) != 0) {
      com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.toolBarActionButton, viewModelStateToolbarActionButtonVisibilityGetValue);
    }
    if ((dirtyFlags & 0x281L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toolBarActionButton, viewModelStateToolbarActionButtonTextGetValue);
    }
    if ((dirtyFlags & 0x301L) != 0) {
      com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.navigationBar, viewModelStateTabBarVisibilityGetValue);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel
      flag 1 (0x2L): viewModel.state.toolBarVisibility
      flag 2 (0x4L): viewModel.state.toolBarBackground
      flag 3 (0x8L): viewModel.state.toolbarTitleVisibility
      flag 4 (0x10L): viewModel.state.toolbarLogoVisibility
      flag 5 (0x20L): viewModel.state.toolbarTitle
      flag 6 (0x40L): viewModel.state.toolbarActionButtonVisibility
      flag 7 (0x80L): viewModel.state.toolbarActionButtonText
      flag 8 (0x100L): viewModel.state.tabBarVisibility
      flag 9 (0x200L): null
  flag mapping end*/
}
