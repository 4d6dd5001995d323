/*
 * Category names that form the first part of analytics event names passed to
 * EventBuilder.getEvent, such as CERTIFICATE.
 */
package com.dortedex.bwc.analytics

object BwaCategory {
    const val OFFLINE_HELP = "offlinehelp"
    const val CONNECTION = "connection"
    const val RECORDINGS_LIST = "recordingslist"
    const val USERS_VIEW = "usersview"
    const val CERTIFICATE = "certificate"
    const val CAMERA_COMMUNICATION = "cameracommunication"
    const val RECORDING_DETAILS = "recordingdetails"
}
