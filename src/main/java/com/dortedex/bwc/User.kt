/*
 * Holds a user's ID and display name as two immutable strings.
 */
package com.dortedex.bwc

class User(val userId: String, val userName: String)
