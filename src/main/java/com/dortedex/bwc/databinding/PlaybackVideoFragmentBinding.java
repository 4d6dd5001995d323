/*
 * Declares typed view references and a nullable Boolean progress flag for the
 * playback_video_fragment layout, with static inflate and bind helpers that route through
 * ViewDataBinding using that layout id. A concrete subclass supplies setProgressVisibility and the
 * constructor's views.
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

public abstract class PlaybackVideoFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final View noVideo;

  @NonNull
  public final VideoView videoView;

  /**
   * Boxed, so it can hold null as well as true or false; null is what getProgressVisibility
   * returns before any value is set.
   */
  @Bindable
  protected Boolean mProgressVisibility;

  /**
   * loadingProgressBar, noVideo and videoView must be passed in this order, matching the fields.
   */
  protected PlaybackVideoFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar loadingProgressBar, View noVideo, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingProgressBar = loadingProgressBar;
    this.noVideo = noVideo;
    this.videoView = videoView;
  }

  /**
   * Abstract; the subclass decides how the stored flag reaches loadingProgressBar.
   */
  public abstract void setProgressVisibility(@Nullable Boolean progressVisibility);

  @Nullable
  public Boolean getProgressVisibility() {
    return mProgressVisibility;
  }

  @NonNull
  public static PlaybackVideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component along; the deprecated overload below does the actual
    // inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackVideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlaybackVideoFragmentBinding>inflateInternal(inflater, R.layout.playback_video_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static PlaybackVideoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackVideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and a false attach flag give a detached tree.
    return ViewDataBinding.<PlaybackVideoFragmentBinding>inflateInternal(inflater, R.layout.playback_video_fragment, null, false, component);
  }

  @NonNull
  public static PlaybackVideoFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackVideoFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Keyed by the playback_video_fragment layout id, so the view must come from that layout.
    return (PlaybackVideoFragmentBinding)bind(component, view, R.layout.playback_video_fragment);
  }
}
