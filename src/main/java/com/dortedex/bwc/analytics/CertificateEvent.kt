/*
 * Certificate analytics events. Each logName becomes the event part passed to
 * EventBuilder.getEvent under the certificate category. EXPIRED_GENERATIONS_REMOVED has its own
 * logging method that adds generation counts.
 */
package com.dortedex.bwc.analytics

enum class CertificateEvent(
    val logName: String
) {
    FIRST_NOTIFICATION_SCHEDULED("firstnotifscheduled"),
    NEW_SERVER_CERT_RECEIVED("servercertreceived"),
    NEW_CLIENT_CERT_UPLOADED("clientcertuploaded"),
    CERTIFICATES_ROLLED("certrolled"),
    USER_CREDENTIALS_EXPIRED_NOTIFICATION("userexpirednotif"),
    EXPIRED_GENERATIONS_REMOVED("expiredgenerationsremoved"),
    EXPIRED_USER_REMOVED("expireduserremoved"),
    CERT_LIST_REQUEST_FAILED("listrequestfailed"),
    CERT_UPLOAD_FAILED("uploadfailed")
}
