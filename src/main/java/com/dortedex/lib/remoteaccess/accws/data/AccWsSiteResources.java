/*
 * Value object holding the AccWs host and the OAuth host, compared and hashed by both strings.
 */
package com.dortedex.lib.remoteaccess.accws.data;

public class AccWsSiteResources {

  private String accWsHost;
  private String oAuthHost;

  public AccWsSiteResources(String accWsHost, String oAuthHost) {
    this.accWsHost = accWsHost;
    this.oAuthHost = oAuthHost;
  }

  public String getAccWsHost() {
    return accWsHost;
  }

  public String getoAuthHost() {
    return oAuthHost;
  }

  @Override
  public String toString() {
    return "AccWsSiteResources{" +
        "accWsHost='" + accWsHost + '\'' +
        ", oAuthHost='" + oAuthHost + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AccWsSiteResources resources = (AccWsSiteResources) o;

    // Null-aware comparison: two null hosts count as equal, which keeps equals consistent with
    // hashCode, where null contributes 0.
    if (accWsHost != null ? !accWsHost.equals(resources.accWsHost) : resources.accWsHost != null)
      return false;
    return oAuthHost != null ? oAuthHost.equals(resources.oAuthHost) : resources.oAuthHost == null;
  }

  @Override
  public int hashCode() {
    int result = accWsHost != null ? accWsHost.hashCode() : 0;
    result = 31 * result + (oAuthHost != null ? oAuthHost.hashCode() : 0);
    return result;
  }
}
