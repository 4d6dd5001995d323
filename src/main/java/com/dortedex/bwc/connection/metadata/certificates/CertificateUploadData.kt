/*
 * Holds an upload result as a status text plus a numeric code.
 */
package com.dortedex.bwc.connection.metadata.certificates

data class CertificateUploadData (
    val status : String,
    val code: Int
) {
    /**
     * Lists the upload outcomes with codes 1, 2 and 3.
     */
    enum class Response ( var code : Int) {
        OK        (1),
        INVALID   (2),
        DUPLICATE (3)
    }
}
