/*
 * Gives UserGuideFragment the same set of graph-level navigation actions, each a direct
 * pass-through to the matching NavigationGraphDirections function with no arguments of its own.
 */
package com.dortedex.bwc.userguide

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

/**
 * No instances can be made because the constructor is private; callers use the companion
 * functions.
 */
class UserGuideFragmentDirections private constructor() {
  companion object {
    /**
     * The destinations returned are whatever the global graph defines, so a change there changes
     * them here too.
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
