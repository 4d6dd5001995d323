/*
 * Gives the navigation actions that can be taken from the privacy screen as static factory
 * functions. Each one forwards to the global action of the same name in NavigationGraphDirections
 * and keeps no state of its own. The private constructor allows access only through the companion,
 * as PrivacyFragmentDirections.toX().
 */
package com.dortedex.bwc.privacy

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

class PrivacyFragmentDirections private constructor() {
  companion object {
    /**
     * Each result is meant to be passed to a NavController's navigate call.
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
