package com.dortedex.lib.remoteaccess.accws.data;

import com.dortedex.lib.remoteaccess.RemoteAccessManager;

import java.util.Iterator;

/**
 * Holds the site resources last fetched from an AccWs host.
 */
public final class SiteResourcesUrlHolder {

  private static volatile AccWsSiteResources siteResources;

  private SiteResourcesUrlHolder() {
  }

  public static void setSiteResources(AccWsSiteResources resources) {
    siteResources = resources;
  }

  /**
   * The AccWs host of the site resources; before any were fetched, the first configured AccWs host.
   */
  public static String getAccwsHost() {
    AccWsSiteResources resources = siteResources;
    if (resources != null) {
      return resources.getAccWsHost();
    }
    Iterator<String> hosts = RemoteAccessManager.getAccWsHosts().iterator();
    if (!hosts.hasNext()) {
      throw new IllegalStateException("No AccWs host configured");
    }
    return hosts.next();
  }
}
