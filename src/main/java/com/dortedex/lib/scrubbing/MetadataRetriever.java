/*
 * Wraps a NativeMetadataRetriever. Construction creates the native retriever, setDataSource points
 * it at a source, and the width, height and frames can then be read. close releases the native
 * retriever, so the class fits in try-with-resources.
 */
package com.dortedex.lib.scrubbing;

import android.graphics.Bitmap;

import com.dortedex.mobileapps.rtspclient.lib.NativeMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

public class MetadataRetriever implements AutoCloseable {

  private NativeMetadataRetriever nativeMetadataRetriever = new NativeMetadataRetriever();

  /**
   * The other two constructors call this one first, so the native retriever exists before
   * setDataSource runs.
   */
  public MetadataRetriever() {
    nativeMetadataRetriever.createMediadataRetriever();
  }

  public MetadataRetriever(String dataSource) {
    this();
    setDataSource(dataSource);
  }

  public MetadataRetriever(String dataSource, Map<String, String> headers) {
    this();
    setDataSource(dataSource, headers);
  }

  public void setDataSource(String dataSource) {
    nativeMetadataRetriever.setDataSource(dataSource);
  }

  public void setDataSource(String dataSource, Map<String, String> headers) {
    // A null headers argument is replaced with an empty map, so the native call always receives a
    // map.
    if ( headers == null ){
      headers = new HashMap<>();
    }
    nativeMetadataRetriever.setDataSource(dataSource, headers);
  }

  public int getWidth() {
    // Integer.parseInt throws NumberFormatException if the extracted value is null or not a
    // decimal integer string; the same applies to getHeight.
    return Integer.parseInt(nativeMetadataRetriever.extractMetadata("video_width"));
  }

  public int getHeight() {
    return Integer.parseInt(nativeMetadataRetriever.extractMetadata("video_height"));
  }

  public Bitmap getFrameAtTime(long timeUs) {
    final int frameOption = 3;
    return nativeMetadataRetriever.getFrameAtTime(timeUs, frameOption);
  }

  @Override
  public void close() {
    nativeMetadataRetriever.release();
  }
}
