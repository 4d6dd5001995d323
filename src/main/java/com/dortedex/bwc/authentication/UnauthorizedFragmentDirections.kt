/*
 * Gives the unauthorized screen its navigation actions by forwarding each call to the matching
 * global action in NavigationGraphDirections, so every destination and its arguments are defined
 * once in the graph.
 */
package com.dortedex.bwc.authentication

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class UnauthorizedFragmentDirections private constructor() {
    companion object {
        /**
         * Each function takes no arguments and returns the graph's action unchanged.
         */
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
