/*
 * Performs one HTTP request in doInBackground, choosing the request form by the type of the third
 * argument, and returns the reply text or null. The input stream is closed in every case.
 */
package com.game.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs one request off the UI thread (callers execute it on YTAppService.threadPool) and gives the
 * reply text, or null on failure, to onPostExecute. Arguments:
 * (Context, url, List params) form post; (Context, url, List params, String filePath) multipart;
 * (Context, url, String body, encode, gzip, decodeReply, gunzipReply) encoded channel.
 */
public class NetAsyncTask extends AsyncTask<Object, Void, Object> {

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... params) {
        InputStream in = null;
        try {
            DataFetcher fetcher = DataFetcher.getInstance((Context) params[0]);
            String url = (String) params[1];
            // A String third argument selects the encoded channel. params[3] and params[4] go to
            // postStream with the body, and params[5] and params[6] go to readStreamDecoded for
            // the reply.
            if (params[2] instanceof String) {
                in = fetcher.postStream(url, (String) params[2], (Boolean) params[3], (Boolean) params[4]);
                return in == null ? null : CodecUtil.readStreamDecoded(in, (Boolean) params[5], (Boolean) params[6]);
            }
            // Otherwise params[2] is the form list. A fourth argument, when present, is the file
            // path for a multipart upload; without one, filePath is null and the request is a
            // plain form post.
            String filePath = params.length > 3 ? (String) params[3] : null;
            in = fetcher.postFormStream(url, (List<NameValuePair>) params[2], filePath);
            return in == null ? null : CodecUtil.readStream(in);
        } catch (Exception e) {
            // Any failure, including an argument of the wrong type failing its cast, ends as a
            // null result.
            Log.e("catch", "err: ", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("catch", "err: ", e);
                }
            }
        }
    }
}
