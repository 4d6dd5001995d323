/*
 * Exposes the navigation graph's global actions as NavDirections factories for this destination.
 * Each companion function forwards to the matching NavigationGraphDirections call and adds no
 * arguments or logic of its own. Because the constructor is private, callers use only the
 * companion functions, for example handing DebugFragmentDirections.toDetails() to a
 * NavController's navigate.
 */
package com.dortedex.bwc.debug

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

class DebugFragmentDirections private constructor() {
    // Global actions are delegated to the navigation graph's directions.
    companion object {
        /**
         * The destination and action id come from NavigationGraphDirections, so changing the graph
         * changes what these functions return without editing this file; a new global action needs
         * its own forwarding function here.
         */
        fun toUsers(): NavDirections =
            NavigationGraphDirections.toUsers()

        fun toMultiUsers(): NavDirections =
            NavigationGraphDirections.toMultiUsers()

        fun toFeatureActivation(): NavDirections =
            NavigationGraphDirections.toFeatureActivation()

        fun toDebug(): NavDirections =
            NavigationGraphDirections.toDebug()

        fun toDailyUse(): NavDirections =
            NavigationGraphDirections.toDailyUse()

        fun toUserGuide(): NavDirections =
            NavigationGraphDirections.toUserGuide()

        fun toPrivacy(): NavDirections =
            NavigationGraphDirections.toPrivacy()

        fun toReportAProblem(): NavDirections =
            NavigationGraphDirections.toReportAProblem()

        fun toWelcomeFragment(): NavDirections =
            NavigationGraphDirections.toWelcomeFragment()

        fun toConnectFragment(): NavDirections =
            NavigationGraphDirections.toConnectFragment()

        fun toBarcodeScanner(): NavDirections =
            NavigationGraphDirections.toBarcodeScanner()

        fun toRecordingsList(): NavDirections =
            NavigationGraphDirections.toRecordingsList()

        fun toLive(): NavDirections =
            NavigationGraphDirections.toLive()

        fun toAssistant(): NavDirections =
            NavigationGraphDirections.toAssistant()

        fun toUnauthorized(): NavDirections =
            NavigationGraphDirections.toUnauthorized()

        /**
         * The order of these functions has no effect on navigation; each stands alone.
         */
        fun toDetails(): NavDirections =
            NavigationGraphDirections.toDetails()
    }
}
