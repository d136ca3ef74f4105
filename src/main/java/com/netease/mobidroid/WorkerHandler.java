package com.netease.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Does the network part of an upload on the worker thread: message 0 carries a KeyValuePair of
 * the JSON text (key) and the collector URL (value). The outcome goes back to the session handler
 * as MSG_CLEAR_UPLOADED when the collector answers 200, else MSG_RESET_UPLOADING.
 */
class WorkerHandler extends Handler {
    public static final String TAG = WorkerHandler.class.getSimpleName();

    private final SessionHandler sessionHandler;

    public WorkerHandler(SessionHandler sessionHandler, Looper looper) {
        super(looper);
        this.sessionHandler = sessionHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message 0 is an upload. Any other what is dropped, and the session handler gets no
        // answer for it.
        if (msg.what != 0) {
            return;
        }
        KeyValuePair kv = (KeyValuePair) msg.obj;
        boolean sent = post((String) kv.key, (String) kv.value);
        // Each upload gets exactly one answer, so the session handler always leaves its uploading
        // state, whichever way it went.
        sessionHandler.sendEmptyMessage(sent ? SessionHandler.MSG_CLEAR_UPLOADED : SessionHandler.MSG_RESET_UPLOADING);
    }

    private boolean post(String jsonStr, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Both timeouts bound how long this looper waits. Uploads queued behind this one are
            // handled only after it returns.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(jsonStr.getBytes("UTF-8"));
            os.close();
            int resCode = conn.getResponseCode();
            Log.i(TAG, "Upload answered " + resCode);
            // Any other status, 201 and redirects included, counts as a failed upload.
            return resCode == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.w(TAG, "Upload failed: " + e);
            return false;
        } finally {
            // conn is still null when new URL or openConnection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
