/*
 * Holds typed handles to the progress bar, placeholder view and video view of the
 * base_video_fragment layout, plus a nullable progressVisibility flag whose setter the subclass
 * implements. Each static inflate and bind overload passes the layout id to ViewDataBinding
 * helpers, and the shorter overloads fill in the default binding component.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.R;
import com.dortedex.lib.streaming.ui.VideoView;

public abstract class BaseVideoFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final View noVideo;

  @NonNull
  public final VideoView videoView;

  /**
   * Boxed so that it can be null; the subclass turns null into false when it binds.
   */
  @Bindable
  protected Boolean mProgressVisibility;

  /**
   * The subclass has already found these views; _localFieldCount sets how many observable sources
   * the base class tracks.
   */
  protected BaseVideoFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar loadingProgressBar, View noVideo, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingProgressBar = loadingProgressBar;
    this.noVideo = noVideo;
    this.videoView = videoView;
  }

  public abstract void setProgressVisibility(@Nullable Boolean progressVisibility);

  @Nullable
  public Boolean getProgressVisibility() {
    return mProgressVisibility;
  }

  @NonNull
  public static BaseVideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BaseVideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the caller adds the
    // view.
    return ViewDataBinding.<BaseVideoFragmentBinding>inflateInternal(inflater, R.layout.base_video_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static BaseVideoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BaseVideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Gives no parent and no attachment, so the caller has to add the returned root to a container
    // itself.
    return ViewDataBinding.<BaseVideoFragmentBinding>inflateInternal(inflater, R.layout.base_video_fragment, null, false, component);
  }

  public static BaseVideoFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BaseVideoFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses base_video_fragment as the expected layout when the mapper resolves the binding for
    // this view.
    return (BaseVideoFragmentBinding)bind(component, view, R.layout.base_video_fragment);
  }
}
