/*
 * Launch test: the WebView loads the page_url string, and one request through the bridge reaches
 * the mock server at /hi and returns its body to the page as a success reply.
 */
package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PageTest {
    @Test
    public void launchesAndAnswersThePage() throws Exception {
        assertEquals(activity.getString(com.fule1413.h5.R.string.page_url), shadowOf(webView).getLastLoadedUrl());
        server.enqueue(new MockResponse().setBody("hello"));
        call("request", "{\"url\":\"" + url("/hi") + "\"}");
        assertEquals("cb({\"a\":1,\"b\":\"hello\"})", awaitResult());
        assertEquals("/hi", server.takeRequest().getPath());
    }
}
