package com.dortedex.lib.streaming

import com.dortedex.lib.media.data.Resolution
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod

/**
 * What the player is asked to open: the URL, how to reach and authenticate it, and how to play it.
 */
class StreamRequest private constructor(builder: Builder) {
    val url: String = requireNotNull(builder.url) { "Stream URL is not specified" }
    val streamingMethod = builder.streamingMethod
    val isNativeDebugEnabled = builder.nativeDebug
    val resolution = builder.resolution
    val streamAuthenticationMethod = builder.authenticationMethod
    val isFastForwardWhenBehind = builder.fastForwardWhenBehind
    val isPauseAfterFirstFrameRendered = builder.pauseAfterFirstFrame
    val additionalHeaders: Map<String, String> = builder.headers.orEmpty()

    /** PEM file holding the certificate the server's certificate must match; null trusts the system store. */
    val caFilepath = builder.caFile

    class Builder {
        internal var url: String? = null
        internal var streamingMethod = StreamingMethod.RTSP_OVER_HTTP
        internal var nativeDebug = false
        internal var resolution: Resolution? = null
        internal var authenticationMethod = StreamAuthenticationMethod.HTTP
        internal var fastForwardWhenBehind = false
        internal var pauseAfterFirstFrame = false
        internal var headers: Map<String, String>? = null
        internal var caFile: String? = null

        fun url(url: String) = apply { this.url = url }
        fun streamingMethod(method: StreamingMethod) = apply { streamingMethod = method }
        fun enableNativeDebug() = apply { nativeDebug = true }
        fun resolution(resolution: Resolution) = apply { this.resolution = resolution }
        fun streamAuthenticationMethod(method: StreamAuthenticationMethod) = apply { authenticationMethod = method }

        /** Live streams skip ahead when the player falls behind. */
        fun useFastForwardWhenBehind(enabled: Boolean) = apply { fastForwardWhenBehind = enabled }

        /** The player pauses once the first frame is shown. */
        fun pauseAfterFirstFrameRendered(enabled: Boolean) = apply { pauseAfterFirstFrame = enabled }

        /** Extra request headers; null sends none. */
        fun additionalHeaders(headers: Map<String, String>?) = apply { this.headers = headers }
        fun caFilepath(path: String?) = apply { caFile = path }
        fun build() = StreamRequest(this)
    }
}
