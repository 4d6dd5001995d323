/*
 * Exposes navigation actions for this screen, each one returning the matching action from
 * NavigationGraphDirections unchanged. Callers therefore get the same NavDirections here as they
 * would from the shared graph, and any change to a destination is made only in
 * NavigationGraphDirections.
 */
package com.dortedex.bwc.users

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

/**
 * The private constructor prevents instances, so only the companion's functions are used.
 */
class MultiUsersFragmentDirections private constructor() {
  companion object {
    /**
     * None of these functions take parameters, so a caller cannot add arguments here.
     */
    public fun toUsers(): NavDirections = NavigationGraphDirections.toUsers()

    public fun toMultiUsers(): NavDirections = NavigationGraphDirections.toMultiUsers()

    public fun toFeatureActivation(): NavDirections =
        NavigationGraphDirections.toFeatureActivation()

    public fun toDebug(): NavDirections = NavigationGraphDirections.toDebug()

    public fun toDailyUse(): NavDirections = NavigationGraphDirections.toDailyUse()

    public fun toUserGuide(): NavDirections = NavigationGraphDirections.toUserGuide()

    public fun toPrivacy(): NavDirections = NavigationGraphDirections.toPrivacy()

    public fun toReportAProblem(): NavDirections = NavigationGraphDirections.toReportAProblem()

    public fun toWelcomeFragment(): NavDirections = NavigationGraphDirections.toWelcomeFragment()

    public fun toConnectFragment(): NavDirections = NavigationGraphDirections.toConnectFragment()

    public fun toBarcodeScanner(): NavDirections = NavigationGraphDirections.toBarcodeScanner()

    public fun toRecordingsList(): NavDirections = NavigationGraphDirections.toRecordingsList()

    public fun toLive(): NavDirections = NavigationGraphDirections.toLive()

    public fun toAssistant(): NavDirections = NavigationGraphDirections.toAssistant()

    public fun toUnauthorized(): NavDirections = NavigationGraphDirections.toUnauthorized()

    public fun toDetails(): NavDirections = NavigationGraphDirections.toDetails()
  }
}
