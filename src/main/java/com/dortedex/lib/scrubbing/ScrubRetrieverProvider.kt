package com.dortedex.lib.scrubbing

import java.io.File
import java.io.FileNotFoundException
import java.net.URL

class ScrubRetrieverProvider {

  /**
   * Gets a MetadataRetriever and initializes the data source with given ScrubbingSource
   *
   * @param source A ScrubbingSource that can hold stream URLs or file directory
   * @return a ScrubRetriever wrapping the initialized metadata retriever
   * @throws ScrubbingSourceException thrown when setting the data source fails or no file is found at ScrubbingSource
   */
  fun getRetriever(source: ScrubbingSource): ScrubRetriever {
    val sourcePath = source.source
    val retriever = MetadataRetriever()

    try {
      // URLs go straight to the retriever; anything else is a local path that must already exist.
      if (sourcePath is URL) {
        retriever.setDataSource(sourcePath.toString(), source.headers)
      } else if (File(sourcePath.toString()).exists()) {
        retriever.setDataSource(sourcePath.toString(), source.headers)
      } else {
        throw FileNotFoundException("No file found at $sourcePath")
      }
    } catch (anything: Throwable) {
      // A missing file and any setDataSource failure both surface as ScrubbingSourceException,
      // with the original as cause, once the retriever is released.
      retriever.close()
      throw ScrubbingSourceException(throwable = anything)
    }

    return ScrubRetriever(retriever)
  }
}
