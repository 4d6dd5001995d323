/*
 * Keeps the app's certificate material and per-device fingerprints, and turns them into the
 * formats other code sends or uses: PEM bytes, Base64 of those PEM bytes, and a JSON blob holding
 * the Base64 PKCS12 data plus the fingerprint map. The certificate and private key come from the
 * PKCS12 helper. The no-argument constructor leaves that helper null, so the certificate getters
 * return null and hasAppCertificate returns false. A key store registered here is later read back
 * for TLS client authentication. Storing a fingerprint notifies every listener in a list shared by
 * all instances.
 */
package com.dortedex.lib.remoteaccess;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.Constants;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the application certificate and other common data, such as device fingerprints.
 */
public class CertificateManager {

    private static final int PEM_CHARS_PER_LINE = 64;
    /**
     * Password under which the key store's keys are read when SocketTlsEnabler builds its key
     * manager.
     */
    public static final String BLOB_PASSWORD = "axis";

    private PKCS12Helper pkcs12Helper;
    private Map<String, String> deviceFingerprints;
    private KeyStore keyStore;

    /**
     * Static, so listeners added through any instance hear updates from every instance. The list's
     * own lock guards adds, removes and the notify loop.
     */
    private static List<CertificateUpdateListener> listeners = Collections.synchronizedList(new ArrayList<CertificateUpdateListener>());

    private static final String PEM_CERT_BEGIN = "-----BEGIN CERTIFICATE-----\n";
    private static final String PEM_CERT_END = "\n-----END CERTIFICATE-----";

    public CertificateManager() {
        deviceFingerprints = new java.util.HashMap<>();
    }

    /**
     * Keeps the given map itself, so fingerprints stored later also appear in the caller's map.
     */
    public CertificateManager(PKCS12Helper pkcs12Helper, Map<String, String> deviceFingerprints) {
        this.pkcs12Helper = pkcs12Helper;
        this.deviceFingerprints = deviceFingerprints;
    }

    public String getDeviceFingerprint(String deviceUrl) {
        return deviceFingerprints.get(deviceUrl);
    }

    /**
     * Replaces any fingerprint already stored for the URL. Listeners are notified on every call,
     * even when the value is unchanged.
     */
    public void storeDeviceFingerprint(String deviceUrl, String fingerprintKey) {
        deviceFingerprints.put(deviceUrl, fingerprintKey);
        notifyCertificateDataUpdated();
    }

    /**
     * Base64-encodes the whole PEM text, header and line breaks included. Any exception is logged
     * and yields null.
     */
    public String getPemDataBase64() {
        String result = null;

        try {
            result = new String(Base64.encode(convertCertToPem(pkcs12Helper), Base64.NO_WRAP), "US-ASCII");
        } catch (Exception e) {
            AxisLog.exception(e);
        }
        return result;
    }

    public byte[] getPemData() {
        return convertCertToPem(pkcs12Helper);
    }

    public boolean hasAppCertificate() throws AccWsException {
        return pkcs12Helper != null && pkcs12Helper.getCertificate() != null;
    }

    /**
     * Returns null when there is no helper; a JSON failure surfaces as IllegalArgumentException
     * from blobDataToJson.
     */
    public String getBlobData() {
        if (pkcs12Helper == null) {
            return null;
        }
        return blobDataToJson().toString();
    }

    /* package private */ void addCertificateUpdateListener(CertificateUpdateListener listener) {
        listeners.add(listener);
    }

    /* package private */ void removeCertificateUpdateListener(CertificateUpdateListener listener) {
        listeners.remove(listener);
    }

    /* package private */ PrivateKey getPrivateKey() throws AccWsException {
        if (pkcs12Helper == null) return null;
        return pkcs12Helper.getPrivateKey();
    }

    /* package private */ Certificate getAppCertificate() throws AccWsException {
        if (pkcs12Helper == null) return null;
        return pkcs12Helper.getCertificate();
    }

    /* package private */ void registerKeyStore(KeyStore ks) {
        keyStore = ks;
    }

    /* package private */ KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * Returns null when there is no helper; otherwise builds the header, the line-wrapped Base64
     * DER certificate and the footer.
     */
    private byte[] convertCertToPem(PKCS12Helper pkcs12Helper) {
        if (pkcs12Helper == null) {
            return null;
        }

        byte[] result = null;
        try {
            result = PEM_CERT_BEGIN.getBytes("US-ASCII");

            byte[] encodedCert = Base64.encode(pkcs12Helper.getCertificate().getEncoded(), Base64.NO_WRAP);
            byte[] newLineBytes = Constants.NEW_LINE_BYTES;

            int line = 0;
            while (((line + 1) * PEM_CHARS_PER_LINE) < encodedCert.length) {
                result = addToArray(result, encodedCert, line * PEM_CHARS_PER_LINE, PEM_CHARS_PER_LINE);
                result = addToArray(result, newLineBytes);
                line++;
            }
            result = addToArray(result, encodedCert, line * PEM_CHARS_PER_LINE, encodedCert.length - (line * PEM_CHARS_PER_LINE));

            result = addToArray(result, PEM_CERT_END.getBytes());
        } catch (Exception e) {
            AxisLog.e("Exception: " + e.getMessage());
        }
        return result;
    }

    private byte[] addToArray(byte[] initial, byte[] add) {
        byte[] result = new byte[initial.length + add.length];
        System.arraycopy(initial, 0, result, 0, initial.length);
        System.arraycopy(add, 0, result, initial.length, add.length);
        return result;
    }

    /**
     * Copies length bytes of add starting at offset, then appends them to initial in a new array;
     * both inputs are left unchanged.
     */
    private byte[] addToArray(byte[] initial, byte[] add, int offset, int length) {
        byte[] tempArray = new byte[length];
        System.arraycopy(add, offset, tempArray, 0, length);
        return addToArray(initial, tempArray);
    }

    private JSONObject blobDataToJson() {
        JSONObject blob = new JSONObject();
        try {
            blob.put("ApplicationCertificate", new String(Base64.encode(pkcs12Helper.getApplicationCertPKCS12(), Base64.NO_WRAP)))
                .put("DeviceCertificates", new JSONObject(deviceFingerprints));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unable to build JSON blob data - invalid JSON parameter(s)", e);
        }
        return blob;
    }

    /**
     * Listeners run while the list lock is held, so an onUpdated that adds or removes a listener
     * on this thread can make the loop throw ConcurrentModificationException.
     */
    private void notifyCertificateDataUpdated() {
        synchronized (listeners) {
            for (CertificateUpdateListener listener : listeners) {
                listener.onUpdated();
            }
        }
    }

    interface CertificateUpdateListener {
        void onUpdated();
    }
}
