/*
 * Gives the welcome screen a set of named navigation actions. Each of the sixteen functions
 * forwards to the function of the same name on NavigationGraphDirections and returns its
 * NavDirections unchanged, so every action here resolves through that shared graph object and not
 * through any logic of its own.
 */
package com.dortedex.bwc.pairing

import androidx.navigation.NavDirections
import com.dortedex.bwc.NavigationGraphDirections

/**
 * The private constructor means no instance can be made, so callers reach the actions only through
 * the companion, for example WelcomeFragmentDirections.toUsers().
 */
class WelcomeFragmentDirections private constructor() {
    companion object {
        fun toUsers(): NavDirections {
            return NavigationGraphDirections.toUsers()
        }

        fun toMultiUsers(): NavDirections {
            return NavigationGraphDirections.toMultiUsers()
        }

        fun toFeatureActivation(): NavDirections {
            return NavigationGraphDirections.toFeatureActivation()
        }

        fun toDebug(): NavDirections {
            return NavigationGraphDirections.toDebug()
        }

        fun toDailyUse(): NavDirections {
            return NavigationGraphDirections.toDailyUse()
        }

        fun toUserGuide(): NavDirections {
            return NavigationGraphDirections.toUserGuide()
        }

        fun toPrivacy(): NavDirections {
            return NavigationGraphDirections.toPrivacy()
        }

        fun toReportAProblem(): NavDirections {
            return NavigationGraphDirections.toReportAProblem()
        }

        /**
         * Like the other functions, this adds no arguments of its own, so the result is whatever
         * the graph object builds for that destination.
         */
        fun toWelcomeFragment(): NavDirections {
            return NavigationGraphDirections.toWelcomeFragment()
        }

        fun toConnectFragment(): NavDirections {
            return NavigationGraphDirections.toConnectFragment()
        }

        fun toBarcodeScanner(): NavDirections {
            return NavigationGraphDirections.toBarcodeScanner()
        }

        fun toRecordingsList(): NavDirections {
            return NavigationGraphDirections.toRecordingsList()
        }

        fun toLive(): NavDirections {
            return NavigationGraphDirections.toLive()
        }

        fun toAssistant(): NavDirections {
            return NavigationGraphDirections.toAssistant()
        }

        fun toUnauthorized(): NavDirections {
            return NavigationGraphDirections.toUnauthorized()
        }

        fun toDetails(): NavDirections {
            return NavigationGraphDirections.toDetails()
        }
    }
}
