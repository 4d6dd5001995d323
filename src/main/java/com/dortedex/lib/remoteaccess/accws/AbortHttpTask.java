package com.dortedex.lib.remoteaccess.accws;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Aborts an HTTP request off the caller's thread. A request that was never started (null) is left
 * alone.
 */
public class AbortHttpTask extends AsyncTask<Void, Void, Void> {

    private final HttpRequestBase request;

    public AbortHttpTask(HttpRequestBase request) {
        this.request = request;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (request != null) {
            request.abort();
        }
        return null;
    }
}
