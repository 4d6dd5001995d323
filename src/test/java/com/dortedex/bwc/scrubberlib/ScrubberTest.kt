package com.dortedex.bwc.scrubberlib

import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.video.scrubbing.ScrubbingFrameCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(BwcTestRunner::class)
class ScrubberTest {
    @Test
    fun aFrameThatCannotBeFetchedRendersNothingAndIsNotCached() {
        // A port nobody listens on: the retriever's source cannot be opened.
        val port = ServerSocket(0).use { it.localPort }
        val cache = ScrubbingFrameCache()
        val rendered = CompletableFuture<Any?>()
        Scrubber(object : ProviderProtocol {
            override fun download(timestamp: Long, result: (request: ScrubRequest) -> Unit) =
                result(ScrubRequest("https://127.0.0.1:$port/frame", null))
        }, cache).getScrubbedFrame(4_500) { rendered.complete(it); 4_500 }

        assertNull(rendered.get(20, TimeUnit.SECONDS))
        assertEquals(0, cache.storageSize())
    }
}
