/*
 * Pairs a permission string with integer icon and description identifiers.
 */
package com.dortedex.bwc

data class Permission(val permission: String, val iconId: Int, val descriptionId: Int)
