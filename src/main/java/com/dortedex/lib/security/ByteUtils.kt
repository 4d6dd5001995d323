package com.dortedex.lib.security

/**
 * Conversions between bytes and their hex text (two lowercase digits per byte).
 */
object ByteUtils {
    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    fun byteArrayToHexString(bytes: ByteArray): String {
        val chars = CharArray(bytes.size * 2)
        bytes.forEachIndexed { i, b ->
            chars[i * 2] = HEX_DIGITS[(b.toInt() shr 4) and 0x0f]
            chars[i * 2 + 1] = HEX_DIGITS[b.toInt() and 0x0f]
        }
        return String(chars)
    }

    /**
     * Either case is accepted; an odd length or a non-hex digit throws IllegalArgumentException.
     */
    fun hexStringToByteArray(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "Odd length hex string" }
        return ByteArray(hex.length / 2) { i ->
            val high = Character.digit(hex[i * 2], 16)
            val low = Character.digit(hex[i * 2 + 1], 16)
            require(high >= 0 && low >= 0) { "Not a hex string: $hex" }
            ((high shl 4) or low).toByte()
        }
    }
}
