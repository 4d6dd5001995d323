/*
 * Holds a certificate's validity window start and end as Joda DateTimes.
 */
package com.dortedex.bwc.certificates

import org.joda.time.DateTime

data class Validity(
    val notValidBefore: DateTime,
    val notValidAfter: DateTime,
)
