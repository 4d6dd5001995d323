/*
 * Holds the method name JsonCgiClient sends when it updates a recording's details.
 */
package com.dortedex.bwc.connection

enum class UpdateMethod(val methodName: String) {
    UPDATE_RECORDING("updateRecording")
}
