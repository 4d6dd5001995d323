/*
 * Holds a version, an application certificate and a map of device fingerprints, built either from
 * given values or from a JSON certificates string. fromJsonCertificates uses the private
 * no-argument constructor and sets each field itself. The public constructor copies the given map,
 * and the getter returns a read-only view, so callers cannot change the stored map.
 */
package com.dortedex.lib.remoteaccess.accws.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Blob {

  private Long version;
  private String applicationCertificate;
  private Map<String, String> deviceFingerprints;

  /**
   * Used only by fromJsonCertificates, which sets every field.
   */
  private Blob() {
  }

  public Blob(Long version, String applicationCertificate, Map<String, String> deviceFingerprints) {
    this.version = version;
    this.applicationCertificate = applicationCertificate;
    // Copies the map so later changes by the caller do not reach this object; a null map throws
    // NullPointerException.
    this.deviceFingerprints = new HashMap<>(deviceFingerprints);
  }

  public Long getVersion() {
    return version;
  }

  public String getApplicationCertificate() {
    return applicationCertificate;
  }

  public Map<String, String> getDeviceFingerprints() {
    return Collections.unmodifiableMap(deviceFingerprints);
  }

  public static Blob fromJsonCertificates(Long version, String jsonCertificates) throws JSONException {
    Blob blob = new Blob();
    blob.version = version;
    // A null, empty or literal "null" string yields a null certificate and an empty map instead of
    // an error.
    if (TextUtils.isEmpty(jsonCertificates) || "null".equals(jsonCertificates)) {
      blob.applicationCertificate = null;
      blob.deviceFingerprints = Collections.emptyMap();
    } else {
      JSONObject certificatesObject = new JSONObject(jsonCertificates);

      // getString and getJSONObject throw JSONException when their key is absent, so both keys
      // must be present.
      blob.applicationCertificate = certificatesObject.getString("ApplicationCertificate");

      JSONObject deviceFingerprintMap = certificatesObject.getJSONObject("DeviceCertificates");
      Gson gson = new Gson();
      Type stringStringMap = new TypeToken<Map<String, String>>() {}.getType();
      // Gson turns the nested object's JSON text into a String-to-String map.
      blob.deviceFingerprints = gson.fromJson(deviceFingerprintMap.toString(), stringStringMap);
    }
    return blob;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Blob blob = (Blob) o;

    if (version != null ? !version.equals(blob.version) : blob.version != null) return false;
    if (applicationCertificate != null ? !applicationCertificate.equals(blob.applicationCertificate) : blob.applicationCertificate != null)
      return false;
    // An empty map from the factory equals an empty HashMap from the constructor, because Map
    // equality compares entries.
    return deviceFingerprints != null ? deviceFingerprints.equals(blob.deviceFingerprints) : blob.deviceFingerprints == null;
  }

  @Override
  public int hashCode() {
    int result = version != null ? version.hashCode() : 0;
    result = 31 * result + (applicationCertificate != null ? applicationCertificate.hashCode() : 0);
    result = 31 * result + (deviceFingerprints != null ? deviceFingerprints.hashCode() : 0);
    return result;
  }
}
