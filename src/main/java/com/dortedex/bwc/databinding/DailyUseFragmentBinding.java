/*
 * Binds the daily_use_fragment layout to a BWAViewModel and exposes the layout's one image view.
 * The static inflate and bind methods either build the view tree from that layout resource or
 * attach to a tree that already exists. Each goes through ViewDataBinding's shared helpers, using
 * the default DataBindingComponent unless the caller passes one. A concrete subclass stores the
 * view model in mViewModel and refreshes the image from it.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.BWAViewModel;
import com.dortedex.bwc.R;

@SuppressWarnings("unchecked")
public abstract class DailyUseFragmentBinding extends ViewDataBinding {
  /**
   * The image view that receives the view model's bitmap each time bindings run. It is assigned
   * once, in the constructor.
   */
  @NonNull
  public final ImageView pdfHolder;

  /**
   * The local field count tells the base class how many observable slots to reserve for change
   * listeners.
   */
  protected DailyUseFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView pdfHolder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pdfHolder = pdfHolder;
  }

  /**
   * The subclass must also register for change events and schedule a rebind, so assigning
   * mViewModel directly would leave the image stale.
   */
  public abstract void setViewModel(@Nullable BWAViewModel viewModel);

  @Nullable
  public BWAViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Null until a view model is set; getViewModel reads it and the subclass setter writes it.
   */
  @Bindable
  @Nullable
  protected BWAViewModel mViewModel;

  @NonNull
  public static DailyUseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DailyUseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // If attachToParent is true, the inflated root is added to root.
    return ViewDataBinding.<DailyUseFragmentBinding>inflateInternal(inflater, R.layout.daily_use_fragment, root, attachToParent, component);
  }

  @NonNull
  public static DailyUseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DailyUseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach the result, so the caller must place the
    // returned root view itself.
    return ViewDataBinding.<DailyUseFragmentBinding>inflateInternal(inflater, R.layout.daily_use_fragment, null, false, component);
  }

  public static DailyUseFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DailyUseFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout instead of inflating a new one.
    return (DailyUseFragmentBinding)bind(component, view, R.layout.daily_use_fragment);
  }
}
