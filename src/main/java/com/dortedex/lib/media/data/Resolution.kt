/*
 * A width and height pair, serializable, with value equality.
 */
package com.dortedex.lib.media.data

import java.io.Serializable

data class Resolution(val width: Int, val height: Int) : Serializable
