/*
 * Gives typed access to the bwa_activity layout: it holds the five views it exposes as final
 * fields and the bindable view model, and offers static factories that either inflate the layout
 * or attach to a view that already exists. Every factory ends in ViewDataBinding.inflateInternal
 * or bind with R.layout.bwa_activity, and uses DataBindingUtil's default component unless the
 * caller passes one. The concrete subclass implements setViewModel and keeps mViewModel current.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.BWAViewModel;
import com.dortedex.bwc.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

@SuppressWarnings("unused")
public abstract class BwaActivityBinding extends ViewDataBinding {
  @NonNull
  public final BottomNavigationView navigationBar;

  @NonNull
  public final TextView toolBarActionButton;

  @NonNull
  public final ImageView toolBarLogo;

  @NonNull
  public final TextView toolBarTitle;

  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected BWAViewModel mViewModel;

  /**
   * Receives views already located in the layout; _localFieldCount tells the superclass how many
   * observed slots to reserve, and the view references stay fixed for the binding's lifetime.
   */
  protected BwaActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomNavigationView navigationBar, TextView toolBarActionButton, ImageView toolBarLogo,
      TextView toolBarTitle, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.navigationBar = navigationBar;
    this.toolBarActionButton = toolBarActionButton;
    this.toolBarLogo = toolBarLogo;
    this.toolBarTitle = toolBarTitle;
    this.toolbar = toolbar;
  }

  /**
   * Implemented by the concrete binding, which registers the model, stores it in mViewModel and
   * schedules a rebind; null is accepted.
   */
  public abstract void setViewModel(@Nullable BWAViewModel viewModel);

  @Nullable
  public BWAViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static BwaActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; attachToRoot true adds the inflated root view to root,
    // as LayoutInflater does.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BwaActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BwaActivityBinding>inflateInternal(inflater, R.layout.bwa_activity, root, attachToRoot, component);
  }

  @NonNull
  public static BwaActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BwaActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must place the returned root view,
    // for example through setContentView.
    return ViewDataBinding.<BwaActivityBinding>inflateInternal(inflater, R.layout.bwa_activity, null, false, component);
  }

  public static BwaActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BwaActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding is built for view, so the cast relies on view having been
    // inflated from bwa_activity.
    return (BwaActivityBinding)bind(component, view, R.layout.bwa_activity);
  }
}
