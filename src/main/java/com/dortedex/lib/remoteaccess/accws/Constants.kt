package com.dortedex.lib.remoteaccess.accws

object Constants {
    /** The line separator of PEM text. */
    @JvmField
    val NEW_LINE_BYTES: ByteArray = "\n".toByteArray(Charsets.US_ASCII)
}
