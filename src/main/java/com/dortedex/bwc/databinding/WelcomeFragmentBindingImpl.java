/*
 * Binds the welcome screen's views to a single view model. The views are looked up once, the view
 * model is observed, and each changed property is recorded as a bit in mDirtyFlags. Property
 * notifications arrive in onFieldChange and set bits. executeBindings later takes and clears those
 * bits and refreshes only the views whose mask overlaps them. Replacing the view model or
 * invalidating everything sets a bit that every mask contains, so all views refresh together. A
 * click on the user-info container goes through a callback object back into
 * _internalCallbackOnClick, which forwards it to the view model.
 */
package com.dortedex.bwc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.bwc.R;
import com.dortedex.lib.media.BR;

public class WelcomeFragmentBindingImpl extends WelcomeFragmentBinding implements com.dortedex.bwc.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * These views are found by id rather than by binding tag. Each gets a slot from 13 to 15 in
     * the bindings array that the constructor reads.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.notification_icon, 13);
        sViewsWithIds.put(R.id.paired_with_prompt, 14);
        sViewsWithIds.put(R.id.info_icon, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Container whose visibility follows userInfoVisible and whose clicks are forwarded to the
     * view model's onUsersLinkClicked.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView11;
    /**
     * Container shown or hidden according to certificatesExpiringInfoVisible.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView2;
    /**
     * Shows the description of the certificate-expiring notice.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Collects 16 views into an array indexed 0 to 15, with tagged views at 0 to 12 and the
     * id-mapped views at 13 to 15, then hands the array to the private constructor.
     */
    public WelcomeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private WelcomeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; only the view model, at local field id 0,
        // is observed.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        // Each bound view's locating tag is cleared once the view has been captured; the root gets
        // its own tag through setRootTag.
        this.continuePairingProcessText.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView11 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView2 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.newPairingButton.setTag(null);
        this.notificationTitle.setTag(null);
        this.pairButton.setTag(null);
        this.permissionsContainer.setTag(null);
        this.permissionsRequiredTitle.setTag(null);
        this.userName.setTag(null);
        this.welcomeSubTitle.setTag(null);
        this.welcomeTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.dortedex.bwc.generated.callback.OnClickListener(this, 1);
        // The field initializer set every bit of mDirtyFlags; this call replaces them with the
        // single all-bindings bit and schedules the first bind.
        invalidateAll();
    }

    /**
     * Sets only bit 0x100, which every mask in executeBindings includes. The next pass therefore
     * rereads every view model value and also attaches the click listener, which no other bit
     * triggers.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any dirty bit is still set; this binding has no included
     * bindings whose state would also need checking.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only BR.viewModel. Any other id returns false and leaves the binding unchanged, so
     * the caller knows the variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.dortedex.bwc.BWAViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registers the new view model as observable field 0 before storing it, so its property
     * changes reach onFieldChange. Bit 0x1 then marks every view model-dependent view dirty, and
     * the rebind request schedules executeBindings.
     */
    @Override
    public void setViewModel(@Nullable com.dortedex.bwc.BWAViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Local field 0 is the view model registered in setViewModel. Returning true tells the base
     * class a rebind is needed; false means the change is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.bwc.BWAViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property id to its dirty bit. A whole-object change (BR._all) sets 0x1, the same bit
     * as replacing the view model, so every dependent view refreshes. Ids with no bound view
     * return false and trigger nothing.
     */
    private boolean onChangeViewModel(com.dortedex.bwc.BWAViewModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.welcomeScreenBackground) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.welcomeTitle) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.permissionsListVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.pairingInterrupted) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.welcomeStartButtonText) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.userInfoVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.userName) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags under the lock means a change that lands during this pass
        // sets fresh bits and schedules another pass, instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay in place when the view model is null, so text views get null text
        // and the visibility adapters receive false.
        java.lang.String viewModelWelcomeTitle = null;
        boolean userInfoVisible = false;
        com.dortedex.bwc.notifications.NotificationInfo viewModelInAppCertificateExpiringNotice = null;
        java.lang.String viewModelInAppCertificateExpiringNoticeDescription = null;
        java.lang.String viewModelInAppCertificateExpiringNoticeTitle = null;
        boolean viewModelShowInstruction = false;
        java.lang.String viewModelWelcomeStartButtonText = null;
        boolean viewModelCertificatesExpiringInfoVisible = false;
        java.lang.String viewModelUserName = null;
        android.graphics.drawable.Drawable viewModelWelcomeScreenBackground = null;
        com.dortedex.bwc.BWAViewModel viewModel = mViewModel;
        boolean pairingInterrupted = false;
        boolean viewModelPermissionsListVisible = false;

        // Every mask below lies within 0x1ff (bits 0 to 8), so with no bit set nothing is read or
        // applied.
        if ((dirtyFlags & 0x1ffL) != 0) {
            // The certificate notice, its visibility flag and the instructions flag have no
            // property bit of their own. They are reread only when the view model is replaced,
            // sends BR._all, or everything is invalidated.
            if ((dirtyFlags & 0x101L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.certificatesExpiringInfoVisible()
                        viewModelCertificatesExpiringInfoVisible = viewModel.isCertificatesExpiringInfoVisible();
                        // read viewModel.inAppCertificateExpiringNotice()
                        viewModelInAppCertificateExpiringNotice = viewModel.inAppCertificateExpiringNotice();
                        // read viewModel.shouldShowWelcomeInstructions()
                        viewModelShowInstruction = viewModel.shouldShowWelcomeInstructions();
                    }
                // The notice may be null even when a view model is present; its title and
                // description then stay null.
                if((dirtyFlags & 0x101L) != 0) {
                    if(viewModelInAppCertificateExpiringNotice != null) {
                        // read viewModel.inAppCertificateExpiringNotice().description
                        viewModelInAppCertificateExpiringNoticeDescription = viewModelInAppCertificateExpiringNotice.getDescription();
                        // read viewModel.inAppCertificateExpiringNotice().title
                        viewModelInAppCertificateExpiringNoticeTitle = viewModelInAppCertificateExpiringNotice.getTitle();
                    }
                }
            }
            // Each mask is 0x100 plus 0x1 plus the property's own bit. For example, a welcomeTitle
            // change sets 0x4, which matches 0x105 here but not 0x101, so only the title is reread
            // and reapplied.
            if ((dirtyFlags & 0x105L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.welcomeTitle
                        viewModelWelcomeTitle = viewModel.getWelcomeTitle();
                    }
            }
            if ((dirtyFlags & 0x121L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.welcomeStartButtonText
                        viewModelWelcomeStartButtonText = viewModel.getWelcomeStartButtonText();
                    }
            }
            if ((dirtyFlags & 0x103L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.welcomeScreenBackground
                        viewModelWelcomeScreenBackground = viewModel.getWelcomeScreenBackground();
                    }
            }
            if ((dirtyFlags & 0x141L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.userInfoVisible()
                        userInfoVisible = viewModel.isUserInfoVisible();
                    }
            }
            if ((dirtyFlags & 0x109L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.permissionsListVisible()
                        viewModelPermissionsListVisible = viewModel.isPermissionsListVisible();
                    }
            }
            if ((dirtyFlags & 0x111L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.pairingInterrupted()
                        pairingInterrupted = viewModel.isPairingInterrupted();
                    }
            }
            if ((dirtyFlags & 0x181L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.userName
                        viewModelUserName = viewModel.getUserName();
                    }
            }
        }
        // Values are applied under the same masks used for reading them, so a view is written only
        // when its value was just reread.
        if ((dirtyFlags & 0x111L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.continuePairingProcessText, pairingInterrupted);
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.newPairingButton, pairingInterrupted);
        }
        if ((dirtyFlags & 0x103L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, viewModelWelcomeScreenBackground);
        }
        if ((dirtyFlags & 0x141L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.mboundView11, userInfoVisible);
        }
        // Only bit 0x100 matches here, and only invalidateAll sets it. The listener is therefore
        // attached on the first bind and after any later full invalidation, but not on view model
        // changes.
        if ((dirtyFlags & 0x100L) != 0) {
            this.mboundView11.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x101L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.mboundView2, viewModelCertificatesExpiringInfoVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelInAppCertificateExpiringNoticeDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.notificationTitle, viewModelInAppCertificateExpiringNoticeTitle);
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.welcomeSubTitle, viewModelShowInstruction);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pairButton, viewModelWelcomeStartButtonText);
        }
        if ((dirtyFlags & 0x109L) != 0) {
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.permissionsContainer, viewModelPermissionsListVisible);
            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.permissionsRequiredTitle, viewModelPermissionsListVisible);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userName, viewModelUserName);
        }
        if ((dirtyFlags & 0x105L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.welcomeTitle, viewModelWelcomeTitle);
        }
    }
    /**
     * sourceId is not checked because this binding creates only one callback, with id 1.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dortedex.bwc.BWAViewModel viewModel = mViewModel;



        // mViewModel is read once into a local, so the null check and the call use the same object
        // even if the view model is replaced meanwhile. A click with no view model does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.onUsersLinkClicked();
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.welcomeScreenBackground
        flag 2 (0x4L): viewModel.welcomeTitle
        flag 3 (0x8L): viewModel.permissionsListVisible
        flag 4 (0x10L): viewModel.pairingInterrupted
        flag 5 (0x20L): viewModel.welcomeStartButtonText
        flag 6 (0x40L): viewModel.userInfoVisible
        flag 7 (0x80L): viewModel.userName
        flag 8 (0x100L): all bindings
    flag mapping end*/
}
