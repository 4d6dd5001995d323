/*
 * Models a dotted version number with an optional patch, release and text prefix, and orders,
 * hashes, parcels and parses it. Ordering puts every unprefixed version before every prefixed one.
 * Otherwise it compares major, minor, patch and release in turn and ignores the prefix text
 * itself; compareToWithPrefix returns null instead when the prefixes differ. Parsing goes through
 * one regular expression whose groups feed the constructor. A lenient variant maps null or
 * unparseable input to UNKNOWN_VERSION.
 */
package com.dortedex.lib.data

import android.os.Parcel
import android.os.Parcelable
import com.dortedex.lib.log.AxisLog
import java.io.Serializable
import java.util.IllegalFormatException
import java.util.UnknownFormatConversionException
import java.util.regex.Pattern

/**
 * Class to represent a version like 5.20, 5.70.12 or 0.6-5
 */
open class Version @JvmOverloads constructor(
        val major: Int,
        val minor: Int,
        val patch: Int = 0,
        val release: Int = 0,
        val prefix: String = "") : Comparable<Version>, Parcelable, Serializable {
    /**
     * Example: prefix "beta", 5.70.12 and release 3 give "beta-5.70.12-3", while Version(5, 20)
     * gives "5.20.0".
     */
    open val asString = (if (prefix.isEmpty()) "" else "$prefix-") +
            "$major.$minor.$patch" +
            if (release != 0) {
                "-$release"
            } else {
                ""
            }

    fun isGreaterThanOrEqual(otherVersion: Version): Boolean = this >= otherVersion

    fun hasSameMajor(otherVersion: Version): Boolean = major == otherVersion.major

    fun compareToWithPrefix(otherVersion: Version) = if (prefix != otherVersion.prefix) {
        null
    } else {
        compareTo(otherVersion)
    }

    /**
     * Two versions with different non-empty prefixes and equal numbers compare as 0, although
     * equals returns false for them.
     */
    override operator fun compareTo(other: Version) = when {
        prefix.isEmpty() && other.prefix.isNotEmpty() -> -1
        prefix.isNotEmpty() && other.prefix.isEmpty() -> 1
        major != other.major -> major - other.major
        minor != other.minor -> minor - other.minor
        patch != other.patch -> patch - other.patch
        else -> release - other.release
    }

    /**
     * Combines the same five fields that equals compares, so equal versions hash alike.
     */
    override fun hashCode(): Int =
            (31 * (31 * (31 * (31 * major + minor) + patch) + release) + prefix.hashCode())

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            // Requires an exact class match, so a subclass instance never equals a plain Version.
            javaClass != other?.javaClass -> return false
        }
        val version = other as Version?
        return when {
            major != version!!.major -> false
            minor != version.minor -> false
            patch != version.patch -> false
            release != version.release -> false
            prefix != version.prefix -> false
            else -> true
        }
    }

    override fun toString() =
            "Version(major=$major, minor=$minor, patch=$patch, release=$release, prefix='$prefix')"

    class Creator : Parcelable.Creator<Version?> {
        /**
         * Reads the fields in the order writeToParcel writes them, and a null prefix becomes
         * empty.
         */
        override fun createFromParcel(parcel: Parcel) = Version(parcel.readInt(), parcel.readInt(),
                parcel.readInt(), parcel.readInt(), parcel.readString() ?: "")

        override fun newArray(size: Int): Array<Version?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(major)
            writeInt(minor)
            writeInt(patch)
            writeInt(release)
            writeString(prefix)
        }
    }

    companion object {
        @JvmField
        val UNKNOWN_VERSION = UnknownVersion.VERSION
        @JvmField
        val ZERO_VERSION = Version(0, 0)
        /**
         * Example: "0.6-5" leaves the prefix group empty and yields major 0, minor 6, no patch
         * group (so 0) and release 5 after the dash. "5.70.12" yields patch 12. Leading "text-"
         * fills the prefix, and the trailing .* absorbs any further text.
         */
        private val VERSION_PATTERN = Pattern.compile("(?:(.*)-)?(\\d+)\\.(\\d+)(?:\\.?(\\d+)?" +
                "(?:[.-].*?(\\d+))?)?.*")

        @JvmField
        val CREATOR = Creator()

        @Throws(IllegalFormatException::class)
        @JvmStatic
        fun fromString(version: String): Version {
            val matcher = VERSION_PATTERN.matcher(version)
            if (matcher.matches()) {
                return Version(
                        matcher.group(2).toInt(),
                        matcher.group(3).toInt(),
                        matcher.group(4)?.toInt() ?: 0,
                        matcher.group(5)?.toInt() ?: 0,
                        matcher.group(1) ?: "")
            }
            // This exception is an IllegalFormatException, which fromStringAllowUnknownVersion
            // catches to fall back to UNKNOWN_VERSION.
            throw UnknownFormatConversionException("String could not be parsed to a Version: $version")
        }

        @JvmStatic
        fun fromStringAllowUnknownVersion(version: String?) = when (version) {
            null -> UNKNOWN_VERSION
            else -> try {
                fromString(version)
            } catch (e: IllegalFormatException) {
                AxisLog.d("The string version: $version is considered to be an unknown version.")
                UNKNOWN_VERSION
            }
        }
    }
}
