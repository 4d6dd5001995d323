/*
 * Title and description carried as extras into the scheduled notification.
 */
package com.dortedex.bwc.notifications

data class NotificationInfo (
    val title: String,
    val description: String
)
