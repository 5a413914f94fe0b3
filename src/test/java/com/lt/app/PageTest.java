package com.lt.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Launches MainActivity and plays the page: calls its JS interface and collects what reaches the
 * page's JS function.
 */
@Config(shadows = ShadowFileChooserParams.class)
public abstract class PageTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;
    protected MockWebServer server;
    protected final List<String> messages = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(com.fule1413.h5.R.id.web);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    protected void call(String method, String options) {
        MainActivity.Bridge bridge = (MainActivity.Bridge) shadowOf(webView).getJavascriptInterface("H5");
        if (method.equals("upload")) {
            bridge.upload(options, "cb");
        } else {
            bridge.request(options, "cb");
        }
    }

    protected String url(String path) {
        return server.url(path).toString();
    }

    /** Runs the main thread until a final message (one that is not progress) reaches the page. */
    protected String awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String js = shadowOf(webView).getLastEvaluatedJavascript();
                if (js != null && (messages.isEmpty() || !js.equals(messages.get(messages.size() - 1)))) {
                    messages.add(js);
                }
            }
            if (!messages.isEmpty() && !messages.get(messages.size() - 1).startsWith("cb({\"a\":0")) {
                return messages.get(messages.size() - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result, messages: " + messages);
    }
}
