/*
 * Tries AccWs hosts one at a time to fetch site resources. The constructor copies the host list
 * from RemoteAccessManager. Each call to getSiteResourcesUrlAsync removes the first remaining host
 * and starts an asynchronous request on it. getNbrOfHostsLeft lets the caller decide whether
 * another attempt is possible, for example after errorListener fires.
 */
package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.handlers.SiteResourcesUrlHandler;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.util.ArrayList;
import java.util.List;

public class SiteResourcesUrlHelper {
    private List<String> availableHosts = new ArrayList<>();
    private SiteResourcesUrlListener siteResourcesUrlListener;
    private ErrorListener errorListener;
    private TaskCancellation cancellation;

    public SiteResourcesUrlHelper(SiteResourcesUrlListener siteResourcesUrlListener, ErrorListener errorListener, TaskCancellation cancellation) {
        this.siteResourcesUrlListener = siteResourcesUrlListener;
        this.errorListener = errorListener;
        this.cancellation = cancellation;
        availableHosts.addAll(RemoteAccessManager.getAccWsHosts());
    }

    public void getSiteResourcesUrlAsync() {
        AccWsClient client = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
        // remove(0) throws IndexOutOfBoundsException once no hosts are left, so check
        // getNbrOfHostsLeft first; with three hosts, three calls use them in list order.
        client.getAccWsSiteResourcesAsync(new SiteResourcesUrlHandler(siteResourcesUrlListener), errorListener, cancellation, availableHosts.remove(0));
    }

    public int getNbrOfHostsLeft() {
        return availableHosts.size();
    }
}
