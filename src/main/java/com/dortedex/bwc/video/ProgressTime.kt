/*
 * Pairs a time string with a Long offset; the overlay formats both into its progress text.
 */
package com.dortedex.bwc.video

data class ProgressTime(var time: String,
                        var offset: Long = 0)
