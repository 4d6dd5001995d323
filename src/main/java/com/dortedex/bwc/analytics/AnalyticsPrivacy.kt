package com.dortedex.bwc.analytics

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder.getEvent
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsPrivacy {

    /**
     * Log that the privacy view was exited.
     */
    fun logPrivacyViewExit() {
        DataAnalyticsManager.getInstance().logEvent(getEvent("privacy", BwaEvent.EXIT), EventType.INFO)
    }

    /**
     * Log the choice on whether or not to share analytics.
     */
    fun logAnalyticsSharing(isAllowed: Boolean) {
        // The choice is encoded in the event name, not a bundle field, so opt-in and opt-out are
        // separate events.
        val eventName = if (isAllowed) "optin" else "optout"
        DataAnalyticsManager.getInstance().logEvent(getEvent("privacy", eventName), EventType.INFO)
    }

    /**
     * Log that the privacy policy was viewed.
     */
    fun logPrivacyPolicyViewed() {
        DataAnalyticsManager.getInstance().logEvent(getEvent("privacy", "privacypolicy"), EventType.INFO)
    }
}
