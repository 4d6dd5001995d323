/*
 * Decides whether a server certificate is trusted by comparing it against a fingerprint given at
 * construction, using CertificateValidator, rather than by validating a certificate chain. Client
 * certificates pass without any check, and no accepted issuers are returned.
 */
package com.dortedex.lib.remoteaccess.turn.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that relies on the device's fingerprint instead of certificate chains.
 */
public class AxisRemoteAccessTrustManager implements X509TrustManager {

  private String fingerprint;

  public AxisRemoteAccessTrustManager(String fingerprint) {
    this.fingerprint = fingerprint;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    // Only the first certificate of the chain is compared. A mismatch throws CertificateException,
    // which makes the TLS handshake fail.
    if (!CertificateValidator.validateFingerprints(chain[0], fingerprint)) {
      throw new CertificateException("Server- and device fingerprints doesn't match!");
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return null;
  }
}
