package com.velletra.android.library;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Runs one GET on a background thread and reports the body and status code to the callback on the
 * thread that built this helper.
 */
public class WebServiceRequestHelper {

    public interface Callback {
        void onRequestFailure(int responseCode, String response);
        void onRequestSuccess(int responseCode, String response);
    }

    private Callback callback;
    private Handler handler;

    private String request;
    private String responseString;
    private int responseCode;

    public WebServiceRequestHelper(String request, Callback callback) {
        this.request = request;
        this.callback = callback;
        // The Handler binds to the constructing thread's Looper, so construct this on a thread
        // that has one; callbacks are delivered there.
        handler = new Handler();
    }

    private void notifyRequestSuccess(final int responseCode, final String responseString) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions thrown by the callback are printed rather than left to crash the
                // Looper thread.
                try {
                    callback.onRequestSuccess(responseCode, responseString);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    private void notifyRequestFailure(final int responseCode, final String responseString) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onRequestFailure(responseCode, responseString);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Each call starts a new thread, and all of them write the same response fields.
     */
    public void postRequest() {
        new RequestThread().start();
    }

    private class RequestThread extends Thread {

        @Override
        public void run() {

            HttpURLConnection conn = null;
            try {
                // create connection
                URL url = new URL(request);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // timeouts
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                // connect and get input stream
                conn.connect();
                responseCode = conn.getResponseCode();
                // HttpURLConnection throws here for error statuses, so those reach
                // onRequestFailure with the status and the exception message, not the body.
                InputStream is = conn.getInputStream();

                // create bufferstream to stream data from server
                BufferedInputStream bis = new BufferedInputStream(is);
                // 50 is only the starting capacity; the buffer grows as bytes are appended.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                bis.close();

                // Decodes with the platform default charset.
                responseString = new String(baf.toByteArray());
                notifyRequestSuccess(responseCode, responseString);

            } catch (Exception e) {
                e.printStackTrace();
                // responseCode holds the HTTP status once one was read; when none was (no
                // connection), it is 0 on the first run, or the code from an earlier request.
                notifyRequestFailure(responseCode, e.getMessage());
            } finally {
                // releases the socket, also after a failure
                if (conn != null) conn.disconnect();
            }

        }

    }

}
