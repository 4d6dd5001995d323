/*
 * Declares the typed view handles and the view-model slot for the assistant_fragment layout, and
 * offers static factories that either inflate that layout or attach to a view that is already
 * inflated. Every factory passes the layout id to ViewDataBinding.inflateInternal or to the base
 * bind helper, so the caller gets the concrete binding subclass cast to this type. The subclass
 * implements setViewModel and keeps mViewModel current, and getViewModel returns whatever was
 * stored last.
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

import com.dortedex.bwc.R;
import com.dortedex.bwc.assistant.AssistantViewModel;
import com.dortedex.bwc.customviews.CameraInfoView;
import com.dortedex.bwc.customviews.LocationInfoView;

public abstract class AssistantFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CameraInfoView cameraBatteryInfo;

  @NonNull
  public final ImageView cameraImage;

  @NonNull
  public final LocationInfoView cameraLocationInfo;

  @NonNull
  public final RelativeLayout cameraStatus;

  @NonNull
  public final CameraInfoView cameraStorageInfo;

  @NonNull
  public final TextView cameraTitle;

  @NonNull
  public final RelativeLayout debugStatus;

  @NonNull
  public final TextView debugStatusTitle;

  @NonNull
  public final CameraInfoView holster;

  @NonNull
  public final TextView modelName;

  @NonNull
  public final RelativeLayout pairedEquipment;

  @NonNull
  public final TextView pairedEquipmentTitle;

  @Bindable
  protected AssistantViewModel mViewModel;

  /**
   * The subclass has already located these views. _localFieldCount sizes the table of observer
   * slots in ViewDataBinding, so it has to equal the number of observable sources the subclass
   * watches.
   */
  protected AssistantFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CameraInfoView cameraBatteryInfo, ImageView cameraImage, LocationInfoView cameraLocationInfo,
      RelativeLayout cameraStatus, CameraInfoView cameraStorageInfo, TextView cameraTitle,
      RelativeLayout debugStatus, TextView debugStatusTitle, CameraInfoView holster,
      TextView modelName, RelativeLayout pairedEquipment, TextView pairedEquipmentTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraBatteryInfo = cameraBatteryInfo;
    this.cameraImage = cameraImage;
    this.cameraLocationInfo = cameraLocationInfo;
    this.cameraStatus = cameraStatus;
    this.cameraStorageInfo = cameraStorageInfo;
    this.cameraTitle = cameraTitle;
    this.debugStatus = debugStatus;
    this.debugStatusTitle = debugStatusTitle;
    this.holster = holster;
    this.modelName = modelName;
    this.pairedEquipment = pairedEquipment;
    this.pairedEquipmentTitle = pairedEquipmentTitle;
  }

  public abstract void setViewModel(@Nullable AssistantViewModel viewModel);

  @Nullable
  public AssistantViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AssistantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the process-wide default binding component, so adapters registered on that
    // component apply to this layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssistantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot follows LayoutInflater rules: when it is false, root only supplies layout
    // parameters and the caller adds the returned view itself.
    return ViewDataBinding.<AssistantFragmentBinding>inflateInternal(inflater, R.layout.assistant_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static AssistantFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssistantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the returned root has no container layout
    // parameters until someone adds it.
    return ViewDataBinding.<AssistantFragmentBinding>inflateInternal(inflater, R.layout.assistant_fragment, null, false, component);
  }

  public static AssistantFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssistantFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for the view through the shared mapper with assistant_fragment as the
    // expected layout, then narrows the result to this type.
    return (AssistantFragmentBinding)bind(component, view, R.layout.assistant_fragment);
  }
}
