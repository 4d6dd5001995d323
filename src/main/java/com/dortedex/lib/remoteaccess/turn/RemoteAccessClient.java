/*
 * Connects to a device, identified by serial number, over a data channel and reports the result to
 * an IceConnectionListener. connectToAsync first reuses a pooled channel unless it is a P2P
 * channel judged unstable. Next it tries TURN credentials from a static cache shared by all
 * instances, and otherwise requests new credentials from the access web service, fetching a blob
 * first when RemoteAccessManager has no SHA512WithRSAHelper. The callbacks continue this flow and
 * end either in onDataChannelConnected or in the listener's onError. connectToAsync must run
 * before any callback or stream getter, since it sets the serial number and the listener that they
 * use.
 */
package com.dortedex.lib.remoteaccess.turn;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials;
import com.dortedex.lib.remoteaccess.accws.handlers.JsonBlobHandler;
import com.dortedex.lib.remoteaccess.accws.helpers.SiteResourcesUrlHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.IceConnectionListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.SiteResourcesUrlListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsErrorListener;
import com.dortedex.lib.remoteaccess.accws.interfaces.TurnCredentialsListener;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalyticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.ice4j.StunException;
import org.json.JSONException;

/**
 * Used to connect to Axis device using turn protocol over remote access.
 */
public class RemoteAccessClient implements TurnCredentialsListener, ErrorListener, TurnCredentialsErrorListener,
                                           TaskCancellation.OnCancelListener {

  /**
   * Keyed by serial number and shared by every instance. An entry is added when a credential
   * download succeeds and removed when setting up a channel with it throws StunException.
   */
  private static HashMap<String, TurnCredentials> turnCredentialsCache = new HashMap<>();

  /**
   * Set in connectToAsync; onError dereferences it, so it must be set before any callback can
   * fire.
   */
  private IceConnectionListener iceConnectionListener;

  /**
   * Null until a pooled channel is found or setupDataChannel succeeds; the stream getters and
   * close all read it.
   */
  private DataChannel dataChannel;

  private TaskCancellation cancellationToken;
  private String serialNumber;

  /**
   * Runs after a blob fetch and continues with the credential request for the serial stored by
   * connectToAsync; a StunException there is turned into an error report.
   */
  private GetBlobListener getBlobListener = new GetBlobListener() {

    @Override
    public void onGetBlobDone() {
      AxisLog.d("Blob fetched , continuing to get turn credentials.");
      try {
        getTurnCredentialsAsync(serialNumber);
      } catch (StunException e) {
        AxisLog.e("Failed to get turn credentials.");
        RemoteAccessClient.this.onError();
      }
    }
  };

  private SiteResourcesUrlHelper siteResourcesUrlHelper;

  /**
   * Registers this client with the token, but onCancel only logs; cancellation takes effect
   * through isCancelled checks and CancelException in setupDataChannel.
   */
  public RemoteAccessClient(TaskCancellation cancellationToken) {
    dataChannel = null;

    this.cancellationToken = cancellationToken;
    this.cancellationToken.addListener(this);
  }

  @Override
  public void onCancel() {
    AxisLog.v("onCancel()");
  }

  /**
   * Credentials are cached before they are tried, so a later connectToAsync for the same serial
   * can reuse them without a download.
   */
  @Override
  public void onGetCredentialsDone(final TurnCredentials credentials) {
    RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics()
                                         .logGetDeviceSignalChannel(true,
                                                                    SiteResourcesUrlHolder.getAccwsHost(),
                                                                    null);
    try {
      turnCredentialsCache.put(serialNumber, credentials);
      setupDataChannel(credentials);
    } catch (StunException e) {
      // The credentials could not be used, drop them from the cache
      AxisLog.e("Unable to setup datachannel");
      turnCredentialsCache.remove(serialNumber);
      onError();
    } catch (CancelException e) {
      // A cancelled setup is closed as DIRTY, which hands any channel held in the field to a
      // CleanThread.
      close(DataChannel.Status.DIRTY);
    }
  }

  @Override
  public void onError() {
    // Also serves as the ErrorListener passed to the web service calls and the blob provider, so
    // all of their failures reach the caller's listener.
    iceConnectionListener.onError();
  }

  @Override
  public void onGetCredentialsFailed(AccWsErrorData errorData) {
    // The failing host comes from the error data, whereas success is logged against the current
    // accws host.
    RemoteAccessAnalyticsManager.INSTANCE.getRemoteAccessAnalytics()
                                         .logGetDeviceSignalChannel(false,
                                                                    errorData.getHost(),
                                                                    errorData);
    AxisLog.d("Error Type: " + errorData.getErrorType() + " code: " + errorData.getErrorCode() + " host: " + errorData.getHost());
    onError();
  }

  public void connectToAsync(String serialNumber, IceConnectionListener iceConnectionListener)
      throws StunException {

    this.serialNumber = serialNumber;
    this.iceConnectionListener = iceConnectionListener;

    // A pooled channel is one that an earlier close with Status.OK put back for this serial.
    dataChannel = ConnectionPool.getInstance().get(serialNumber);

    if (dataChannel != null) {
      // Non-P2P channels are never treated as unstable, so they are always reused from the pool.
      if (!isP2pDataChannelUnstable(dataChannel)) {
        AxisLog.d("Cache hit, using already established data channel." + dataChannel.getFormattedId());
        iceConnectionListener.onDataChannelConnected(dataChannel);
        return;
      }
      // An unstable P2P channel is closed and dropped so that a fresh one is built below.
      dataChannel.close();
      dataChannel = null;
    }

    TurnCredentials turnCredentials = turnCredentialsCache.get(serialNumber);

    // Expired credentials are treated like missing ones. A StunException drops the cached entry
    // and falls through to downloading new credentials; a cancel ends the attempt.
    if (turnCredentials != null && turnCredentials.isValid()) {
      try {
        setupDataChannel(turnCredentials);
        AxisLog.v("Used cached turn credentials.");
        return;
      } catch (CancelException e) {
        close(DataChannel.Status.DIRTY);
        return;
      } catch (StunException e) {
        turnCredentialsCache.remove(serialNumber);
      }
    } else {
      AxisLog.d("The cached turn credentials are either too old or doesn't exists. Download new ones!");
    }

    // Without the helper, a blob is fetched first, and getBlobListener then requests the
    // credentials.
    if (RemoteAccessManager.getSHA512WithRSAHelper() == null) {
      AxisLog.d("SHA512WithRSAHelper is null, fetching blob again.");
      fetchBlobAsync();
    } else {
      // A StunException thrown from here reaches the caller of connectToAsync.
      getTurnCredentialsAsync(serialNumber);
    }
  }

  public InputStream getInputStream() {
    // Only valid after a channel has been set, that is, after onDataChannelConnected was
    // delivered.
    return dataChannel.getDataInputStream();
  }

  public OutputStream getOutputStream() {
    return dataChannel.getDataOutputStream();
  }

  /**
   * Closes the connection. Has to be called when the data channel is no longer needed.
   *
   * @param status the status of the data channel.
   */
  public void close(DataChannel.Status status) {
    if (dataChannel == null) {
      AxisLog.w("dataChannel==null");
      return;
    }
    AxisLog.v("RemoteAccessClient close" + dataChannel.getFormattedId());

    // OK returns the channel to the pool for reuse by connectToAsync, DIRTY hands it to a
    // CleanThread together with this client, and BROKEN closes it for good.
    switch (status) {
      case OK:

        try {
          // Flush pending data before the data channel is put back in the pool.
         dataChannel.getDataOutputStream().flush();
        } catch (IOException e) {
          // A failed flush is only printed; the channel is still put back in the pool.
          e.printStackTrace();
        }

        AxisLog.v("RemoteAccessClient close - put channel with id " + dataChannel.getId() + " back in pool. " + dataChannel.getFormattedId());
        ConnectionPool.getInstance().put(serialNumber, dataChannel, true);
        break;
      case DIRTY:
        AxisLog.d("RemoteAccessClient close - Dirty channel with id " + dataChannel.getId() + " Cleaning it. " + dataChannel.getFormattedId());
        new CleanThread(dataChannel, this).start();
        break;
      case BROKEN:
        AxisLog.d("RemoteAccessClient close - Broken channel with id " + dataChannel.getId() + " Closing it. " + dataChannel.getFormattedId());
        dataChannel.close();
        break;
    }
  }

  /**
   * The factory builds the channel using the cancellation token. If the token was cancelled by the
   * time it returns, the channel is closed as DIRTY and the listener is not notified.
   */
  private void setupDataChannel(TurnCredentials turnCredentials) throws StunException,
                                                                                CancelException {
    dataChannel = DataChannelFactory.setupDataChannel(turnCredentials, cancellationToken, serialNumber);

    if (cancellationToken.isCancelled()) {
      close(DataChannel.Status.DIRTY);
      return;
    }
    iceConnectionListener.onDataChannelConnected(dataChannel);
  }

  private void getTurnCredentialsAsync(String serialNumber) throws StunException {
    try {
      AccWsClient accWs = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
      // This client is passed as both the success listener and the error listener, so the results
      // arrive in onGetCredentialsDone or onGetCredentialsFailed.
      accWs.getTurnCredentialsAsync(this, this, serialNumber, cancellationToken);
    } catch (JSONException e) {
      AxisLog.exception(e);
      // A JSON failure is reported to the listener and also rethrown as StunException to the
      // caller.
      onError();
      throw new StunException("Error when getting turn credentials!");
    }
  }

  /**
   * If there is a blob provider, use that one to fetch blob. Otherwise fetch it from the axis access cloud (accws).
   */
  private void fetchBlobAsync() {
    if (RemoteAccessManager.getBlobProvider() != null) {
      fetchBlobViaBlobProviderAsync();
    } else {
      fetchAccBlobAsync();
    }
  }

  /**
   * Fetch the blob via the blob provider.
   */
  private void fetchBlobViaBlobProviderAsync() {
    RemoteAccessManager.getBlobProvider().fetchBlobAsync(getBlobListener, this);
  }

  /**
   * Fetches the blob from the access cloud(accws).
   */
  private void fetchAccBlobAsync() {
    // Once the site resource URLs are known, the blob is requested from accws, and the result goes
    // through JsonBlobHandler to getBlobListener.
    SiteResourcesUrlListener siteResourcesUrlListener = new SiteResourcesUrlListener() {
      @Override
      public void onSiteResourcesUrlsDone() {
        AccWsClient accWsClient = new AccWsClient(RemoteAccessManager.getOauthHeaderHelper());
        JsonBlobHandler jsonBlobHandler = new JsonBlobHandler(getBlobListener);
        accWsClient.getBlobAsync(jsonBlobHandler, RemoteAccessClient.this, cancellationToken);
      }

      @Override
      public void onError() {
        // Each error retries the lookup, presumably on the next host; only when no hosts are left
        // is the error passed on.
        if (siteResourcesUrlHelper.getNbrOfHostsLeft() > 0) {
          siteResourcesUrlHelper.getSiteResourcesUrlAsync();
        } else {
          RemoteAccessClient.this.onError();
        }
      }
    };

    // Kept in a field so the anonymous listener's onError can retry through it; the same listener
    // serves as both the result and the error callback.
    siteResourcesUrlHelper = new SiteResourcesUrlHelper(siteResourcesUrlListener, siteResourcesUrlListener, cancellationToken);
    siteResourcesUrlHelper.getSiteResourcesUrlAsync();
  }

  /**
   * Checks if active P2P connection along with having multiple unstable consecutive connection attempts.
   *
   * @param dataChannel - The data channel to be checked.
   * @return if the P2P connection is unstable.
   */
  private boolean isP2pDataChannelUnstable(DataChannel dataChannel) {
    if (dataChannel.getConnectionType() == DataChannel.ConnectionType.P2P) {
      return PeerToPeerUnstableHelper.isUnstable(serialNumber);
    }
    return false;
  }
}
