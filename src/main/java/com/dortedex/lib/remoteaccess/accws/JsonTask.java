/*
 * Runs one GET request off the main thread and passes the body, parsed as a JSON object, to a
 * response handler, or calls an error listener instead. onPreExecute registers a listener on the
 * shared cancellation token. doInBackground can first check that the host resolves, then sends the
 * signed request and sorts the result by status. onPostExecute removes the listener and delivers
 * the outcome, reading the errorOccurred flag and the response field that the worker thread set.
 * Cancelling the token cancels this task and passes the current request to an AbortHttpTask on the
 * thread pool.
 */
package com.dortedex.lib.remoteaccess.accws;

import android.os.AsyncTask;

import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper;
import com.dortedex.lib.remoteaccess.accws.interfaces.ResponseHandler;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import static com.dortedex.lib.log.AxisLog.d;
import static com.dortedex.lib.log.AxisLog.exception;
import static com.dortedex.lib.log.AxisLog.exceptionWithStackTrace;
import static com.dortedex.lib.log.AxisLog.v;

public class JsonTask extends AsyncTask<String, Void, String> {
    private static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String OAUTH_AUTHORIZATION_HEADER_KEY = "Authorization";
    private OauthHeaderHelper oauthHelper;
    private String host;
    private String httpMethod;
    private boolean errorOccurred;
    /**
     * Starts as a generic error text, so a failure before any body is read (host not resolved, an
     * exception) still leaves a message for onPostExecute to log.
     */
    private String response = "GENERIC_ERROR";
    private boolean preResolveHost;
    private int timeout;
    private TaskCancellation cancellationToken;
    private HttpGet httpGet;
    private ResponseHandler<JSONObject> responseHandler;
    /**
     * Runs when the token is cancelled: marks this task cancelled and hands the current httpGet,
     * which stays null until executeHttpRequest builds it, to an AbortHttpTask on the thread pool.
     */
    private TaskCancellation.OnCancelListener cancelListener = new TaskCancellation.OnCancelListener() {
        @Override
        public void onCancel() {
            v("onCancel()");
            JsonTask.this.cancel(true);
            new AbortHttpTask(httpGet)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    private ErrorListener errorListener;

    public JsonTask(ResponseHandler<JSONObject> responseHandler, ErrorListener errorListener, OauthHeaderHelper oauthHelper, String httpMethod, String accWsHost, int timeoutMilliSeconds, boolean preResolveHost, TaskCancellation cancellationToken) {
        this.responseHandler = responseHandler;
        this.errorListener = errorListener;
        this.oauthHelper = oauthHelper;
        this.httpMethod = httpMethod;
        this.host = accWsHost;
        this.timeout = timeoutMilliSeconds;
        this.preResolveHost = preResolveHost;
        this.cancellationToken = cancellationToken;
    }

    /**
     * Uses a 45000 ms timeout and skips the host pre-resolution check.
     */
    public JsonTask(ResponseHandler<JSONObject> responseHandler, ErrorListener errorListener, OauthHeaderHelper oauthHelper, String httpMethod, String accWsHost, TaskCancellation cancellationToken) {
        this(responseHandler, errorListener, oauthHelper, httpMethod, accWsHost, 45000, false, cancellationToken);
    }

    @Override
    protected void onPreExecute() {
        // Registered before the background work starts, so a cancel during the request reaches
        // cancelListener; onPostExecute removes it again.
        cancellationToken.addListener(cancelListener);
    }

    @Override
    protected String doInBackground(String... args) {
        String path = args[0];

        HttpParams httpParams = new BasicHttpParams();
        // The same timeout bounds connecting, each socket read and, in canResolveHost, the lookup
        // wait, so one call can take several times this value.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            // When preResolveHost is set and the host does not resolve in time, no request is sent
            // and control falls through to the error path with the default response text.
            if (!preResolveHost || canResolveHost(host, timeout)) {
                HttpResponse response;
                StatusLine statusLine;
                String accWsRequestUrl = createUrlWithHostAndPath(path);
                response = executeHttpRequest(accWsRequestUrl, httpclient);
                statusLine = response.getStatusLine();
                // The body is read for every status so that failing bodies can be logged below.
                this.response = EntityUtils.toString(response.getEntity(), "UTF-8");
                // A 200 that arrives after the token was cancelled takes the else branch, throws
                // as an unknown status, and then ends on the cancelled path.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK && !cancellationToken.isCancelled()) {
                    return this.response;
                } else {
                    d(this.response);
                    if (statusLine.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                        this.response = "Internal Server Error 500";
                        d("Internal server error for url:" + accWsRequestUrl);
                    } else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                        d("Connection to " + accWsRequestUrl + " was unauthorized.");
                        this.response = "Unauthorized 401";
                    } else {
                        // Any other status becomes an exception carrying the reason phrase; the
                        // catch only logs it, and the response field keeps the body.
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }
        // Every path except an uncancelled 200 reaches this point: a cancelled task returns null,
        // otherwise errorOccurred is set and the current response text is returned for logging.
        if (isCancelled()) {
            d("cancelled");
        } else {
            errorOccurred = true;
            return this.response;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        cancellationToken.removeListener(cancelListener);
        // On success the body must parse as a JSON object; a parse failure or an exception thrown
        // by the handler also ends in errorListener.
        if (!errorOccurred) {
            try {
                responseHandler.handleResponse(new JSONObject(response));
            } catch (Exception e) {
                exceptionWithStackTrace(e);
                errorListener.onError();
            }
        } else {
            d("Error occurred:" + response);
            errorListener.onError();
        }
    }

    @Override
    protected void onCancelled() {
        v("onCancelled()");
    }

    private HttpResponse executeHttpRequest(String requestUrl, HttpClient httpclient) throws Exception {
        // The Authorization value is computed from the full URL and the configured method name,
        // while the request sent is always a GET.
        String authorization = oauthHelper.generateAuthorization(requestUrl, httpMethod);
        // Kept in a field so cancelListener can reach the request being executed.
        httpGet = new HttpGet(requestUrl);
        httpGet.setHeader(OAUTH_AUTHORIZATION_HEADER_KEY, authorization);
        httpGet.setHeader(CONTENT_TYPE_HEADER_KEY, JSON_CONTENT_TYPE);
        return httpclient.execute(httpGet);
    }

    private String createUrlWithHostAndPath(String path) {
        // No separator is added, so host and path must together supply exactly one slash between
        // them.
        return host + path;
    }

    /**
     * Looks up a host name on its own thread so the caller can stop waiting after a timeout;
     * inetAddress stays null if the lookup fails or has not finished.
     */
    private static class HostResolver implements Runnable {
        private volatile InetAddress inetAddress;
        private String hostname;

        public HostResolver(String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void run() {
            try {
                set(InetAddress.getByName(hostname));
            } catch (UnknownHostException e) {
            }
        }

        public synchronized InetAddress get() {
            return inetAddress;
        }

        public synchronized void set(InetAddress inetAddress) {
            this.inetAddress = inetAddress;
        }
    }

    private static boolean canResolveHost(String host, int timeout) {
        try {
            URI uri = new URI(host);
            HostResolver hostResolver = new HostResolver(uri.getHost());
            Thread thread = new Thread(hostResolver);
            thread.start();
            thread.join(timeout);
            return hostResolver.get() != null;
        } catch (Exception ignored) {
        }
        return false;
    }

}
