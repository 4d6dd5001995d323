/*
 * Supplies the source for a timestamp through a callback and then receives the duration and error
 * of its handling.
 */
package com.dortedex.lib.scrubbing

interface SourceProvider {
    fun getSource(timestamp: Long, result: (ScrubbingSource) -> Unit)
    fun resolved(source: ScrubbingSource, duration: Long, error: Throwable?)
}
