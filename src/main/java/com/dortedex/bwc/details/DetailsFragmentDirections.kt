/*
 * Exposes the navigation graph's global actions as NavDirections factories for the details
 * destination. Each companion function forwards unchanged to the matching
 * NavigationGraphDirections call, with no arguments or logic of its own. The private constructor
 * leaves only the companion functions reachable, for example
 * DetailsFragmentDirections.toRecordingsList() passed to a NavController's navigate.
 */
package com.dortedex.bwc.details

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

class DetailsFragmentDirections private constructor() {
    // Global actions are delegated to the navigation graph's directions.
    companion object {
        /**
         * Targets and action ids are defined by NavigationGraphDirections, so an edit to the graph
         * changes these results without touching this file; a new global action needs its own
         * forwarding function here.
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
