package com.dortedex.lib.streaming

import com.dortedex.lib.media.data.Resolution
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod

/**
 * What the player is asked to open: the URL, how to reach and authenticate it, and how to play it.
 */
class StreamRequest private constructor(builder: Builder) {
    val url: String = requireNotNull(builder.url) { "Stream URL is not specified" }
    val isNativeDebugEnabled = builder.nativeDebug
    val isPauseAfterFirstFrameRendered = builder.pauseAfterFirstFrame
    val additionalHeaders: Map<String, String> = builder.headers.orEmpty()

    /** PEM file holding the certificate the server's certificate must match; null trusts the system store. */
    val caFilepath = builder.caFile

    class Builder {
        internal var url: String? = null
        internal var nativeDebug = false
        internal var pauseAfterFirstFrame = false
        internal var headers: Map<String, String>? = null
        internal var caFile: String? = null

        fun url(url: String) = apply { this.url = url }
        fun streamingMethod(method: StreamingMethod) = this
        fun enableNativeDebug() = apply { nativeDebug = true }
        fun resolution(resolution: Resolution) = this
        fun streamAuthenticationMethod(method: StreamAuthenticationMethod) = this
        fun useFastForwardWhenBehind(enabled: Boolean) = this

        /** The player pauses once the first frame is shown. */
        fun pauseAfterFirstFrameRendered(enabled: Boolean) = apply { pauseAfterFirstFrame = enabled }

        /** Extra request headers; null sends none. */
        fun additionalHeaders(headers: Map<String, String>?) = apply { this.headers = headers }
        fun caFilepath(path: String?) = apply { caFile = path }
        fun build() = StreamRequest(this)
    }
}
