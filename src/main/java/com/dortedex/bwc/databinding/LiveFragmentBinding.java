/*
 * Gives typed access to the live_fragment layout: an audio button frame, an included video layout
 * with its own binding, and a LiveViewModel slot. The static inflate and bind overloads build or
 * wrap a binding for this layout through ViewDataBinding's helpers, using the default
 * DataBindingComponent unless the caller passes one. setViewModel is abstract, so the view model
 * is stored and observed by a concrete subclass.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.R;
import com.dortedex.bwc.video.LiveViewModel;

@SuppressWarnings("unchecked")
public abstract class LiveFragmentBinding extends ViewDataBinding {
  /**
   * The audio button frame is resolved once when the binding is built; nothing here updates it.
   */
  @NonNull
  public final FrameLayout audioButtonFrame;

  /**
   * The included layout's own binding; its views are reached through it rather than through fields
   * here.
   */
  @NonNull
  public final BaseVideoFragmentBinding videoLayout;

  /**
   * Both views arrive already resolved, and the base class receives only the component, the root
   * and the number of observable slots to reserve.
   */
  protected LiveFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout audioButtonFrame, BaseVideoFragmentBinding videoLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioButtonFrame = audioButtonFrame;
    this.videoLayout = videoLayout;
  }

  /**
   * Callers need a binding from inflate or bind to get a concrete implementation of this method.
   */
  public abstract void setViewModel(@Nullable LiveViewModel viewModel);

  @Nullable
  public LiveViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Null until the subclass setter assigns a view model.
   */
  @Bindable
  @Nullable
  protected LiveViewModel mViewModel;

  @NonNull
  public static LiveFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true, the inflated root is added to root.
    return ViewDataBinding.<LiveFragmentBinding>inflateInternal(inflater, R.layout.live_fragment, root, attachToParent, component);
  }

  @NonNull
  public static LiveFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach the result, so the caller must add the returned
    // root view itself.
    return ViewDataBinding.<LiveFragmentBinding>inflateInternal(inflater, R.layout.live_fragment, null, false, component);
  }

  public static LiveFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LiveFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that was already inflated from live_fragment instead of inflating a new one.
    return (LiveFragmentBinding)bind(component, view, R.layout.live_fragment);
  }
}
