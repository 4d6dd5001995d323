/*
 * Pairs a notification spacing with the remaining-time range it applies to.
 */
package com.dortedex.bwc.notifications

import android.util.Range

data class CertificateNotificationInterval(val interval: Float, val range: Range<Long>)
