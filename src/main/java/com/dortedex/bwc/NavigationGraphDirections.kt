/*
 * Builds navigation directions for the app's navigation graph. Each companion function wraps one
 * action id in a new ActionOnlyNavDirections, which carries no arguments, ready to pass to a
 * NavController. The private constructor leaves the companion functions as the only way to use the
 * class.
 */
package com.dortedex.bwc

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class NavigationGraphDirections private constructor() {
    companion object {
        fun toUsers(): NavDirections {
            return ActionOnlyNavDirections(R.id.toUsers)
        }

        fun toMultiUsers(): NavDirections {
            return ActionOnlyNavDirections(R.id.toMultiUsers)
        }

        fun toFeatureActivation(): NavDirections {
            return ActionOnlyNavDirections(R.id.toFeatureActivation)
        }

        fun toDebug(): NavDirections {
            return ActionOnlyNavDirections(R.id.toDebug)
        }

        fun toDailyUse(): NavDirections {
            return ActionOnlyNavDirections(R.id.toDailyUse)
        }

        fun toUserGuide(): NavDirections {
            return ActionOnlyNavDirections(R.id.toUserGuide)
        }

        fun toPrivacy(): NavDirections {
            return ActionOnlyNavDirections(R.id.toPrivacy)
        }

        fun toReportAProblem(): NavDirections {
            return ActionOnlyNavDirections(R.id.toReportAProblem)
        }

        fun toWelcomeFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.toWelcomeFragment)
        }

        /**
         * The activity's lost-connection dialog navigates to this same action id directly.
         */
        fun toConnectFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.toConnectFragment)
        }

        fun toBarcodeScanner(): NavDirections {
            return ActionOnlyNavDirections(R.id.toBarcodeScanner)
        }

        fun toRecordingsList(): NavDirections {
            return ActionOnlyNavDirections(R.id.toRecordingsList)
        }

        fun toLive(): NavDirections {
            return ActionOnlyNavDirections(R.id.toLive)
        }

        /**
         * R.id.toAssistant is also the bottom navigation item id that the activity removes when
         * hideAssistantView is true.
         */
        fun toAssistant(): NavDirections {
            return ActionOnlyNavDirections(R.id.toAssistant)
        }

        fun toUnauthorized(): NavDirections {
            return ActionOnlyNavDirections(R.id.toUnauthorized)
        }

        fun toDetails(): NavDirections {
            return ActionOnlyNavDirections(R.id.toDetails)
        }
    }
}
