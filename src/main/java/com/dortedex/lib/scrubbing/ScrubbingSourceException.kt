/*
 * Exception for frame extraction failures, with a default message and an optional cause.
 */
package com.dortedex.lib.scrubbing

class ScrubbingSourceException(message: String = "Failed to extract frame from recording.",
                               throwable: Throwable? = null
) : Exception(message, throwable)
