package com.dortedex.lib.scrubbing

import android.graphics.Bitmap

import com.dortedex.lib.log.AxisLog

class ScrubRetriever(
  private val retriever: MetadataRetriever
) : AutoCloseable {
  companion object {
    /**
     * Passing -1 as the time selects the first I-frame of the source.
     */
    private const val FIRST_I_FRAME = -1L
  }

  /**
   * Seeks the first frame in the media source
   *
   * @return The first iframe. Not null
   * @throws ExtractFrameException thrown on getFrameAtTime exception
   * @throws NullFrameException if frame is null or no frame is found with current dimensions
   */
  fun seekIFrame(): Bitmap {
    val frame: Bitmap? = try {
      retriever.getFrameAtTime(FIRST_I_FRAME)
    } catch (anything: Throwable) {
      // Any Throwable, errors included, is wrapped, so callers handle only ExtractFrameException.
      throw ExtractFrameException(cause = anything)
    }

    // A frame whose size differs from the retriever's dimensions is treated like a missing frame.
    if (frame == null ||
      retriever.width != frame.width ||
      retriever.height != frame.height
    ) {
      throw NullFrameException()
    }

    return frame
  }

  override fun close() {
    AxisLog.v("Release resources used by metadataretriever")
    retriever.close()
  }
}
