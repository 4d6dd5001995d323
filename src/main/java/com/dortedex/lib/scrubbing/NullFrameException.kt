/*
 * Thrown by seekIFrame when no frame returns or its size differs from the retriever's.
 */
package com.dortedex.lib.scrubbing

class NullFrameException(
  message: String = "Frame was null.",
  cause: Throwable? = null
) : Exception(message, cause)
