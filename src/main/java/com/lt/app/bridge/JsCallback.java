package com.lt.app.bridge;

import android.app.Activity;
import android.os.Handler;

import f.f.a.e_2;

/**
 * Hands messages to the page's callback on the UI thread.
 */
public class JsCallback {
    /**
     * Delivers the message after delayMillis; keep is true while more messages follow.
     */
    public static void send(Activity host, int delayMillis, final String message, final e_2 callback, final boolean keep) {
        new Handler(host.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.ʻ(message, keep);
            }
        }, delayMillis);
    }
}
