package com.dortedex.bwc.scrubberlib

import com.dortedex.bwc.BwcTestRunner
import com.dortedex.bwc.video.scrubbing.ScrubbingFrameCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog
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
                result(ScrubRequest("https://root:pass@127.0.0.1:$port/frame", mapOf("AXIS-BWS-SESSION" to "token1")))
        }, cache).getScrubbedFrame(4_500) { rendered.complete(it); 4_500 }

        assertNull(rendered.get(20, TimeUnit.SECONDS))
        assertEquals(0, cache.storageSize())
        // The request is logged without its credentials.
        assertEquals(listOf<String>(), ShadowLog.getLogs().map { it.msg }.filter { "pass" in it || "token1" in it })
    }
}
