/*
 * Thrown by seekIFrame when the metadata retriever fails, wrapping that failure as cause.
 */
package com.dortedex.lib.scrubbing

class ExtractFrameException(
  message: String = "Failed to get source from source provider.",
  cause: Throwable? = null
) : Exception(message, cause)
