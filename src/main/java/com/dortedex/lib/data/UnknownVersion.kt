package com.dortedex.lib.data

/**
 * The version of something whose version could not be read. It equals no parsed Version, not even 0.0.
 */
class UnknownVersion private constructor() : Version(0, 0) {
    override val asString = "unknown"

    companion object {
        @JvmField
        val VERSION = UnknownVersion()
    }
}
