/*
 * Holds an error as a numeric code paired with a message.
 */
package com.dortedex.bwc.connection.metadata

data class ErrorData(
    val code: Int,
    val message: String
)
