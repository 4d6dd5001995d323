/*
 * Turns an already connected plain socket into a TLS client socket layered over it. Client keys
 * come from the key store registered on the shared certificate manager, unlocked with the blob
 * password. Server certificates are checked by the single trust manager given at construction.
 * Setup failures are logged and rethrown as StunException.
 */
package com.dortedex.lib.remoteaccess;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.ice4j.StunException;

public class SocketTlsEnabler {

    /**
     * A single random source, shared by every instance, used when each TLS context is initialized.
     */
    static private SecureRandom secureRandom = new SecureRandom();

    private TrustManager[] trustManagers;

    public SocketTlsEnabler(TrustManager trustManager) {
        this.trustManagers = new TrustManager[]{trustManager};
    }

    public Socket enableTlsOnSocket(Socket connection, TaskCancellation task) throws StunException, CancelException {
        Socket tlsSocket = null;
        // Read on each call, so a key store must already be registered on the certificate manager.
        KeyStore keyStore = RemoteAccessManager.getCertificateManager().getKeyStore();
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, CertificateManager.BLOB_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), trustManagers, secureRandom);

            // Passing true means closing the TLS socket also closes the underlying connection.
            tlsSocket = context.getSocketFactory().createSocket(connection, null, connection.getPort(), true);
            tlsSocket.setKeepAlive(true);

            // Cancellation is checked once, after the TLS socket is created. CancelException is
            // not among the caught types, so it reaches the caller unchanged.
            if (task.isCancelled()) {
                AxisLog.d("cancelled");
                throw new CancelException();
            }
        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | KeyManagementException e) {
            AxisLog.exceptionWithStackTrace(e);
            throw new StunException(e);
        }

        return tlsSocket;
    }
}
