package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;

import java.security.PrivateKey;
import java.security.Signature;

/**
 * Generates a SHA512withRSA signature over a nonce followed by the PEM data.
 */
public class SHA512WithRSAHelper {

	private static final String SIGNATURE_ALGORITHM_SHA512_RSA = "SHA512withRSA";

	private byte[] pemData;
	private PrivateKey privateKey;

	public SHA512WithRSAHelper(PrivateKey privateKey, byte[] pemData) {
		this.privateKey = privateKey;
		this.pemData = pemData;
	}

	/**
	 * Retrieves the Base64 encoded client signature for the given nonce.
	 *
	 * @return the client signature as a string, null if signing fails or it can't be decoded as US-ASCII.
	 */
	public String getClientSignature(String nonce) {
		String result = null;
		try {
			byte[] signedData = hashAndSignWithBase64(nonce);
			// Base64 output is pure ASCII, so this decoding does not lose characters.
			result = new String(signedData, "US-ASCII");
		} catch (Exception e) {
			AxisLog.exception(e);
		}
		return result;
	}

	private byte[] hashAndSignWithBase64(String nonce) {
		return Base64.encode(signHashWithPrivateKey(nonce), Base64.NO_WRAP);
	}

	/**
	 * Sign the nonce and PEM data with the client certificate private key.
	 */
	private byte[] signHashWithPrivateKey(String nonce) {
		byte[] signedSha512WithRsaData = null;
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM_SHA512_RSA);
			sig.initSign(privateKey);
			// Order matters: the verifier must feed the nonce bytes first, then the PEM bytes. Any
			// non-ASCII nonce characters become '?' before signing.
			sig.update(nonce.getBytes("US-ASCII"));
			sig.update(pemData);
			signedSha512WithRsaData = sig.sign();
		} catch (Exception e) {
			AxisLog.exception(e);
		}
		return signedSha512WithRsaData;
	}
}
