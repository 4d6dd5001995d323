/*
 * Carries the URL and optional headers used to fetch a scrub frame.
 */
package com.dortedex.bwc.scrubberlib

class ScrubRequest(val url: String, val headers: Map<String, String>?)
