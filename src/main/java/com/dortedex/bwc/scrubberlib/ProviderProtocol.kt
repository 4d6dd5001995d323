/*
 * Contract that turns a timestamp into a ScrubRequest and passes it to a callback.
 */
package com.dortedex.bwc.scrubberlib

interface ProviderProtocol{
    fun download(timestamp:Long, result:(request: ScrubRequest) -> Unit)
}
