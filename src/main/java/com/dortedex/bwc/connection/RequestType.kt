/*
 * Lists kinds of device request, each paired with a lowercase underscore-separated type name.
 */
package com.dortedex.bwc.connection

enum class RequestType(val typeName: String) {
    ACTIVATE_DEVICE("activate_device"),
    ACCESS("streaming_access"),
    KEEP_ALIVE("keep_alive"),
    RECORDING_DETAILS("recording_details"),
    CATEGORIES("categories"),
    UPDATE_DETAILS("update_details"),
    CERT_LIST("certificates_list"),
    CERT_UPLOAD("certificate_upload");
}
