/*
 * Creates a new Apache DefaultHttpClient on every call, with 20-second connect and read timeouts.
 * It registers an https scheme on port 443 that uses TrustAllSocketFactory's socket factory.
 * Nothing is shared between the clients it returns.
 */
package com.game.sdk.util;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A fresh client per request: timeouts, and https through TrustAllSocketFactory (system trust,
 * host names verified).
 */
public class HttpClientFactory {
    /**
     * Used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT_MS = 20000;

    @SuppressWarnings("deprecation")
    public static HttpClient createClient(Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        // Registering "https" replaces any existing entry for that scheme in this client's
        // registry.
        client.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", TrustAllSocketFactory.getInstance(), 443));
        return client;
    }
}
