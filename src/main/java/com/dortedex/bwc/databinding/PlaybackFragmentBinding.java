/*
 * Declares typed view references and a view-model slot for the playback_fragment layout, plus
 * static ways to obtain an instance. Every view field is final and filled once from the
 * constructor, which a concrete subclass calls with the views it found in the inflated tree.
 * inflate builds a new view tree from the layout and bind wraps one that already exists; both go
 * through ViewDataBinding with this layout id. setViewModel is left to the subclass, while
 * getViewModel returns whatever was last stored in mViewModel.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.dortedex.bwc.R;
import com.dortedex.bwc.customviews.CategoryAndDescriptionView;
import com.dortedex.bwc.customviews.EditDescriptionView;
import com.dortedex.bwc.video.JumpAnimationView;
import com.dortedex.bwc.video.PlaybackViewModel;
import com.dortedex.bwc.video.VideoOverlay;

public abstract class PlaybackFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CategoryAndDescriptionView categoryAndDescription;

  @NonNull
  public final TextView coordinatesHeader;

  @NonNull
  public final NestedScrollView descriptionBottomSheet;

  @NonNull
  public final TextView durationTime;

  @NonNull
  public final EditDescriptionView editDescription;

  @NonNull
  public final ImageButton jumpBackBtn;

  @NonNull
  public final JumpAnimationView jumpBackIndicator;

  @NonNull
  public final ImageButton jumpForwardBtn;

  @NonNull
  public final JumpAnimationView jumpForwardIndicator;

  @NonNull
  public final ConstraintLayout locationContainer;

  @NonNull
  public final TextView locationEndPrompt;

  @NonNull
  public final TextView locationEndValue;

  @NonNull
  public final TextView locationStartPrompt;

  @NonNull
  public final TextView locationStartValue;

  @NonNull
  public final NestedScrollView metadataScrollView;

  @NonNull
  public final ImageButton playPauseBtn;

  @NonNull
  public final ConstraintLayout playbackController;

  @NonNull
  public final ImageView scrubView;

  @NonNull
  public final LottieAnimationView slowmotionButtonAnim;

  @NonNull
  public final LinearLayout slowmotionIndicator;

  @NonNull
  public final LinearLayout trigger;

  @NonNull
  public final ImageView triggerSignal;

  @NonNull
  public final TextView triggerTime;

  @NonNull
  public final TextView triggerType;

  @NonNull
  public final RelativeLayout videoContainer;

  /**
   * A nested binding for the included video layout rather than a plain view; it exposes its own
   * views and a progress visibility setter.
   */
  @NonNull
  public final PlaybackVideoFragmentBinding videoLayout;

  @NonNull
  public final VideoOverlay videoOverlay;

  @NonNull
  public final TextView watermark;

  /**
   * Marked bindable so that changes can be announced under a property id; it stays null until a
   * subclass stores a model.
   */
  @Bindable
  protected PlaybackViewModel mViewModel;

  /**
   * The local field count sizes the observer slots in ViewDataBinding for whatever the subclass
   * watches. The remaining arguments must be the views matching each field, in exactly this order.
   */
  protected PlaybackFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CategoryAndDescriptionView categoryAndDescription, TextView coordinatesHeader,
      NestedScrollView descriptionBottomSheet, TextView durationTime,
      EditDescriptionView editDescription, ImageButton jumpBackBtn,
      JumpAnimationView jumpBackIndicator, ImageButton jumpForwardBtn,
      JumpAnimationView jumpForwardIndicator, ConstraintLayout locationContainer,
      TextView locationEndPrompt, TextView locationEndValue, TextView locationStartPrompt,
      TextView locationStartValue, NestedScrollView metadataScrollView, ImageButton playPauseBtn,
      ConstraintLayout playbackController, ImageView scrubView,
      LottieAnimationView slowmotionButtonAnim, LinearLayout slowmotionIndicator,
      LinearLayout trigger, ImageView triggerSignal, TextView triggerTime, TextView triggerType,
      RelativeLayout videoContainer, PlaybackVideoFragmentBinding videoLayout,
      VideoOverlay videoOverlay, TextView watermark) {
    // The base constructor runs first, so the binding is set up before the view references are
    // stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryAndDescription = categoryAndDescription;
    this.coordinatesHeader = coordinatesHeader;
    this.descriptionBottomSheet = descriptionBottomSheet;
    this.durationTime = durationTime;
    this.editDescription = editDescription;
    this.jumpBackBtn = jumpBackBtn;
    this.jumpBackIndicator = jumpBackIndicator;
    this.jumpForwardBtn = jumpForwardBtn;
    this.jumpForwardIndicator = jumpForwardIndicator;
    this.locationContainer = locationContainer;
    this.locationEndPrompt = locationEndPrompt;
    this.locationEndValue = locationEndValue;
    this.locationStartPrompt = locationStartPrompt;
    this.locationStartValue = locationStartValue;
    this.metadataScrollView = metadataScrollView;
    this.playPauseBtn = playPauseBtn;
    this.playbackController = playbackController;
    this.scrubView = scrubView;
    this.slowmotionButtonAnim = slowmotionButtonAnim;
    this.slowmotionIndicator = slowmotionIndicator;
    this.trigger = trigger;
    this.triggerSignal = triggerSignal;
    this.triggerTime = triggerTime;
    this.triggerType = triggerType;
    this.videoContainer = videoContainer;
    this.videoLayout = videoLayout;
    this.videoOverlay = videoOverlay;
    this.watermark = watermark;
  }

  /**
   * Abstract, so each concrete binding decides which views depend on the model and how a change is
   * scheduled.
   */
  public abstract void setViewModel(@Nullable PlaybackViewModel viewModel);

  @Nullable
  public PlaybackViewModel getViewModel() {
    // Returns the stored model as is; it is null before any view model has been set.
    return mViewModel;
  }

  @NonNull
  public static PlaybackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component. With attachToRoot false, root only supplies
    // layout parameters for the inflated tree.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.playback_fragment and returns the binding attached to the new tree, cast
    // to this type.
    return ViewDataBinding.<PlaybackFragmentBinding>inflateInternal(inflater, R.layout.playback_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static PlaybackFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the new tree is not attached, and the root view's XML layout
    // parameters are not applied until it is added to a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null and false, so the result is always a detached tree.
    return ViewDataBinding.<PlaybackFragmentBinding>inflateInternal(inflater, R.layout.playback_fragment, null, false, component);
  }

  @NonNull
  public static PlaybackFragmentBinding bind(@NonNull View view) {
    // For a view already inflated from this layout, using the default binding component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlaybackFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from playback_fragment, since the lookup is keyed by
    // that layout id.
    return (PlaybackFragmentBinding)bind(component, view, R.layout.playback_fragment);
  }
}
