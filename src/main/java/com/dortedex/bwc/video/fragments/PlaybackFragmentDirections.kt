/*
 * Holds the playback screen's navigation actions: sixteen companion functions, each passing
 * straight through to the same-named NavigationGraphDirections function. The set matches
 * LiveFragmentDirections one for one.
 */
package com.dortedex.bwc.video.fragments

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

/**
 * Cannot be instantiated; every action is reached through the companion object.
 */
class PlaybackFragmentDirections private constructor() {
    companion object {
        /**
         * No arguments are added or changed here; the returned NavDirections is exactly the
         * graph-level one.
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

        /**
         * Exposes the live destination from playback through the same pass-through.
         */
        fun toLive(): NavDirections = NavigationGraphDirections.toLive()

        fun toAssistant(): NavDirections = NavigationGraphDirections.toAssistant()

        fun toUnauthorized(): NavDirections = NavigationGraphDirections.toUnauthorized()

        /**
         * Keep this list in step with LiveFragmentDirections when graph-wide actions change.
         */
        fun toDetails(): NavDirections = NavigationGraphDirections.toDetails()
    }
}
