package com.dortedex.lib.vapix3.timebox.xml.recording.list1

import java.io.Serializable

/**
 * The video track of a recording; the size is in pixels.
 */
class Video(var width: Int = 0, var height: Int = 0) : Serializable
