/*
 * Supplies current wall-clock milliseconds through a method that subclasses can override.
 */
package com.dortedex.bwc.util

open class TimeProvider {
    open fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
}
