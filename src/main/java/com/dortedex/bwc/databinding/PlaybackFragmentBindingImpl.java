/*
 * Binds a PlaybackViewModel to the playback screen's views, the included video layout and the
 * video overlay. Each change notice sets one bit in a long bitmask, and the next binding pass
 * reads and pushes only the properties whose bits are set. Changes come in through onFieldChange
 * from two sources: six observable fields held by the view model, and named property notifications
 * on the view model itself. Three button clicks and two two-way attributes (category and
 * description) flow back into the view model. setViewModel, invalidateAll and the change handlers
 * only mark bits and request a rebind; executeBindings does all reading and view updates.
 */
package com.dortedex.bwc.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.dortedex.bwc.adapters.BindingAdaptersKt;
import com.dortedex.bwc.adapters.DetailsBindingAdaptersKt;
import com.dortedex.bwc.connection.metadata.categories.Category;
import com.dortedex.bwc.customviews.CategoryAndDescriptionView;
import com.dortedex.bwc.customviews.EditDescriptionView;
import com.dortedex.bwc.generated.callback.OnClickListener;
import com.dortedex.bwc.video.AnimationEvent;
import com.dortedex.bwc.video.JumpAnimationView;
import com.dortedex.bwc.video.PlaybackViewModel;
import com.dortedex.bwc.video.PlayerState;
import com.dortedex.bwc.video.ProgressTime;
import com.dortedex.bwc.video.VideoOverlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Implements OnClickListener.Listener so the three click callbacks built in the constructor report
 * back through _internalCallbackOnClick, carrying the source id each was created with.
 */
public class PlaybackFragmentBindingImpl extends PlaybackFragmentBinding implements OnClickListener.Listener {

    /**
     * Describes the single included layout: which slot it is attached under and which slot its own
     * binding occupies in the bindings array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views that have an id but no binding expression to their fixed slots (23 to 28),
     * so mapBindings can place them in the bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Root CoordinatorLayout taken from slot 0; it is kept here because the base class receives no
     * field for it.
     */
    @NonNull
    private final CoordinatorLayout mboundView0;
    /**
     * Click callbacks for the jump-back (id 1), play/pause (id 2) and jump-forward (id 3) buttons;
     * they are attached only on a full rebind.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback2;
    /**
     * Cached description-click wrapper, created lazily on the first pass with a view model, then
     * reused by pointing it at the current view model instead of allocating a new one on each
     * rebind.
     */
    private Function0Impl mViewModelOnDescriptionClickKotlinJvmFunctionsFunction0;
    /**
     * Two-way binding for the category view: when the view reports a user change, the category is
     * read back from the view and written into the view model. With no view model bound, the value
     * is dropped. It is attached only on a full rebind.
     */
    private InverseBindingListener categoryAndDescriptioncategoryAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getSelectedCategory()
            Category categoryAndDescriptionCategoryGet = DetailsBindingAdaptersKt.getCategory(categoryAndDescription);
            PlaybackViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setSelectedCategory(categoryAndDescriptionCategoryGet);
            }
        }
    };
    /**
     * Two-way binding for the description editor, working like the category listener: the edited
     * text is read from the view and pushed into the view model's description, or ignored when no
     * view model is bound.
     */
    private InverseBindingListener editDescriptiondescriptionAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getDescription()
            String editDescriptionDescriptionGet = DetailsBindingAdaptersKt.getDescription(editDescription);
            PlaybackViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setDescription(editDescriptionDescriptionGet);
            }
        }
    };

    static {
        // The bindings array has 29 slots. Slot 1 (the video container) hosts the
        // playback_video_fragment include, whose binding is placed in slot 22.
        sIncludes = new ViewDataBinding.IncludedLayouts(29);
        sIncludes.setIncludes(1, new String[]{"playback_video_fragment"}, new int[]{22}, new int[]{com.dortedex.bwc.R.layout.playback_video_fragment});
        // Slots 23 to 28 hold views located only by id, such as the metadata scroll view and the
        // description bottom sheet; no expression updates them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.dortedex.bwc.R.id.metadata_scroll_view, 23);
        sViewsWithIds.put(com.dortedex.bwc.R.id.trigger_signal, 24);
        sViewsWithIds.put(com.dortedex.bwc.R.id.coordinates_header, 25);
        sViewsWithIds.put(com.dortedex.bwc.R.id.location_start_prompt, 26);
        sViewsWithIds.put(com.dortedex.bwc.R.id.location_end_prompt, 27);
        sViewsWithIds.put(com.dortedex.bwc.R.id.description_bottom_sheet, 28);
    }

    /**
     * Bit layout: 0x1 to 0x20 are the six observable fields (local ids 0 to 5), 0x40 is the whole
     * view model, 0x80 the included layout, 0x100 to 0x1000000 single named properties, and
     * 0x2000000 a full rebind. The initial -1 sets every bit until the constructor's invalidateAll
     * narrows it to 0x2000000.
     */
    private long mDirtyFlags = -1L;

    /**
     * Receives the slots filled by mapBindings and casts each one to its view type in the order
     * the base class expects. The 8 is the number of local field ids (0 to 7) that onFieldChange
     * can dispatch.
     */
    private PlaybackFragmentBindingImpl(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root, @NonNull final Object[] bindings) {
        super(bindingComponent, root, 8
                , (CategoryAndDescriptionView) bindings[17]
                , (TextView) bindings[25]
                , (NestedScrollView) bindings[28]
                , (TextView) bindings[14]
                , (EditDescriptionView) bindings[21]
                , (ImageButton) bindings[9]
                , (JumpAnimationView) bindings[3]
                , (ImageButton) bindings[12]
                , (JumpAnimationView) bindings[4]
                , (ConstraintLayout) bindings[18]
                , (TextView) bindings[27]
                , (TextView) bindings[20]
                , (TextView) bindings[26]
                , (TextView) bindings[19]
                , (NestedScrollView) bindings[23]
                , (ImageButton) bindings[10]
                , (ConstraintLayout) bindings[8]
                , (ImageView) bindings[2]
                , (LottieAnimationView) bindings[11]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[15]
                , (ImageView) bindings[24]
                , (TextView) bindings[13]
                , (TextView) bindings[16]
                , (RelativeLayout) bindings[1]
                , (PlaybackVideoFragmentBinding) bindings[22]
                , (VideoOverlay) bindings[6]
                , (TextView) bindings[7]);
        // Clears the tags mapBindings used to find each bound view, so the views keep no binding
        // markers.
        this.categoryAndDescription.setTag(null);
        this.durationTime.setTag(null);
        this.editDescription.setTag(null);
        this.jumpBackBtn.setTag(null);
        this.jumpBackIndicator.setTag(null);
        this.jumpForwardBtn.setTag(null);
        this.jumpForwardIndicator.setTag(null);
        this.locationContainer.setTag(null);
        this.locationEndValue.setTag(null);
        this.locationStartValue.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.playPauseBtn.setTag(null);
        this.playbackController.setTag(null);
        this.scrubView.setTag(null);
        this.slowmotionButtonAnim.setTag(null);
        this.slowmotionIndicator.setTag(null);
        this.trigger.setTag(null);
        this.triggerTime.setTag(null);
        this.triggerType.setTag(null);
        this.videoContainer.setTag(null);
        // Links the included video layout to this binding. This class also forwards invalidateAll,
        // hasPendingBindings, the lifecycle owner and each binding pass to it explicitly.
        setContainedBinding(this.videoLayout);
        this.videoOverlay.setTag(null);
        this.watermark.setTag(null);
        setRootTag(root);
        // The ids passed here are the source ids that _internalCallbackOnClick switches on;
        // changing one requires changing the matching case there.
        mCallback1 = new OnClickListener(this, 1);
        mCallback3 = new OnClickListener(this, 3);
        mCallback2 = new OnClickListener(this, 2);
        // Forces the first pass to be a full rebind, so every view is filled and every listener is
        // attached once.
        invalidateAll();
    }

    /**
     * This constructor initializes all the views and bindings. Using the mapBindings method it grabs all the
     * information from the specified View root and initializes all the necessary members.
     */
    public PlaybackFragmentBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // mapBindings walks the root view and fills a 29-slot array, using sIncludes and
        // sViewsWithIds for the include and the id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }

    /**
     * Replaces the mask instead of OR-ing into it. Every block in executeBindings tests 0x2000000,
     * so the next pass rereads every property and updates every view. It also attaches the
     * listeners, which only this bit triggers.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2000000L;
        }
        videoLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work if any bit is set here or if the included video layout has pending
     * bindings of its own.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (videoLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only variable id 41, the id setViewModel notifies, is accepted. Any other id leaves the
     * binding unchanged and returns false, so the caller knows the variable was not taken.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (41 == variableId) {
            setViewModel((PlaybackViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Registers the new view model under local id 6, so its named property notifications reach
     * onChangeViewModel. Bit 0x40 is in every data block's mask, so all views are refreshed, but
     * listeners are not reattached. Example: setViewModel(null) skips every read, so texts become
     * null, visibilities false and the play/pause button visible.
     */
    @Override
    public void setViewModel(@Nullable PlaybackViewModel ViewModel) {
        updateRegistration(6, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    /**
     * Passes the owner on to the included layout as well, so lifecycle-aware data in both bindings
     * follows the same owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        videoLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Dispatches by the local id used in updateRegistration: 0 to 5 are the view model's
     * observables, 6 the view model, 7 the included layout. A false return means no bit was set
     * for this change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelVideoViewActive((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelScrubViewActive((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeViewModelProgressTimeInfo((ObservableField<ProgressTime>) object, fieldId);
            case 3:
                return onChangeViewModelPlayerState((ObservableField<PlayerState>) object, fieldId);
            case 4:
                return onChangeViewModelPlayPauseIcon((ObservableField<Drawable>) object, fieldId);
            case 5:
                return onChangeViewModelWatermark((ObservableField<String>) object, fieldId);
            case 6:
                return onChangeViewModel((PlaybackViewModel) object, fieldId);
            case 7:
                return onChangeVideoLayout((PlaybackVideoFragmentBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Like the other five observable handlers below, this marks its bit only for field id 0 and
     * ignores every other field id, returning false for them.
     */
    private boolean onChangeViewModelVideoViewActive(ObservableBoolean ViewModelVideoViewActive, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Local id 1; sets 0x2, which drives only the scrub view's visibility.
     */
    private boolean onChangeViewModelScrubViewActive(ObservableBoolean ViewModelScrubViewActive, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Local id 2; sets 0x4, which reaches only the overlay's progress time.
     */
    private boolean onChangeViewModelProgressTimeInfo(ObservableField<ProgressTime> ViewModelProgressTimeInfo, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Local id 3; sets 0x8, which reaches only the overlay's player state.
     */
    private boolean onChangeViewModelPlayerState(ObservableField<PlayerState> ViewModelPlayerState, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Local id 4; sets 0x10, which updates the play/pause drawable on both the button and the
     * overlay.
     */
    private boolean onChangeViewModelPlayPauseIcon(ObservableField<Drawable> ViewModelPlayPauseIcon, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Local id 5; sets 0x20, which updates only the watermark text.
     */
    private boolean onChangeViewModelWatermark(ObservableField<String> ViewModelWatermark, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Turns view-model property notifications into bits. Field id 0 marks the whole view model
     * (0x40), forcing every property to be reread, while each named id marks just its own bit. Ids
     * not listed return false and cause no work.
     */
    private boolean onChangeViewModel(PlaybackViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 16: { // loadingActive
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 13: { // jumpBackAnimationEvent
                synchronized (this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case 14: { // jumpForwardAnimationEvent
                synchronized (this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case 35: { // slowMotionActive
                synchronized (this) {
                    mDirtyFlags |= 0x800L;
                }
                return true;
            }
            case 15: { // jumpForwardEnabled
                synchronized (this) {
                    mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            case 24: { // playPauseEnabled
                synchronized (this) {
                    mDirtyFlags |= 0x2000L;
                }
                return true;
            }
            case 33: { // seekbarProgress
                synchronized (this) {
                    mDirtyFlags |= 0x4000L;
                }
                return true;
            }
            case 27: { // playbackTitle
                synchronized (this) {
                    mDirtyFlags |= 0x8000L;
                }
                return true;
            }
            case 10: { // durationFormatted
                synchronized (this) {
                    mDirtyFlags |= 0x10000L;
                }
                return true;
            }
            case 38: { // triggerTypeVisibility
                synchronized (this) {
                    mDirtyFlags |= 0x20000L;
                }
                return true;
            }
            case 37: { // triggerType
                synchronized (this) {
                    mDirtyFlags |= 0x40000L;
                }
                return true;
            }
            case 2: { // categoriesSupported
                synchronized (this) {
                    mDirtyFlags |= 0x80000L;
                }
                return true;
            }
            case 34: { // selectedCategory
                synchronized (this) {
                    mDirtyFlags |= 0x100000L;
                }
                return true;
            }
            case 9: { // description
                synchronized (this) {
                    mDirtyFlags |= 0x200000L;
                }
                return true;
            }
            case 17: { // locationEnabled
                synchronized (this) {
                    mDirtyFlags |= 0x400000L;
                }
                return true;
            }
            case 19: { // locationStart
                synchronized (this) {
                    mDirtyFlags |= 0x800000L;
                }
                return true;
            }
            case 18: { // locationEnd
                synchronized (this) {
                    mDirtyFlags |= 0x1000000L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x80 is outside every mask in executeBindings. It only makes a pass run, and that pass
     * always ends by executing the included layout's own bindings.
     */
    private boolean onChangeVideoLayout(PlaybackVideoFragmentBinding VideoLayout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in two phases. It first reads each property whose bit, the view-model bit 0x40 or the
     * full-rebind bit is set, then writes each view under the same mask. A view is therefore
     * written only in a pass where its value was just read.
     */
    @Override
    protected void executeBindings() {
        // Takes and clears the mask under the lock, so a change arriving during this pass sets
        // fresh bits for a later pass instead of being lost by the clear.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads mViewModel once, so the whole pass uses one view model even if setViewModel runs
        // meanwhile.
        PlaybackViewModel viewModel = mViewModel;
        // These defaults are what the views receive when the view model is null, since every read
        // below is skipped in that case.
        ProgressTime viewModelProgressTimeInfoValue = null;
        String viewModelDescription = null;
        String viewModelTriggerType = null;
        boolean viewModelSlowMotionActive = false;
        boolean viewModelSlowMotionInactive = false;
        String viewModelWatermarkValue = null;
        String viewModelLocationEnd = null;
        String viewModelPlaybackTitle = null;
        boolean viewModelVideoViewActiveGet = false;
        String viewModelEndTime = null;
        boolean viewModelLoadingActive = false;
        Drawable viewModelPlayPauseIconValue = null;
        boolean viewModelTriggerTypeVisibility = false;
        AnimationEvent viewModelJumpForwardAnimationEvent = null;
        String viewModelLocationStart = null;
        boolean viewModelScrubViewActiveGet = false;
        long viewModelSeekbarProgress = 0;
        boolean viewModelCategoriesSupported = false;
        Category viewModelSelectedCategory = null;
        boolean viewModelPlayPauseEnabled = false;
        String viewModelDurationFormatted = null;
        boolean viewModelLocationEnabled = false;
        boolean viewModelJumpForwardEnabled = false;
        AnimationEvent viewModelJumpBackAnimationEvent = null;
        long viewModelDuration = 0;
        PlayerState viewModelPlayerStateValue = null;
        Function0Impl viewModelOnDescriptionClick = null;

        // 0x3ffff7f is every bit except 0x80, so a change on the included layout alone skips all
        // view-model reads.
        if ((dirtyFlags & 0x3ffff7fL) != 0) {

            // Mask example: 0x1000000 (locationEnd) plus 0x2000000 (full rebind) plus 0x40 (whole
            // view model) gives 0x3000040. Every per-property mask below follows this pattern.
            if ((dirtyFlags & 0x3000040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLocationEnd()
                    viewModelLocationEnd = viewModel.getLocationEnd();
                }
            }
            // Registration happens even when the view model is null. Registering a null observable
            // under id 0 stops listening to the previous view model's field, so a stale object no
            // longer marks bits.
            if ((dirtyFlags & 0x2000041L) != 0) {
                // read viewModel.getVideoViewActive()
                ObservableBoolean viewModelVideoViewActive = null;
                if (viewModel != null) {
                    viewModelVideoViewActive = viewModel.getVideoViewActive();
                }
                updateRegistration(0, viewModelVideoViewActive);

                if (viewModelVideoViewActive != null) {
                    viewModelVideoViewActiveGet = viewModelVideoViewActive.get();
                }
            }
            if ((dirtyFlags & 0x2400040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLocationEnabled()
                    viewModelLocationEnabled = viewModel.getLocationEnabled();
                }
            }
            // Duration, end time and the description-click wrapper have no bits of their own. They
            // are refreshed only when the whole view model is marked or on a full rebind.
            if ((dirtyFlags & 0x2000040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getDuration(), viewModel.getEndTime() and viewModel::onDescriptionClick
                    viewModelDuration = viewModel.getDuration();
                    viewModelEndTime = viewModel.getEndTime();
                    // Because the view model is non-null here, setValue always returns the cached
                    // wrapper. When the view model is null this block sets nothing, and the
                    // description click listener is cleared to null below.
                    Function0Impl onDescriptionClick = mViewModelOnDescriptionClickKotlinJvmFunctionsFunction0;
                    if (onDescriptionClick == null) {
                        onDescriptionClick = new Function0Impl();
                        mViewModelOnDescriptionClickKotlinJvmFunctionsFunction0 = onDescriptionClick;
                    }
                    viewModelOnDescriptionClick = onDescriptionClick.setValue(viewModel);
                }
            }
            if ((dirtyFlags & 0x2010040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getDurationFormatted()
                    viewModelDurationFormatted = viewModel.getDurationFormatted();
                }
            }
            if ((dirtyFlags & 0x2001040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isJumpForwardEnabled()
                    viewModelJumpForwardEnabled = viewModel.isJumpForwardEnabled();
                }
            }
            if ((dirtyFlags & 0x2200040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getDescription()
                    viewModelDescription = viewModel.getDescription();
                }
            }
            // Same pattern as the video-view flag, under local id 1, so the scrub view tracks the
            // current view model's observable.
            if ((dirtyFlags & 0x2000042L) != 0) {
                // read viewModel.getScrubViewActive()
                ObservableBoolean viewModelScrubViewActive = null;
                if (viewModel != null) {
                    viewModelScrubViewActive = viewModel.getScrubViewActive();
                }
                updateRegistration(1, viewModelScrubViewActive);

                if (viewModelScrubViewActive != null) {
                    viewModelScrubViewActiveGet = viewModelScrubViewActive.get();
                }
            }
            if ((dirtyFlags & 0x2020040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTriggerTypeVisibility()
                    viewModelTriggerTypeVisibility = viewModel.getTriggerTypeVisibility();
                }
            }
            if ((dirtyFlags & 0x2002040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isPlayPauseEnabled()
                    viewModelPlayPauseEnabled = viewModel.isPlayPauseEnabled();
                }
            }
            // The observable is registered under local id 2. Its value may be null, and the
            // overlay then receives null as the progress time.
            if ((dirtyFlags & 0x2000044L) != 0) {
                // read viewModel.getProgressTimeInfo()
                ObservableField<ProgressTime> viewModelProgressTimeInfo = null;
                if (viewModel != null) {
                    viewModelProgressTimeInfo = viewModel.getProgressTimeInfo();
                }
                updateRegistration(2, viewModelProgressTimeInfo);

                if (viewModelProgressTimeInfo != null) {
                    // read viewModel.progressTimeInfo.get()
                    viewModelProgressTimeInfoValue = viewModelProgressTimeInfo.get();
                }
            }
            // The jump-forward animation event is reread on 0x400, and also when the whole view
            // model or a full rebind is marked.
            if ((dirtyFlags & 0x2000440L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getJumpForwardAnimationEvent()
                    viewModelJumpForwardAnimationEvent = viewModel.getJumpForwardAnimationEvent();
                }
            }
            if ((dirtyFlags & 0x2800040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLocationStart()
                    viewModelLocationStart = viewModel.getLocationStart();
                }
            }
            if ((dirtyFlags & 0x2000240L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getJumpBackAnimationEvent()
                    viewModelJumpBackAnimationEvent = viewModel.getJumpBackAnimationEvent();
                }
            }
            if ((dirtyFlags & 0x2080040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCategoriesSupported()
                    viewModelCategoriesSupported = viewModel.getCategoriesSupported();
                }
            }
            if ((dirtyFlags & 0x2040040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTriggerType()
                    viewModelTriggerType = viewModel.getTriggerType();
                }
            }
            // Local id 3. The player state value passed to the overlay may be null if the field
            // holds nothing or no view model is bound.
            if ((dirtyFlags & 0x2000048L) != 0) {
                // read viewModel.getPlayerState()
                ObservableField<PlayerState> viewModelPlayerState = null;
                if (viewModel != null) {
                    viewModelPlayerState = viewModel.getPlayerState();
                }
                updateRegistration(3, viewModelPlayerState);

                if (viewModelPlayerState != null) {
                    // read viewModel.playerState.get()
                    viewModelPlayerStateValue = viewModelPlayerState.get();
                }
            }
            if ((dirtyFlags & 0x2004040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getSeekbarProgress()
                    viewModelSeekbarProgress = viewModel.getSeekbarProgress();
                }
            }
            if ((dirtyFlags & 0x2100040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getSelectedCategory()
                    viewModelSelectedCategory = viewModel.getSelectedCategory();
                }
            }
            // Local id 4. The drawable read here goes to both the play/pause button and the
            // overlay.
            if ((dirtyFlags & 0x2000050L) != 0) {
                // read viewModel.getPlayPauseIcon()
                ObservableField<Drawable> viewModelPlayPauseIcon = null;
                if (viewModel != null) {
                    viewModelPlayPauseIcon = viewModel.getPlayPauseIcon();
                }
                updateRegistration(4, viewModelPlayPauseIcon);

                if (viewModelPlayPauseIcon != null) {
                    // read viewModel.playPauseIcon.get()
                    viewModelPlayPauseIconValue = viewModelPlayPauseIcon.get();
                }
            }
            if ((dirtyFlags & 0x2008040L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getPlaybackTitle()
                    viewModelPlaybackTitle = viewModel.getPlaybackTitle();
                }
            }
            // Local id 5. A null watermark field or value leaves the watermark text set to null.
            if ((dirtyFlags & 0x2000060L) != 0) {
                // read viewModel.getWatermark()
                ObservableField<String> viewModelWatermark = null;
                if (viewModel != null) {
                    viewModelWatermark = viewModel.getWatermark();
                }
                updateRegistration(5, viewModelWatermark);

                if (viewModelWatermark != null) {
                    // read viewModel.watermark.get()
                    viewModelWatermarkValue = viewModelWatermark.get();
                }
            }
            if ((dirtyFlags & 0x2000140L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isLoadingActive()
                    viewModelLoadingActive = viewModel.isLoadingActive();
                }
            }
            // The negation is computed even without a view model. Example: active true gives
            // inactive false and hides the play/pause button; with no view model, active stays
            // false, so inactive is true and the button is shown.
            if ((dirtyFlags & 0x2000840L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isSlowMotionActive()
                    viewModelSlowMotionActive = viewModel.isSlowMotionActive();
                }

                // read !viewModel.isSlowMotionActive()
                viewModelSlowMotionInactive = !viewModelSlowMotionActive;
            }
        }
        // Write phase: each mask below matches the read mask of the value it uses.
        if ((dirtyFlags & 0x2080040L) != 0) {
            BindingAdaptersKt.setVisibility(this.categoryAndDescription, viewModelCategoriesSupported);
        }
        if ((dirtyFlags & 0x2100040L) != 0) {
            DetailsBindingAdaptersKt.setCategory(this.categoryAndDescription, viewModelSelectedCategory);
        }
        // Listeners and click callbacks are attached only on a full rebind, because setting a new
        // view model does not require reattaching them. The callbacks read mViewModel at click
        // time.
        if ((dirtyFlags & 0x2000000L) != 0) {
            DetailsBindingAdaptersKt.setCategoryListeners(this.categoryAndDescription, categoryAndDescriptioncategoryAttrChanged);
            DetailsBindingAdaptersKt.setListeners(this.editDescription, editDescriptiondescriptionAttrChanged);
            this.jumpBackBtn.setOnClickListener(mCallback1);
            this.jumpForwardBtn.setOnClickListener(mCallback3);
            this.playPauseBtn.setOnClickListener(mCallback2);
        }
        // The same description feeds two views: the read-only category/description view and the
        // editor.
        if ((dirtyFlags & 0x2200040L) != 0) {
            this.categoryAndDescription.setDescription(viewModelDescription);
            DetailsBindingAdaptersKt.setDescription(this.editDescription, viewModelDescription);
        }
        // The overlay receives the view model itself as its listener, or null when none is bound,
        // along with the end time and duration used as the seekbar maximum.
        if ((dirtyFlags & 0x2000040L) != 0) {
            this.categoryAndDescription.setOnDescriptionClickListener(viewModelOnDescriptionClick);
            this.videoOverlay.setVideoOverlayListener(viewModel);
            this.videoOverlay.setEndTime(viewModelEndTime);
            this.videoOverlay.setSeekbarMax(viewModelDuration);
        }
        if ((dirtyFlags & 0x2010040L) != 0) {
            TextViewBindingAdapter.setText(this.durationTime, viewModelDurationFormatted);
        }
        if ((dirtyFlags & 0x2000240L) != 0) {
            this.jumpBackIndicator.animationEvent(viewModelJumpBackAnimationEvent);
        }
        // The jump-forward button and the overlay's jump-forward control share one enabled flag,
        // so they cannot disagree.
        if ((dirtyFlags & 0x2001040L) != 0) {
            this.jumpForwardBtn.setEnabled(viewModelJumpForwardEnabled);
            this.videoOverlay.setJumpForwardEnabled(viewModelJumpForwardEnabled);
        }
        if ((dirtyFlags & 0x2000440L) != 0) {
            this.jumpForwardIndicator.animationEvent(viewModelJumpForwardAnimationEvent);
        }
        if ((dirtyFlags & 0x2400040L) != 0) {
            BindingAdaptersKt.setVisibility(this.locationContainer, viewModelLocationEnabled);
        }
        if ((dirtyFlags & 0x3000040L) != 0) {
            TextViewBindingAdapter.setText(this.locationEndValue, viewModelLocationEnd);
        }
        if ((dirtyFlags & 0x2800040L) != 0) {
            TextViewBindingAdapter.setText(this.locationStartValue, viewModelLocationStart);
        }
        // One drawable goes to both the button and the overlay, so both show the same play/pause
        // icon.
        if ((dirtyFlags & 0x2000050L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.playPauseBtn, viewModelPlayPauseIconValue);
            this.videoOverlay.setPlayPauseIcon(viewModelPlayPauseIconValue);
        }
        if ((dirtyFlags & 0x2002040L) != 0) {
            this.playPauseBtn.setEnabled(viewModelPlayPauseEnabled);
            this.videoOverlay.setPlayPauseButtonEnabled(viewModelPlayPauseEnabled);
        }
        // The play/pause button gets the inverse flag, while the slow-motion animation and
        // indicator get the flag itself. At any time either the button or the slow-motion views
        // are shown, never both.
        if ((dirtyFlags & 0x2000840L) != 0) {
            BindingAdaptersKt.setAnimatedVisibility(this.playPauseBtn, viewModelSlowMotionInactive);
            BindingAdaptersKt.setAnimatedVisibility(this.slowmotionButtonAnim, viewModelSlowMotionActive);
            BindingAdaptersKt.setAnimatedVisibility(this.slowmotionIndicator, viewModelSlowMotionActive);
            this.videoOverlay.setSlowMotionActive(viewModelSlowMotionActive);
        }
        // The playback controller and the video container appear and disappear together with the
        // video-view flag.
        if ((dirtyFlags & 0x2000041L) != 0) {
            BindingAdaptersKt.setAnimatedVisibility(this.playbackController, viewModelVideoViewActiveGet);
            BindingAdaptersKt.setAnimatedVisibility(this.videoContainer, viewModelVideoViewActiveGet);
        }
        if ((dirtyFlags & 0x2000042L) != 0) {
            BindingAdaptersKt.setVisibility(this.scrubView, viewModelScrubViewActiveGet);
        }
        if ((dirtyFlags & 0x2020040L) != 0) {
            BindingAdaptersKt.setVisibility(this.trigger, viewModelTriggerTypeVisibility);
        }
        // The trigger-time text is filled from the view model's playback title.
        if ((dirtyFlags & 0x2008040L) != 0) {
            TextViewBindingAdapter.setText(this.triggerTime, viewModelPlaybackTitle);
        }
        if ((dirtyFlags & 0x2040040L) != 0) {
            TextViewBindingAdapter.setText(this.triggerType, viewModelTriggerType);
        }
        // The loading flag is passed to the included video layout, which controls its own progress
        // visibility.
        if ((dirtyFlags & 0x2000140L) != 0) {
            this.videoLayout.setProgressVisibility(viewModelLoadingActive);
        }
        if ((dirtyFlags & 0x2000044L) != 0) {
            this.videoOverlay.setProgressTime(viewModelProgressTimeInfoValue);
        }
        if ((dirtyFlags & 0x2004040L) != 0) {
            this.videoOverlay.setSeekbarProgress(viewModelSeekbarProgress);
        }
        if ((dirtyFlags & 0x2000048L) != 0) {
            this.videoOverlay.setPlayerState(viewModelPlayerStateValue);
        }
        if ((dirtyFlags & 0x2000060L) != 0) {
            TextViewBindingAdapter.setText(this.watermark, viewModelWatermarkValue);
        }
        // Always runs the included layout's pending bindings last, including passes triggered only
        // by bit 0x80.
        executeBindingsOn(videoLayout);
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // Source ids match those given to the callbacks in the constructor: 1 jumps back, 2
        // toggles play/pause, 3 jumps forward. Clicks made while no view model is bound do
        // nothing.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                PlaybackViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.jumpBackButtonTapped();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                PlaybackViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.jumpForwardButtonTapped();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                PlaybackViewModel viewModel = mViewModel;
                if (viewModel != null) {
                    viewModel.playPauseButtonTapped();
                }
                break;
            }
        }
    }

    /**
     * Wraps a view model as a Kotlin no-argument function, so the category/description view can
     * call onDescriptionClick on it.
     */
    public static class Function0Impl implements Function0<Unit> {
        private PlaybackViewModel value;

        /**
         * Returning null for a null view model makes the caller pass null as the listener instead
         * of a wrapper with no target.
         */
        public Function0Impl setValue(PlaybackViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public Unit invoke() {
            // Calls the view model set most recently by setValue. The cached wrapper is shared
            // across rebinds, so it always targets the latest view model seen with bit 0x40 or a
            // full rebind.
            value.onDescriptionClick();
            return null;
        }
    }

}
