/*
 * Wraps a frame source that the constructors restrict to a string, a URL with optional headers, or
 * a ready Bitmap.
 */
package com.dortedex.lib.scrubbing

import android.graphics.Bitmap
import java.net.URL

open class ScrubbingSource private constructor(val source: Any?, val headers: Map<String, String>?) {
    constructor(source: String) : this(source, null)
    constructor(source: URL) : this(source, null)
    /**
     * The cast to Any? selects the private constructor instead of this one.
     */
    constructor(source: URL, headers: Map<String, String>) : this(source as Any?, headers)
    constructor(source: Bitmap) : this(source, null)
}
