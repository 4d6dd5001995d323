/*
 * Request body for TURN credentials, carrying a serial number and client public key.
 */
package com.dortedex.lib.remoteaccess.accws.data

data class TurnCredentialsRequestBody(
  val SerialNumber: String,
  val ClientPublicKey: String
)
