/*
 * Declares typed view references for the welcome_fragment layout and a BWAViewModel slot, plus
 * static inflate and bind helpers. The twelve view fields are final and set once from the
 * constructor, which a concrete subclass calls with the views found in the inflated tree, in
 * parameter order. Both inflate paths end in ViewDataBinding.inflateInternal, and both bind paths
 * end in ViewDataBinding.bind, with R.layout.welcome_fragment. How a view model reaches the views
 * is left to the subclass's setViewModel.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.BWAViewModel;
import com.dortedex.bwc.R;

public abstract class WelcomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView continuePairingProcessText;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView newPairingButton;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final TextView notificationTitle;

  @NonNull
  public final TextView pairButton;

  @NonNull
  public final TextView pairedWithPrompt;

  @NonNull
  public final RelativeLayout permissionsContainer;

  @NonNull
  public final TextView permissionsRequiredTitle;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView welcomeSubTitle;

  @NonNull
  public final TextView welcomeTitle;

  /**
   * Null until a subclass stores a model; being bindable lets a change be announced by property
   * id.
   */
  @Bindable
  protected BWAViewModel mViewModel;

  protected WelcomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView continuePairingProcessText, ImageView infoIcon, TextView newPairingButton,
      ImageView notificationIcon, TextView notificationTitle, TextView pairButton,
      TextView pairedWithPrompt, RelativeLayout permissionsContainer,
      TextView permissionsRequiredTitle, TextView userName, TextView welcomeSubTitle,
      TextView welcomeTitle) {
    // The local field count is passed on so the base can size its observer slots for the subclass.
    super(_bindingComponent, _root, _localFieldCount);
    this.continuePairingProcessText = continuePairingProcessText;
    this.infoIcon = infoIcon;
    this.newPairingButton = newPairingButton;
    this.notificationIcon = notificationIcon;
    this.notificationTitle = notificationTitle;
    this.pairButton = pairButton;
    this.pairedWithPrompt = pairedWithPrompt;
    this.permissionsContainer = permissionsContainer;
    this.permissionsRequiredTitle = permissionsRequiredTitle;
    this.userName = userName;
    this.welcomeSubTitle = welcomeSubTitle;
    this.welcomeTitle = welcomeTitle;
  }

  /**
   * Accepts null; what a null model means for the views is up to the subclass.
   */
  public abstract void setViewModel(@Nullable BWAViewModel viewModel);

  @Nullable
  public BWAViewModel getViewModel() {
    // Returns the stored reference as is, or null if none was set.
    return mViewModel;
  }

  @NonNull
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component; root only lends layout parameters unless
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WelcomeFragmentBinding>inflateInternal(inflater, R.layout.welcome_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WelcomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned tree is detached.
    return ViewDataBinding.<WelcomeFragmentBinding>inflateInternal(inflater, R.layout.welcome_fragment, null, false, component);
  }

  @NonNull
  public static WelcomeFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WelcomeFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from welcome_fragment, the layout id used
    // for the lookup.
    return (WelcomeFragmentBinding)bind(component, view, R.layout.welcome_fragment);
  }
}
