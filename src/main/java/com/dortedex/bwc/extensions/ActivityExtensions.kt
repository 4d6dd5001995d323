package com.dortedex.bwc.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.navigation.findNavController

import com.dortedex.bwc.R
import com.dortedex.lib.log.AxisLog
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Extension functions for Activity. This file is intended to hold extension functions for Activity that require some
 * functionality that isn't available to the Activity class itself, like Activity specific functionality.
 */


private const val DO_NOT_SHOW_SHARE_LOG_FILE_AGAIN_PREFS = "dont_show_report_dialog"

/**
 * Shows a chooser dialog to let the user select which provider should handle the file.
 *
 *
 * @param callback Returns true if it was possible to launch the chooser,
 * the intent the chooser is based around for subsequent usages and false otherwise.
 */
fun Activity.showChooserForSharingLogFile(callback: (Boolean, Intent?) -> Unit) {
    // Exactly one of the two outcomes runs, so the callback gets either true with the share intent
    // or false with null.
    AxisLog.shareLog(this, object : AxisLog.OnShareLogCallback {
        override fun onSuccess(intent: Intent) {
            callback.invoke(true, intent)
        }

        override fun onFailure() {
            AxisLog.e("Couldn't share log")
            callback.invoke(false, null)
        }
    })
}

fun Activity.doNotShowShareLogFileDialogAgain() {
    // The flag is written with apply(), which saves in the background.
    // shouldNotShowShareLogFileDialog reads it from the same file.
    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(DO_NOT_SHOW_SHARE_LOG_FILE_AGAIN_PREFS,
                                                                              true).apply()
}

/**
 * Defaults to false, so the dialog is shown until doNotShowShareLogFileDialogAgain has run.
 */
fun Activity.shouldNotShowShareLogFileDialog(): Boolean {
    return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(DO_NOT_SHOW_SHARE_LOG_FILE_AGAIN_PREFS,
                                                                              false)
}

fun Activity.adjustViewsForKeyboard(adjusted: Boolean) {
    // RESIZE shrinks the layout so views stay above the keyboard. NOTHING leaves the layout as it
    // is and lets the keyboard cover it.
    window?.setSoftInputMode(if (adjusted) {
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    } else {
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    })
}

//Navigates using NavController.navigate, and also checks the matching item in the bottom navigation
fun Activity.navigateTo(target: Int): Boolean {
    // Assigning to a non-null type throws if the current layout has no R.id.navigation_bar.
    val bottomNavigationView: BottomNavigationView = findViewById(R.id.navigation_bar)
    // The item is checked before navigating, even when navigateTo later returns false. Ids that
    // are not menu items are ignored.
    bottomNavigationView.menu.findItem(target)?.isChecked = true

    return findNavController(R.id.nav_host_fragment).navigateTo(target)
}

/**
 * Helper method for setting the screen sleep mode.
 */
fun Activity.screenSleepMode(enabled: Boolean) {
    // The flag is inverted: enabled means the screen may sleep, so keep-screen-on is cleared.
    if (enabled) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * Helper method for hiding keyboard. If you want something to happen after hiding keyboard, send a callback with
 * action
 */
fun Activity.hideKeyboard(callback: ((success: Boolean) -> Unit)? = null) {
    // With no focused view or no InputMethodManager nothing happens, and the callback is never
    // invoked.
    val inputMethodManager = applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    this.currentFocus?.let { currentFocus ->
        if (inputMethodManager != null) {
            // The ResultReceiver has no Handler, so the callback is not posted to the main thread.
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken,
                                                       0,
                                                       object : ResultReceiver(null) {
                                                           override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                                                               // RESULT_UNCHANGED_HIDDEN, meaning the keyboard was
                                                               // already hidden, is reported as false.
                                                               callback?.invoke(resultCode == InputMethodManager.RESULT_HIDDEN)
                                                           }
                                                       })
        }
    }
}

/**
 * Helper method for showing the keyboard on the currently focused view.
 */
fun Activity.showKeyboard() {
    val imm = applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    currentFocus?.let { currentFocus ->
        if (imm != null) {
            imm.showSoftInput(currentFocus, 0)
        }
    }
}

/**
 * Master control for hiding or showing system UI. When the orientation is changed to landscape, the system UI should
 * be hidden, and in portrait mode it should be shown again.
 */
fun Activity.updateSystemUI() {
    // Any orientation other than landscape, including undefined, shows the system UI.
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        hideSystemUI()
    } else {
        showSystemUI()
    }
}

/**
 * Convenience function that calls updateSystemUI on the main thread after the given delay.
 */
fun Activity.updateSystemUIDelayed(delay: Long) {
    // The delay is in milliseconds, and the update runs on the main thread. The scope is created
    // per call and not kept.
    CoroutineScope(Dispatchers.Main).launch {
        delay(delay)
        updateSystemUI()
    }
}

/**
 * Hides the system UI, used when the app is rotated to landscape, calling this for the player screens makes them
 * true full screen applications.
 */
private fun Activity.hideSystemUI() {
    // Hide both the navigation bar and the status bar.
    val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            // The LAYOUT flags lay content out behind the bars so it doesn't jump when they hide.
            // With IMMERSIVE_STICKY, bars revealed by a swipe hide again.
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN
    // Assigning replaces every earlier visibility flag rather than adding to them.
    window?.decorView?.apply {
        systemUiVisibility = uiOptions
    }
}

/**
 * Show the system UI, used when the app is rotated to portrait. This can also be used when this should be enforced,
 * to remove the bottom navigation bar and such.
 */
private fun Activity.showSystemUI() {
    // Shows the system bars by removing all the flags except for the immersive sticky flag.
    val uiOptions: Int = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    // Leaving only IMMERSIVE_STICKY clears the hide flags, so both bars return. Sticky has no
    // effect without them.
    window?.decorView?.apply {
        systemUiVisibility = uiOptions
    }
}
