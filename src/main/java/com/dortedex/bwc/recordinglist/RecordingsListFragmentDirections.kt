/*
 * Gathers the navigation directions available from the recordings list. toPlayback builds an
 * argument-free direction from the local toPlayback action id. Every other factory delegates to
 * the same-named global action in NavigationGraphDirections. The private constructor leaves the
 * companion functions as the only entry points.
 */
package com.dortedex.bwc.recordinglist

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections
import com.dortedex.bwc.R

class RecordingsListFragmentDirections private constructor() {
    companion object {
        /**
         * The fragment's click handler navigates with the same R.id.toPlayback id directly rather
         * than through this factory.
         */
        fun toPlayback(): NavDirections = ActionOnlyNavDirections(R.id.toPlayback)
        fun toUsers(): NavDirections = NavigationGraphDirections.toUsers()
        fun toMultiUsers(): NavDirections = NavigationGraphDirections.toMultiUsers()
        fun toFeatureActivation(): NavDirections = NavigationGraphDirections.toFeatureActivation()
        fun toDebug(): NavDirections = NavigationGraphDirections.toDebug()
        fun toDailyUse(): NavDirections = NavigationGraphDirections.toDailyUse()
        fun toUserGuide(): NavDirections = NavigationGraphDirections.toUserGuide()
        fun toPrivacy(): NavDirections = NavigationGraphDirections.toPrivacy()
        fun toReportAProblem(): NavDirections = NavigationGraphDirections.toReportAProblem()
        fun toWelcomeFragment(): NavDirections = NavigationGraphDirections.toWelcomeFragment()
        fun toConnectFragment(): NavDirections = NavigationGraphDirections.toConnectFragment()
        fun toBarcodeScanner(): NavDirections = NavigationGraphDirections.toBarcodeScanner()
        fun toRecordingsList(): NavDirections = NavigationGraphDirections.toRecordingsList()
        fun toLive(): NavDirections = NavigationGraphDirections.toLive()
        fun toAssistant(): NavDirections = NavigationGraphDirections.toAssistant()
        fun toUnauthorized(): NavDirections = NavigationGraphDirections.toUnauthorized()
        fun toDetails(): NavDirections = NavigationGraphDirections.toDetails()
    }
}
