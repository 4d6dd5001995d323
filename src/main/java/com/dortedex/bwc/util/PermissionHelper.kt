/*
 * Wraps runtime permission checks and requests, and keeps a per-permission denied flag in a
 * private SharedPreferences file. wasPermissionsRequestGranted writes the flag for each denied
 * result, and shouldShowRequestPermissionRationale reads it back. Only true is ever written, and
 * nothing here clears it.
 */
package com.dortedex.bwc.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Helps to handle permissions. Maintains a "permanently denied" flag that is maintained in shared preferences.
 */
object PermissionHelper {

    private var PERMISSIONS_PREFS = "permissions_prefs"

    fun hasPermission(context: Context?, permission: String): Boolean {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermission(fragment: Fragment, permission: Array<String>, requestCode: Int) {
        fragment.requestPermissions(permission, requestCode)
    }

    // If this returns true, then the app should show an explanation for the required permission
    fun shouldShowRequestPermissionRationale(activity: Activity?, permission: String): Boolean {
        // True only for a non-null activity whose system rationale answer equals the stored flag.
        // For example, a system answer of false with nothing stored gives true.
        return activity != null
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ==
                isPermissionDeniedByUser(activity, permission)
    }

    // Keep track of permanently denied permissions
    fun wasPermissionsRequestGranted(activity: Activity?, permissions: Array<String>, grantResults: IntArray): Boolean {
        // An empty result array counts as not granted and records nothing.
        if (grantResults.size == 0) {
            return false
        }
        var allGranted = true
        for (i in permissions.indices) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                // The loop keeps going after a denial so every denied permission is flagged, not
                // just the first.
                permissionDeniedByUser(activity, permissions[i])
            }
        }
        return allGranted
    }

    fun permissionDeniedByUser(context: Context?, permission: String) {
        if (context != null) {
            // The permission string itself is the preference key, and a null context writes
            // nothing.
            val preferences = context.getSharedPreferences(PERMISSIONS_PREFS, Context.MODE_PRIVATE)
            if (preferences != null) {
                val editor = preferences.edit()
                if (editor != null) {
                    editor.putBoolean(permission, true)?.apply()
                }
            }
        }
    }

    fun isPermissionDeniedByUser(context: Context, permission: String): Boolean {
        val preferences = context.getSharedPreferences(PERMISSIONS_PREFS, Context.MODE_PRIVATE)
        return preferences.getBoolean(permission, false)
    }
}
