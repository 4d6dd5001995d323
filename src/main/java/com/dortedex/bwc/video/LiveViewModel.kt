/*
 * Holds live-view UI state as LiveData: the audio flag and its icon, whether the video view is
 * visible, and whether loading is shown. toggleAudio flips the flag and posts the matching icon.
 * onPause hides the video and onResume shows it again only when connected, and player states
 * STARTING and STOPPING turn loading on.
 */
package com.dortedex.bwc.video

import android.app.Application
import android.graphics.drawable.Drawable

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.dortedex.bwc.BWAApplication
import com.dortedex.bwc.R
import com.dortedex.lib.streaming.player.VideoPlayerState

class LiveViewModel(application: Application) : AndroidViewModel(application) {

    val audioImage by lazy { MutableLiveData(getDrawable(R.drawable.ic_audio_off)) }
    val audioOn by lazy { MutableLiveData(false) }
    val videoViewVisible by lazy { MutableLiveData(true) }
    val loadingActive by lazy { MutableLiveData(false) }

    fun toggleAudio() {
        // A null flag counts as off, so the first toggle from null yields true; setting value
        // needs the main thread.
        audioOn.value = audioOn.value?.not() ?: true
        // The icon follows the flag just set, but postValue delivers it later on the main thread.
        audioImage.postValue(getDrawable(if (audioOn.value == true) R.drawable.ic_audio_on else R.drawable.ic_audio_off))
    }

    fun onPause() {
        videoViewVisible.value = false
    }

    fun onResume(isConnectedToCamera: Boolean) {
        if (isConnectedToCamera) {
            videoViewVisible.value = true
        }
    }

    fun videoPlayerStateChanged(newState: VideoPlayerState?) {
        // postValue lets this be called from a player callback thread; every other state,
        // including null, clears loading.
        loadingActive.postValue(newState == VideoPlayerState.STARTING || newState == VideoPlayerState.STOPPING)
    }

    private fun getDrawable(resId: Int): Drawable {
        return getApplication<BWAApplication>().resources.getDrawable(resId, null)
    }
}
