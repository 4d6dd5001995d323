/*
 * Gives the connect screen a fixed set of navigation targets. Each function forwards to the action
 * of the same name in NavigationGraphDirections and returns that NavDirections unchanged. Because
 * of the forwarding, a destination change in the graph shows up here with no edit.
 */
package com.dortedex.bwc.connection.login

import androidx.navigation.NavDirections

import com.dortedex.bwc.NavigationGraphDirections

/**
 * The private constructor blocks instances, so every call goes through the companion, as in
 * ConnectFragmentDirections.toLive().
 */
class ConnectFragmentDirections private constructor() {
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

        fun toDetails(): NavDirections = NavigationGraphDirections.toDetails()
    }
}
