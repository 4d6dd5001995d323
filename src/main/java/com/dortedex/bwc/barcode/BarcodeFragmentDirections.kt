/*
 * Provides navigation directions from the barcode screen as companion functions of a class that
 * cannot be instantiated. Each function returns the matching action from NavigationGraphDirections
 * unchanged, so these are the graph-wide destinations and the fragment reaches any of them the
 * same way.
 */
package com.dortedex.bwc.barcode

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

/**
 * The private constructor leaves the companion functions as the only entry point.
 */
class BarcodeFragmentDirections private constructor() {
  companion object {
    /**
     * None of these functions takes arguments, so no action carries data to its destination.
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
