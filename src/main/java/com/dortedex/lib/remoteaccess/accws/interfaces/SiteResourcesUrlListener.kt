package com.dortedex.lib.remoteaccess.accws.interfaces

import com.dortedex.lib.remoteaccess.async.ErrorListener

/**
 * Told when the site resources are held in SiteResourcesUrlHolder; errors go to onError.
 */
interface SiteResourcesUrlListener : ErrorListener {
    fun onSiteResourcesUrlsDone()
}
