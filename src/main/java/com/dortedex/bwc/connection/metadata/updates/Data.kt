/*
 * Payload nested in UpdateMetadata: category id and description strings plus an integer id.
 */
package com.dortedex.bwc.connection.metadata.updates

data class Data (
    val category_id: String,
    val description : String,
    val id : Int
)
