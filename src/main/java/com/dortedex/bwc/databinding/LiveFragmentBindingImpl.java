/*
 * Binds a live view layout to a LiveViewModel by watching three of its MutableLiveData values and
 * pushing them into views: one drives a container's visibility, one sets the audio image, and one
 * feeds the included video binding's progress visibility. Setters and observer callbacks only set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes those bits, rereads only
 * the values whose bits are set, writes the matching views and then runs the included binding. A
 * click on the audio image reaches _internalCallbackOnClick, which calls toggleAudio on the
 * current view model if there is one.
 */
package com.dortedex.bwc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.bwc.R;

/**
 * Binds the live view layout to a LiveViewModel. Three LiveData values drive the video container
 * visibility, the audio image and the included layout's progress indicator, and a click on the
 * image calls toggleAudio.
 */
public class LiveFragmentBindingImpl extends LiveFragmentBinding implements com.dortedex.bwc.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots, indices 0 to 4, for the views gathered by mapBindings; this is the same
        // count the public constructor passes in.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        // The view in slot 1 holds an included base_video_fragment layout, whose binding lands in
        // slot 3 and is later handed to the base class as videoLayout.
        sIncludes.setIncludes(1, 
            new String[] {"base_video_fragment"},
            new int[] {3},
            new int[] {R.layout.base_video_fragment});
        sViewsWithIds = new android.util.SparseIntArray();
        // The audio button frame has no binding expression and is looked up by id only, into slot 4.
        sViewsWithIds.put(R.id.audio_button_frame, 4);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    /**
     * Created once in the constructor and attached to the audio image only when flag 0x20 is set,
     * which invalidateAll does.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public LiveFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills the five-slot array using sIncludes and
        // sViewsWithIds; the private constructor then picks its views out of that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LiveFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, ids 0 to 3, as handled in onFieldChange. Slots 4 and 3 become the
        // base class's audioButtonFrame and videoLayout.
        super(bindingComponent, root, 4
            , (android.widget.FrameLayout) bindings[4]
            , (com.dortedex.bwc.databinding.BaseVideoFragmentBinding) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The tag is cleared once the view is captured, so it no longer carries the marker
        // mapBindings used to find it.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        // Registers the included binding as a child of this one.
        setContainedBinding(this.videoLayout);
        setRootTag(root);
        // Source id 1 is passed back to _internalCallbackOnClick, which ignores it because this is
        // the only callback.
        mCallback5 = new com.dortedex.bwc.generated.callback.OnClickListener(this, 1);
        // Makes the first pass bind every value and set the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR. Flag 0x20 is part of every mask in
                // executeBindings, so this one bit rereads all three LiveData values and rebinds
                // the click listener.
                mDirtyFlags = 0x20L;
        }
        // The included layout is invalidated too, so its own values are also rebound on the next
        // pass.
        videoLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The included binding counts as pending even when this binding has no dirty bits of its
        // own.
        if (videoLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than 41 is left alone and reported with false, so the caller can tell the
        // variable does not belong to this layout.
        if (41 == variableId) {
            setViewModel((com.dortedex.bwc.video.LiveViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.bwc.video.LiveViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 is in the 0x31, 0x32 and 0x34 masks. A new view model, or null, therefore
            // rereads all three LiveData values and moves the observers to the new objects.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, which it needs for any LiveData it observes
        // itself.
        videoLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow the updateLiveDataRegistration calls in executeBindings: 0 is
        // loadingActive, 1 is audioImage and 2 is videoViewVisible, while 3 is the included
        // layout. Unknown ids return false and trigger no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoadingActive((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelAudioImage((androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable>) object, fieldId);
            case 2 :
                return onChangeViewModelVideoViewVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeVideoLayout((com.dortedex.bwc.databinding.BaseVideoFragmentBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoadingActive(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLoadingActive, int fieldId) {
        // Only field id 0, a change to the whole value, marks the field dirty; any other id
        // returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAudioImage(androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> ViewModelAudioImage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVideoViewVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelVideoViewVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoLayout(com.dortedex.bwc.databinding.BaseVideoFragmentBinding VideoLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x8 falls in none of the masks tested in executeBindings, so this change
                    // only leads to executeBindingsOn(videoLayout) at the end of the next pass.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are taken and cleared under the lock. A change that arrives while views are
            // being written sets fresh bits and is picked up by the next pass.
            mDirtyFlags = 0;
        }
        boolean viewModelLoadingActiveGetValue = false;
        boolean viewModelVideoViewVisibleGetValue = false;
        com.dortedex.bwc.video.LiveViewModel viewModel = mViewModel;
        android.graphics.drawable.Drawable viewModelAudioImageGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLoadingActive = null;
        androidx.lifecycle.MutableLiveData<android.graphics.drawable.Drawable> viewModelAudioImage = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelVideoViewVisible = null;

        // 0x37 is the union of bits 0x1, 0x2, 0x4, 0x10 and 0x20; when none of them is set, no
        // LiveData is read. Example: if only audioImage changes, flags are 0x2, only the 0x32
        // block runs, and only the image is rewritten.
        if ((dirtyFlags & 0x37L) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.loadingActive
                        viewModelLoadingActive = viewModel.getLoadingActive();
                    }
                    // With a null view model this registers null, dropping any observer in slot 0
                    // left over from an earlier view model.
                    updateLiveDataRegistration(0, viewModelLoadingActive);


                    // read viewModel.loadingActive.getValue(), null counts as false
                    viewModelLoadingActiveGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingActive != null ? viewModelLoadingActive.getValue() : null);
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.audioImage
                        viewModelAudioImage = viewModel.getAudioImage();
                    }
                    updateLiveDataRegistration(1, viewModelAudioImage);


                    if (viewModelAudioImage != null) {
                        // read viewModel.audioImage.getValue()
                        viewModelAudioImageGetValue = viewModelAudioImage.getValue();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.videoViewVisible
                        viewModelVideoViewVisible = viewModel.getVideoViewVisible();
                    }
                    updateLiveDataRegistration(2, viewModelVideoViewVisible);


                    // read viewModel.videoViewVisible.getValue(), null counts as false
                    viewModelVideoViewVisibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVideoViewVisible != null ? viewModelVideoViewVisible.getValue() : null);
            }
        }
        if ((dirtyFlags & 0x34L) != 0) {

            com.dortedex.bwc.adapters.BindingAdaptersKt.setVisibility(this.mboundView1, viewModelVideoViewVisibleGetValue);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // The listener is set only on a full invalidation, not on each value change, because
            // mCallback5 never changes.
            this.mboundView2.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView2, viewModelAudioImageGetValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // The loading state is handed to the included binding as a boxed Boolean rather than
            // written to a view here.
            this.videoLayout.setProgressVisibility(viewModelLoadingActiveGetValue);
        }
        // Runs the included binding after its variable was set above, so the new progress value is
        // applied in this same pass.
        executeBindingsOn(videoLayout);
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.dortedex.bwc.video.LiveViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model bound, a click does nothing.
        if (viewModelJavaLangObjectNull) {


            viewModel.toggleAudio();
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loadingActive
        flag 1 (0x2L): viewModel.audioImage
        flag 2 (0x4L): viewModel.videoViewVisible
        flag 3 (0x8L): videoLayout
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
