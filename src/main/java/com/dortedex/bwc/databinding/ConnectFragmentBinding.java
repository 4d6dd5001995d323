/*
 * Holds the views of the connect_fragment layout as final fields, plus the current
 * ConnectViewModel, which is set through the abstract setViewModel that ConnectFragmentBindingImpl
 * implements. The static inflate and bind methods create a binding for that layout or attach one
 * to an existing view. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() on to the ones that take one.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.dortedex.bwc.R;
import com.dortedex.bwc.connection.login.ConnectViewModel;
import com.dortedex.bwc.customviews.NumericKeyboardView;

/**
 * Typed view references and the view model slot for the connect_fragment layout.
 * ConnectFragmentBindingImpl supplies the update logic.
 */
public abstract class ConnectFragmentBinding extends ViewDataBinding {
  /**
   * Each view field is assigned once in the constructor from the view found for it.
   */
  @NonNull
  public final TextView activationCode;

  @NonNull
  public final LinearLayout activationCodeInput;

  @NonNull
  public final LottieAnimationView cameraImageHighlight;

  @NonNull
  public final LottieAnimationView cameraImageZoomIn;

  @NonNull
  public final LottieAnimationView cameraImageZoomOut;

  @NonNull
  public final TextView connectButton;

  @NonNull
  public final ImageView connectInProgress;

  @NonNull
  public final ProgressBar connectProgress;

  @NonNull
  public final TextView connectionTitle;

  @NonNull
  public final NumericKeyboardView numericKeyboard;

  /**
   * Written by the subclass's setViewModel and read by getViewModel; it is null until a model is
   * set.
   */
  @Bindable
  protected ConnectViewModel mViewModel;

  /**
   * The views arrive in this parameter order, which the subclass's constructor must match when it
   * casts each found view. _localFieldCount is the number of observed objects the binding tracks.
   */
  protected ConnectFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView activationCode, LinearLayout activationCodeInput,
      LottieAnimationView cameraImageHighlight, LottieAnimationView cameraImageZoomIn,
      LottieAnimationView cameraImageZoomOut, TextView connectButton, ImageView connectInProgress,
      ProgressBar connectProgress, TextView connectionTitle, NumericKeyboardView numericKeyboard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activationCode = activationCode;
    this.activationCodeInput = activationCodeInput;
    this.cameraImageHighlight = cameraImageHighlight;
    this.cameraImageZoomIn = cameraImageZoomIn;
    this.cameraImageZoomOut = cameraImageZoomOut;
    this.connectButton = connectButton;
    this.connectInProgress = connectInProgress;
    this.connectProgress = connectProgress;
    this.connectionTitle = connectionTitle;
    this.numericKeyboard = numericKeyboard;
  }

  /**
   * Implementations must store the model in mViewModel, because getViewModel reads it from there.
   */
  public abstract void setViewModel(@Nullable ConnectViewModel viewModel);

  @Nullable
  public ConnectViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.connect_fragment into root, attaching it only when
    // attachToRoot is true, and returns the binding made for it, typed as this class.
    return ViewDataBinding.<ConnectFragmentBinding>inflateInternal(inflater, R.layout.connect_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout's root view is inflated detached, and no parent layout params are
    // applied to it.
    return ViewDataBinding.<ConnectFragmentBinding>inflateInternal(inflater, R.layout.connect_fragment, null, false, component);
  }

  public static ConnectFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConnectFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // For a view already inflated from connect_fragment. The layout id tells bind which binding to
    // build, and the result is cast to this type.
    return (ConnectFragmentBinding)bind(component, view, R.layout.connect_fragment);
  }
}
