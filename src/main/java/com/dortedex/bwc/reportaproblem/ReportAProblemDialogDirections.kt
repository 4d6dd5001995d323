/*
 * Gives the report-a-problem destination its navigation actions by forwarding each call to the
 * global action of the same name in NavigationGraphDirections. Every function takes no arguments
 * and adds nothing to what the global action returns.
 */
package com.dortedex.bwc.reportaproblem

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

/**
 * The private constructor means this class is used only through its companion functions.
 */
class ReportAProblemDialogDirections private constructor() {
    companion object {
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

        /**
         * The forwarders follow the global graph's actions, so a destination added there can only
         * be reached through this class once a matching function is added here.
         */
        fun toDetails(): NavDirections = NavigationGraphDirections.toDetails()
    }
}
