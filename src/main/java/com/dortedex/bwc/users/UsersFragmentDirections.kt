/*
 * Exposes every global navigation action from NavigationGraphDirections under this fragment's own
 * directions class. Each function simply returns what the matching graph-level call returns.
 * Callers can therefore navigate from the users screen the same way as from any other screen. The
 * private constructor means only the companion functions can be used.
 */
package com.dortedex.bwc.users

import com.dortedex.bwc.NavigationGraphDirections

/**
 * Never instantiated; all access goes through the companion object.
 */
class UsersFragmentDirections private constructor() {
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
