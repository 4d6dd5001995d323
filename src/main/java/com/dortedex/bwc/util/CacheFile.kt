package com.dortedex.bwc.util

import com.dortedex.lib.log.AxisLog
import java.io.File

/**
 * Utility for safely use and delete temporary files in the cache directory.
 */
class CacheFile(private val file: File) {
    var expired = false
        private set // Public getter, private setter.

    /**
     * Run the provided code block with the provided file parameter.
     * Will delete the temporary file when done.
     *
     * As this is an interface used to access a file in the cache directory, it will only run the provided
     * block of code once and then delete the file, any further uses is considered an error.
     */
    fun use(block: (File) -> Unit) {
        if (!expired) {
            // The finally block marks this CacheFile expired and deletes the file even when the
            // block throws, so a failed use still consumes it.
            try {
                // Let owner do stuff with the file.
                block.invoke(file)
            } finally {
                // Destroy the file after use.
                expired = true

                // A file missing at this point is only logged, never treated as an error.
                if (file.exists()) {
                    if (file.delete()) {
                        AxisLog.d("Deleted temporary file $file")
                    } else {
                        AxisLog.e("Could not delete $file")
                    }
                } else {
                    AxisLog.d("$file already deleted.")
                }
            }
        } else {
            // Repeated calls never run the block again.
            AxisLog.e("Attempted to use an expired CacheFile")
        }
    }
}
