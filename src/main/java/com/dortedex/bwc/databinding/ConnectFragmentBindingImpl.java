/*
 * Keeps a set of dirty bits, one per view-model property plus one for a full rebind, and updates
 * only the views whose bits are set. setViewModel registers the model as observed field 0 and sets
 * bit 0x1. Property changes reach onFieldChange, which maps each property id to its bit.
 * executeBindings then takes and clears the bits under the lock, calls only the needed getters and
 * pushes the values to the views through the binding adapters.
 */
package com.dortedex.bwc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.R;
import com.dortedex.bwc.connection.login.ConnectViewModel;

/**
 * Binds the connect layout to a ConnectViewModel: title, activation-code entry, continue button
 * and the progress overlay. Errors and warnings (ids 4 and 5) are shown by ConnectFragment itself.
 */
public class ConnectFragmentBindingImpl extends ConnectFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without binding expressions are looked up by id, into slots 7 to 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activation_code, 7);
        sViewsWithIds.put(R.id.camera_image_zoom_in, 8);
        sViewsWithIds.put(R.id.camera_image_highlight, 9);
        sViewsWithIds.put(R.id.camera_image_zoom_out, 10);
    }
    /**
     * The root view, found at slot 0; it is used here only to clear its tag.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ConnectFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the slot count, indexes 0 to 10. Slots 0 to 6 hold the root and the views with
        // binding expressions; slots 7 to 10 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must use the slot its view was mapped to, or the wrong view lands in a field.
     */
    private ConnectFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: id 0, the view model.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[9]
            , (com.airbnb.lottie.LottieAnimationView) bindings[8]
            , (com.airbnb.lottie.LottieAnimationView) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (com.dortedex.bwc.customviews.NumericKeyboardView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.activationCodeInput.setTag(null);
        this.connectButton.setTag(null);
        this.connectInProgress.setTag(null);
        this.connectProgress.setTag(null);
        this.connectionTitle.setTag(null);
        this.numericKeyboard.setTag(null);
        setRootTag(root);
        // invalidateAll sets only 0x20, and every mask in executeBindings includes 0x20, so the
        // first pass writes all the bound views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x20 already covers every update.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 41: viewModel variable id
        if (41 == variableId) {
            setViewModel((ConnectViewModel) variable);
        }
        else {
            variableSet = false;
        }
            // False tells the caller that the id is not a variable of this layout.
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ConnectViewModel ViewModel) {
        // Observes the model as local field 0, so its property changes arrive in onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask, so a new model rebinds every view, the keyboard callback
            // included.
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding's viewModel property (id 41) hear of the change.
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, matching the count of 1 passed to the constructor; any other
        // id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ConnectViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ConnectViewModel ViewModel, int fieldId) {
        long flags;
        switch (fieldId) {
            // 0: the whole object changed
            case 0 : flags = 0x1L; break;
            // 1: activationCodeInputFieldVisible
            case 1 : flags = 0x2L; break;
            // 7: connectionTitle
            case 7 : flags = 0x4L; break;
            // 8: continueButtonVisible
            case 8 : flags = 0x8L; break;
            // 29: progressFeedbackActive
            case 29 : flags = 0x10L; break;
            // 6 connectionState and 22 pairingState: the four values above derive from them.
            case 6 :
            // For example, field 6 sets 0x1e (bits 1 to 4). That matches masks 0x23, 0x25, 0x29
            // and 0x31 but not 0x21, so the keyboard callback is not bound again.
            case 22 : flags = 0x1eL; break;
            // Other property ids set no bits, and false reports the change as not affecting this
            // layout.
            default : return false;
        }
        synchronized(this) {
                mDirtyFlags |= flags;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under one lock, so a change that arrives while the views
            // are being updated sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so every getter in this pass uses the same model.
        ConnectViewModel viewModel = mViewModel;
        boolean viewModelActivationCodeInputFieldVisible = false;
        java.lang.String viewModelConnectionTitle = null;
        boolean viewModelContinueButtonVisible = false;
        boolean viewModelProgressFeedbackActive = false;
        kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit> viewModelCodeEnteredByUserCallback = null;

        // 0x3f covers all six bits; with none set, no getter is called.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x23L) != 0) {
                // With a null model, the locals keep false and null, and the views receive those
                // values.
                if (viewModel != null) {
                    // read viewModel.isActivationCodeInputFieldVisible()
                    viewModelActivationCodeInputFieldVisible = viewModel.isActivationCodeInputFieldVisible();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getConnectionTitle()
                    viewModelConnectionTitle = viewModel.getConnectionTitle();
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isContinueButtonVisible()
                    viewModelContinueButtonVisible = viewModel.isContinueButtonVisible();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isProgressFeedbackActive()
                    viewModelProgressFeedbackActive = viewModel.isProgressFeedbackActive();
                }
            }
            if ((dirtyFlags & 0x21L) != 0) {
                if (viewModel != null) {
                    // read viewModel.codeEnteredByUserCallback
                    viewModelCodeEnteredByUserCallback = viewModel.getCodeEnteredByUserCallback();
                }
            }
        }
        // Each write uses the same mask as its read. For example, a continueButtonVisible change
        // sets 0x8, only mask 0x29 matches, and only connectButton is updated.
        if ((dirtyFlags & 0x23L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.activationCodeInput, viewModelActivationCodeInputFieldVisible);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.connectionTitle, viewModelConnectionTitle);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.connectButton, viewModelContinueButtonVisible);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Both progress views follow the one flag, so they are shown and hidden together.
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.connectInProgress, viewModelProgressFeedbackActive);
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.connectProgress, viewModelProgressFeedbackActive);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // The callback is bound along with the activationCode view, and only on bit 0x1 or
            // 0x20: a new model or a full invalidation.
            com.dortedex.bwc.adapters.BindingAdaptersKt.setOnCodeEntered(this.numericKeyboard, this.activationCode, viewModelCodeEnteredByUserCallback);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.activationCodeInputFieldVisible
        flag 2 (0x4L): viewModel.connectionTitle
        flag 3 (0x8L): viewModel.continueButtonVisible
        flag 4 (0x10L): viewModel.progressFeedbackActive
        flag 5 (0x20L): null
    flag mapping end*/
}
