/*
 * Exposes navigation actions for the daily use screen. Each function forwards unchanged to the
 * matching global action in NavigationGraphDirections, so this fragment can reach any of those
 * destinations. The private constructor leaves the companion functions as the only entry points.
 */
package com.dortedex.bwc.userguide

import com.dortedex.bwc.NavigationGraphDirections

class DailyUseFragmentDirections private constructor() {
    companion object {
        /**
         * Whatever NavigationGraphDirections returns is passed on as is; no function here adds
         * arguments or changes the destination.
         */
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
