/*
 * Told when fetching TURN credentials fails, with the AccWs error details.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData

interface TurnCredentialsErrorListener {
    fun onGetCredentialsFailed(errorData: AccWsErrorData)
}
