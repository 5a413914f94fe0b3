package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    private String lastScript;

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

    protected void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** The activity the chooser started last, which must have the request code. */
    protected ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    protected void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's tasks one by one until done, recording each script the page gets. */
    protected void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, messages: " + messages);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // every evaluation is a new string, so identity tells two equal messages apart
            if (js != lastScript) {
                lastScript = js;
                messages.add(js);
            }
        }
    }

    private String last() {
        return messages.get(messages.size() - 1);
    }

    /** Runs the main thread until a new final message (one that is not progress) reaches the page. */
    protected String awaitResult() throws InterruptedException {
        int before = messages.size();
        runUntil(() -> messages.size() > before && !last().startsWith("cb({\"a\":0"));
        return last();
    }
}
