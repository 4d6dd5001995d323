/*
 * Exposes the app-wide navigation actions under this screen's name, so code leaving the feature
 * activation screen can use the same destinations as anywhere else. Each function forwards to the
 * matching NavigationGraphDirections call unchanged. The private constructor leaves the companion
 * functions as the only way to use it.
 */
package com.dortedex.bwc.compatibility

import com.dortedex.bwc.NavigationGraphDirections

class FeatureActivationFragmentDirections private constructor() {
    companion object {
        fun toUsers() = NavigationGraphDirections.toUsers()

        fun toMultiUsers() = NavigationGraphDirections.toMultiUsers()

        fun toFeatureActivation() = NavigationGraphDirections.toFeatureActivation()

        fun toDebug() = NavigationGraphDirections.toDebug()

        fun toDailyUse() = NavigationGraphDirections.toDailyUse()

        fun toUserGuide() = NavigationGraphDirections.toUserGuide()

        fun toPrivacy() = NavigationGraphDirections.toPrivacy()

        fun toReportAProblem() = NavigationGraphDirections.toReportAProblem()

        fun toWelcomeFragment() = NavigationGraphDirections.toWelcomeFragment()

        fun toConnectFragment() = NavigationGraphDirections.toConnectFragment()

        fun toBarcodeScanner() = NavigationGraphDirections.toBarcodeScanner()

        fun toRecordingsList() = NavigationGraphDirections.toRecordingsList()

        fun toLive() = NavigationGraphDirections.toLive()

        fun toAssistant() = NavigationGraphDirections.toAssistant()

        fun toUnauthorized() = NavigationGraphDirections.toUnauthorized()

        fun toDetails() = NavigationGraphDirections.toDetails()
    }
}
