/*
 * Maps each request kind to the name sent in the JSON "method" field of a bwc CGI request.
 */
package com.dortedex.bwc.connection

enum class GetMethod(val methodName: String) {
    PAIR("pair"),
    PAIRING_TOKEN("token"),
    KEEP_ALIVE("getStatus"),
    STREAMING("streaming"),
    RECORDINGS("getRecordings"),
    CATEGORIES("getCategories"),
    CERT_LIST("list"),
    CERT_UPLOAD("upload");
}
