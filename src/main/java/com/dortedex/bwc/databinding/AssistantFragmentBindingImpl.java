/*
 * Connects the eleven MutableLiveData properties of an AssistantViewModel to the assistant
 * layout's views, keeping one bit per source in mDirtyFlags so that only what changed is
 * refreshed. An observer reports a change through onFieldChange, and its local slot number picks
 * an onChange method that sets that source's bit; setViewModel sets 0x800 and invalidateAll sets
 * 0x1000. A requested rebind later runs executeBindings. That pass takes and clears the flags
 * under the lock, then re-reads and re-registers each dirty LiveData and pushes its value into the
 * matching view. The slot numbers passed to updateLiveDataRegistration must match the case numbers
 * in onFieldChange and the bits used in each mask.
 */
package com.dortedex.bwc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.R;

public class AssistantFragmentBindingImpl extends AssistantFragmentBinding  {

    /**
     * This layout includes no other layouts, so mapBindings has no includes to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 9-13 of the bindings array, for views that are found by id. Slots
        // 0-8 are the tagged views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.camera_image, 9);
        sViewsWithIds.put(R.id.camera_status, 10);
        sViewsWithIds.put(R.id.camera_title, 11);
        sViewsWithIds.put(R.id.paired_equipment_title, 12);
        sViewsWithIds.put(R.id.debug_status_title, 13);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * The TextView at slot 8 has no public field and receives the debugInfo text.
     */
    @NonNull
    private final android.widget.TextView mboundView8;
    /**
     * Starts with every bit set so that a binding counts as pending from the start; the
     * constructor's invalidateAll then narrows it to 0x1000.
     */
    private long mDirtyFlags = -1L;

    public AssistantFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the size of the bindings array: the root at 0, tagged views at 1-8 and views found
        // by id at 9-13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private AssistantFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares 11 local field slots, one for each LiveData source that executeBindings
        // registers (slots 0-10). Each array index must agree with sViewsWithIds and the layout
        // tags; a wrong index yields the wrong view or a ClassCastException.
        super(bindingComponent, root, 11
            , (com.dortedex.bwc.customviews.CameraInfoView) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (com.dortedex.bwc.customviews.LocationInfoView) bindings[4]
            , (android.widget.RelativeLayout) bindings[10]
            , (com.dortedex.bwc.customviews.CameraInfoView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (com.dortedex.bwc.customviews.CameraInfoView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[12]
            );
        // Clears the binding tags that mapBindings read to locate the tagged views. The views
        // found by id (slots 9-13) are not touched here.
        this.cameraBatteryInfo.setTag(null);
        this.cameraLocationInfo.setTag(null);
        this.cameraStorageInfo.setTag(null);
        this.debugStatus.setTag(null);
        this.holster.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.modelName.setTag(null);
        this.pairedEquipment.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first full pass, so the views show view-model values, or unboxed defaults
        // when no model is set, once executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask in executeBindings contains 0x1000, so this bit alone makes the next
                // pass re-read and re-register every source and refresh every view.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set by a LiveData change that has not
            // been applied yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41 is the variable id this layout accepts for its view model. Any other id returns
        // false, which tells the caller the variable does not belong to this layout. A value of
        // the wrong type fails the cast with ClassCastException.
        if (41 == variableId) {
            setViewModel((com.dortedex.bwc.assistant.AssistantViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.bwc.assistant.AssistantViewModel ViewModel) {
        // The field is written before the bit is set, so the pass that sees 0x800 reads the new
        // model. Because 0x800 is in every mask, each LiveData of the new model gets registered in
        // place of the old model's.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        // Notifies any property-change listeners on this binding under id 41.
        notifyPropertyChanged(41);
        // Only schedules executeBindings instead of running it now, so several setter calls before
        // the next frame fold into one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot under which executeBindings registered the LiveData, and it
        // decides which dirty bit to set. An unknown slot returns false and requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelBatteryLevel((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelAge((androidx.lifecycle.MutableLiveData<java.lang.Long>) object, fieldId);
            case 2 :
                return onChangeViewModelStorageAvailable((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelModelName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelLocationDataSupported((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelDebugViewVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelHolsterBatteryLevel((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeViewModelCoordinates((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelPairedEquipmentAvailable((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModelModelNameVisibility((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 10 :
                return onChangeViewModelDebugInfo((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 is how a LiveData value change is reported, so only that case sets bit 0x1
     * (battery level) and returns true to request a rebind. The handlers below follow the same
     * pattern with bits 0x2 to 0x400.
     */
    private boolean onChangeViewModelBatteryLevel(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelBatteryLevel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAge(androidx.lifecycle.MutableLiveData<java.lang.Long> ViewModelAge, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStorageAvailable(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelStorageAvailable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelModelName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelModelName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLocationDataSupported(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLocationDataSupported, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDebugViewVisibility(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelDebugViewVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHolsterBatteryLevel(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelHolsterBatteryLevel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCoordinates(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCoordinates, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPairedEquipmentAvailable(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelPairedEquipmentAvailable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelModelNameVisibility(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelModelNameVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDebugInfo(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDebugInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the flags in one locked step. A change that arrives during this pass
        // sets a fresh bit and causes another pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelBatteryLevel = null;
        java.lang.Integer viewModelBatteryLevelGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Long> viewModelAge = null;
        java.lang.Boolean viewModelPairedEquipmentAvailableGetValue = null;
        java.lang.Integer viewModelStorageAvailableGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelModelNameVisibility = null;
        java.lang.Boolean viewModelLocationDataSupportedGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelHolsterBatteryLevel = null;
        java.lang.Boolean viewModelModelNameVisibilityGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLocationDataSupported = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelStorageAvailable = null;
        java.lang.String viewModelDebugInfoGetValue = null;
        java.lang.String viewModelModelNameGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCoordinates = null;
        // The model is read once into a local so a concurrent setViewModel cannot swap it halfway
        // through the pass; with a null model every value below stays null.
        com.dortedex.bwc.assistant.AssistantViewModel viewModel = mViewModel;
        java.lang.Long viewModelAgeGetValue = null;
        java.lang.Integer viewModelHolsterBatteryLevelGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelModelName = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelDebugViewVisibility = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelPairedEquipmentAvailable = null;
        java.lang.String viewModelCoordinatesGetValue = null;
        java.lang.Boolean viewModelDebugViewVisibilityGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDebugInfo = null;

        // 0x1fff covers all thirteen bits (sources 0x1 to 0x400, plus 0x800 and 0x1000); when none
        // is set, the read phase is skipped.
        if ((dirtyFlags & 0x1fffL) != 0) {
                // Each mask is the source's own bit plus 0x800 and 0x1000, for example 0x1801 =
                // battery level 0x1 | new model 0x800 | full refresh 0x1000. If only coordinates
                // changed (dirty 0x80), only the 0x1880 blocks match and setCoordinates is the
                // only view call.
                if ((dirtyFlags & 0x1801L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.batteryLevel
                            viewModelBatteryLevel = viewModel.getBatteryLevel();
                        }
                        // Observes the current batteryLevel LiveData under slot 0 and replaces any
                        // earlier registration in that slot. With a null model it passes null, and
                        // the slot stops observing.
                        updateLiveDataRegistration(0, viewModelBatteryLevel);

                        // getValue() is null if the LiveData was never set; safeUnbox later turns
                        // that null into 0.
                        if (viewModelBatteryLevel != null) {
                            // read viewModel.batteryLevel.getValue()
                            viewModelBatteryLevelGetValue = viewModelBatteryLevel.getValue();
                        }
                }
                if ((dirtyFlags & 0x1802L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.age
                            viewModelAge = viewModel.getAge();
                        }
                        updateLiveDataRegistration(1, viewModelAge);

                        if (viewModelAge != null) {
                            // read viewModel.age.getValue()
                            viewModelAgeGetValue = viewModelAge.getValue();
                        }
                }
                if ((dirtyFlags & 0x1804L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.storageAvailable
                            viewModelStorageAvailable = viewModel.getStorageAvailable();
                        }
                        updateLiveDataRegistration(2, viewModelStorageAvailable);

                        if (viewModelStorageAvailable != null) {
                            // read viewModel.storageAvailable.getValue()
                            viewModelStorageAvailableGetValue = viewModelStorageAvailable.getValue();
                        }
                }
                if ((dirtyFlags & 0x1808L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.modelName
                            viewModelModelName = viewModel.getModelName();
                        }
                        updateLiveDataRegistration(3, viewModelModelName);

                        if (viewModelModelName != null) {
                            // read viewModel.modelName.getValue()
                            viewModelModelNameGetValue = viewModelModelName.getValue();
                        }
                }
                if ((dirtyFlags & 0x1810L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.locationDataSupported
                            viewModelLocationDataSupported = viewModel.getLocationDataSupported();
                        }
                        updateLiveDataRegistration(4, viewModelLocationDataSupported);

                        if (viewModelLocationDataSupported != null) {
                            // read viewModel.locationDataSupported.getValue()
                            viewModelLocationDataSupportedGetValue = viewModelLocationDataSupported.getValue();
                        }
                }
                if ((dirtyFlags & 0x1820L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.debugViewVisibility
                            viewModelDebugViewVisibility = viewModel.getDebugViewVisibility();
                        }
                        updateLiveDataRegistration(5, viewModelDebugViewVisibility);

                        if (viewModelDebugViewVisibility != null) {
                            // read viewModel.debugViewVisibility.getValue()
                            viewModelDebugViewVisibilityGetValue = viewModelDebugViewVisibility.getValue();
                        }
                }
                if ((dirtyFlags & 0x1840L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.holsterBatteryLevel
                            viewModelHolsterBatteryLevel = viewModel.getHolsterBatteryLevel();
                        }
                        updateLiveDataRegistration(6, viewModelHolsterBatteryLevel);

                        if (viewModelHolsterBatteryLevel != null) {
                            // read viewModel.holsterBatteryLevel.getValue()
                            viewModelHolsterBatteryLevelGetValue = viewModelHolsterBatteryLevel.getValue();
                        }
                }
                if ((dirtyFlags & 0x1880L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.coordinates
                            viewModelCoordinates = viewModel.getCoordinates();
                        }
                        updateLiveDataRegistration(7, viewModelCoordinates);

                        if (viewModelCoordinates != null) {
                            // read viewModel.coordinates.getValue()
                            viewModelCoordinatesGetValue = viewModelCoordinates.getValue();
                        }
                }
                if ((dirtyFlags & 0x1900L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.pairedEquipmentAvailable
                            viewModelPairedEquipmentAvailable = viewModel.getPairedEquipmentAvailable();
                        }
                        updateLiveDataRegistration(8, viewModelPairedEquipmentAvailable);

                        if (viewModelPairedEquipmentAvailable != null) {
                            // read viewModel.pairedEquipmentAvailable.getValue()
                            viewModelPairedEquipmentAvailableGetValue = viewModelPairedEquipmentAvailable.getValue();
                        }
                }
                if ((dirtyFlags & 0x1a00L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.modelNameVisibility
                            viewModelModelNameVisibility = viewModel.getModelNameVisibility();
                        }
                        updateLiveDataRegistration(9, viewModelModelNameVisibility);

                        if (viewModelModelNameVisibility != null) {
                            // read viewModel.modelNameVisibility.getValue()
                            viewModelModelNameVisibilityGetValue = viewModelModelNameVisibility.getValue();
                        }
                }
                if ((dirtyFlags & 0x1c00L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.debugInfo
                            viewModelDebugInfo = viewModel.getDebugInfo();
                        }
                        updateLiveDataRegistration(10, viewModelDebugInfo);

                        if (viewModelDebugInfo != null) {
                            // read viewModel.debugInfo.getValue()
                            viewModelDebugInfoGetValue = viewModelDebugInfo.getValue();
                        }
                }
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            // safeUnbox maps a null Integer to 0, so a missing model or an unset LiveData shows
            // level 0.
            this.cameraBatteryInfo.setLevel(androidx.databinding.ViewDataBinding.safeUnbox(viewModelBatteryLevelGetValue));
        }
        // A null Boolean becomes false before it reaches the visibility adapter.
        if ((dirtyFlags & 0x1810L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.cameraLocationInfo, androidx.databinding.ViewDataBinding.safeUnbox(viewModelLocationDataSupportedGetValue));
        }
        // cameraLocationInfo is driven by three separate sources (slots 4, 7 and 1), and each of
        // them is pushed only when its own bit, 0x800 or 0x1000 is dirty.
        if ((dirtyFlags & 0x1880L) != 0) {
            this.cameraLocationInfo.setCoordinates(viewModelCoordinatesGetValue);
        }
        if ((dirtyFlags & 0x1802L) != 0) {
            // A null Long age unboxes to 0.
            this.cameraLocationInfo.setAge(androidx.databinding.ViewDataBinding.safeUnbox(viewModelAgeGetValue));
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            this.cameraStorageInfo.setLevel(androidx.databinding.ViewDataBinding.safeUnbox(viewModelStorageAvailableGetValue));
        }
        if ((dirtyFlags & 0x1820L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.debugStatus, androidx.databinding.ViewDataBinding.safeUnbox(viewModelDebugViewVisibilityGetValue));
        }
        if ((dirtyFlags & 0x1840L) != 0) {
            this.holster.setLevel(androidx.databinding.ViewDataBinding.safeUnbox(viewModelHolsterBatteryLevelGetValue));
        }
        if ((dirtyFlags & 0x1c00L) != 0) {
            // Uses the library's text adapter, which skips the call when the text is unchanged; a
            // null string is passed on as it is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, viewModelDebugInfoGetValue);
        }
        if ((dirtyFlags & 0x1808L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.modelName, viewModelModelNameGetValue);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            // modelName takes its text from slot 3 and its visibility from slot 9, so either one
            // can change without the other.
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.modelName, androidx.databinding.ViewDataBinding.safeUnbox(viewModelModelNameVisibilityGetValue));
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.pairedEquipment, androidx.databinding.ViewDataBinding.safeUnbox(viewModelPairedEquipmentAvailableGetValue));
        }
    }
}
