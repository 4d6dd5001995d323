/*
 * Holds typed references to the views of the details_fragment layout, plus a DetailsViewModel that
 * feeds them text and visibility. The concrete subclass resolves every field from the view array
 * it builds when binding, then writes view model values into a subset of them. The other fields
 * are reached by id and get no binding updates. Every field is final, so the set of views is fixed
 * for the life of the binding. The inflate and bind overloads build or wrap a binding for this
 * layout, using the default component unless one is passed.
 */
package com.dortedex.bwc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.R;
import com.dortedex.bwc.details.DetailsViewModel;

@SuppressWarnings("unchecked")
public abstract class DetailsFragmentBinding extends ViewDataBinding {
  /**
   * Shown or hidden together with categoryName, categoryPrompt and recordingInfoHeader, all driven
   * by the view model's categoriesSupported value.
   */
  @NonNull
  public final View categoryDivider;

  /**
   * Gets both its text and its visibility from the view model: the text comes from categoryName
   * and the visibility from categoriesSupported.
   */
  @NonNull
  public final TextView categoryName;

  @NonNull
  public final TextView categoryPrompt;

  /**
   * No binding ever updates this view, so its content comes only from the layout. The same holds
   * for thumbnailImage, triggerSignal, notesTitle, and the location prompts and dividers.
   */
  @NonNull
  public final TextView coordinatesHeader;

  /**
   * Its visibility follows the detailsViewVisible LiveData. It is not the layout's root, which is
   * a scroll view held only by the subclass.
   */
  @NonNull
  public final ConstraintLayout detailsFragment;

  /**
   * Receives durationFormatted as text.
   */
  @NonNull
  public final TextView durationTime;

  /**
   * Shown or hidden by the view model's locationEnabled value.
   */
  @NonNull
  public final ConstraintLayout locationContainer;

  @NonNull
  public final View locationEndDivider;

  @NonNull
  public final TextView locationEndPrompt;

  /**
   * Receives locationEnd as text; locationStartValue receives locationStart in the same way.
   */
  @NonNull
  public final TextView locationEndValue;

  @NonNull
  public final View locationStartDivider;

  @NonNull
  public final TextView locationStartPrompt;

  @NonNull
  public final TextView locationStartValue;

  @NonNull
  public final TextView notesTitle;

  @NonNull
  public final TextView recordingInfoHeader;

  @NonNull
  public final ImageView thumbnailImage;

  /**
   * Its visibility follows triggerTypeVisibility, while triggerTime and triggerType get their text
   * separately from the view model.
   */
  @NonNull
  public final LinearLayout trigger;

  @NonNull
  public final ImageView triggerSignal;

  @NonNull
  public final TextView triggerTime;

  @NonNull
  public final TextView triggerType;

  /**
   * The subclass passes views in this exact parameter order. Many parameters share a type, so
   * swapping two of them would still compile but would bind values to the wrong views.
   */
  protected DetailsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View categoryDivider, TextView categoryName, TextView categoryPrompt,
      TextView coordinatesHeader, ConstraintLayout detailsFragment, TextView durationTime,
      ConstraintLayout locationContainer, View locationEndDivider, TextView locationEndPrompt,
      TextView locationEndValue, View locationStartDivider, TextView locationStartPrompt,
      TextView locationStartValue, TextView notesTitle, TextView recordingInfoHeader,
      ImageView thumbnailImage, LinearLayout trigger, ImageView triggerSignal, TextView triggerTime,
      TextView triggerType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryDivider = categoryDivider;
    this.categoryName = categoryName;
    this.categoryPrompt = categoryPrompt;
    this.coordinatesHeader = coordinatesHeader;
    this.detailsFragment = detailsFragment;
    this.durationTime = durationTime;
    this.locationContainer = locationContainer;
    this.locationEndDivider = locationEndDivider;
    this.locationEndPrompt = locationEndPrompt;
    this.locationEndValue = locationEndValue;
    this.locationStartDivider = locationStartDivider;
    this.locationStartPrompt = locationStartPrompt;
    this.locationStartValue = locationStartValue;
    this.notesTitle = notesTitle;
    this.recordingInfoHeader = recordingInfoHeader;
    this.thumbnailImage = thumbnailImage;
    this.trigger = trigger;
    this.triggerSignal = triggerSignal;
    this.triggerTime = triggerTime;
    this.triggerType = triggerType;
  }

  /**
   * The subclass registers for the view model's property changes and schedules a rebind. Assigning
   * mViewModel alone would skip both steps.
   */
  public abstract void setViewModel(@Nullable DetailsViewModel viewModel);

  @Nullable
  public DetailsViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Null until a view model is set; in that case every bound text is set to null and every
   * visibility flag is false.
   */
  @Bindable
  @Nullable
  protected DetailsViewModel mViewModel;

  @NonNull
  public static DetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true, the inflated root is added to root.
    return ViewDataBinding.<DetailsFragmentBinding>inflateInternal(inflater, R.layout.details_fragment, root, attachToParent, component);
  }

  @NonNull
  public static DetailsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetailsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach the result, so the caller must add the returned
    // root view itself.
    return ViewDataBinding.<DetailsFragmentBinding>inflateInternal(inflater, R.layout.details_fragment, null, false, component);
  }

  public static DetailsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DetailsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that was already inflated from this layout instead of inflating a new one.
    return (DetailsFragmentBinding)bind(component, view, R.layout.details_fragment);
  }
}
