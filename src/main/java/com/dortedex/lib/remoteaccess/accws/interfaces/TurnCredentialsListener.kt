package com.dortedex.lib.remoteaccess.accws.interfaces

import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials

interface TurnCredentialsListener {
    /** credentials is null when the AccWs answered with an empty body. */
    fun onGetCredentialsDone(credentials: TurnCredentials?)
}
