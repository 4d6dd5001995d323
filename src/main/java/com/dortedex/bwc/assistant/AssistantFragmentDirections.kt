/*
 * Gives the assistant screen its navigation directions by forwarding each call to
 * NavigationGraphDirections, so these destinations reuse the graph-level directions. The class
 * cannot be instantiated; callers use the companion functions and hand the returned NavDirections
 * to navigation.
 */
package com.dortedex.bwc.assistant

import androidx.navigation.NavDirections

import com.dortedex.bwc.NavigationGraphDirections

class AssistantFragmentDirections private constructor() {
  /**
   * Each function takes no arguments and returns whatever the same-named NavigationGraphDirections
   * function builds.
   */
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
