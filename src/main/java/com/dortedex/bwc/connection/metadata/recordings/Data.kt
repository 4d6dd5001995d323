/*
 * Bundles a recordings list with a categories list and an authorized flag in one payload.
 */
package com.dortedex.bwc.connection.metadata.recordings

import com.dortedex.bwc.connection.metadata.categories.Category

data class Data(
    val recordings: List<RecordingMetadata>,
    val categories: List<Category>,
    val authorized: Boolean
)
