package com.dortedex.lib.streaming

object StreamingHelper {
    private val CREDENTIALS = Regex("(?<=://)[^/@]*@")

    /** Masks the user and password of a URL ("user:pass@") before it is logged. */
    @JvmStatic
    fun hideCredentials(url: String): String = url.replace(CREDENTIALS, "***:***@")
}
