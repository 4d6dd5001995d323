package com.dortedex.lib.remoteaccess.turn.tls;

import com.dortedex.lib.security.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Compares a certificate with a device fingerprint: the hex SHA-256 of its DER encoding, in
 * either case.
 */
public final class CertificateValidator {

  private CertificateValidator() {
  }

  public static boolean validateFingerprints(X509Certificate certificate, String fingerprint) throws CertificateException {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
      return ByteUtils.INSTANCE.byteArrayToHexString(digest).equalsIgnoreCase(fingerprint);
    } catch (NoSuchAlgorithmException e) {
      throw new CertificateException(e);
    }
  }
}
