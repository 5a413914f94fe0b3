/*
 * Shows the page in a WebView with JavaScript and DOM storage on, and links it to native code by
 * two paths. A file input goes through onShowFileChooser, which turns the accept types into flag
 * bits and passes them, with the platform intent, to FileChooser; FileChooser's answer goes
 * straight to the WebView's callback. Calls on the "H5" object parse their JSON options, then move
 * to the UI thread, where HttpUpload runs them and sends its replies to the named JavaScript
 * function.
 */
package com.lt.app;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fule1413.h5.R;
import com.lt.app.bridge.FileChooser;
import com.lt.app.bridge.HttpUpload;
import com.lt.plugin.ActivityBase;

import f.f.a.e_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the page in a WebView. The page calls HTTP requests and uploads through the "H5" object,
 * and its file inputs open FileChooser.
 */
public class MainActivity extends ActivityBase {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                String[] acceptTypes = params.getAcceptTypes();
                int flags = 1;
                for (String type : acceptTypes) {
                    if (type.startsWith("image/")) {
                        flags |= 2;
                    } else if (type.startsWith("video/")) {
                        flags |= 8;
                    } else if (type.startsWith("audio/")) {
                        flags |= 4;
                    }
                }
                FileChooser.open(MainActivity.this, flags, params.createIntent(), acceptTypes, filePathCallback::onReceiveValue);
                // Returning true tells the WebView that the callback will be answered.
                return true;
            }
        });
        webView.addJavascriptInterface(new Bridge(), "H5");
        webView.loadUrl(getString(R.string.page_url));
    }

    /**
     * The page's calls: options as JSON text, and the name of the JS function that receives the
     * messages.
     */
    class Bridge {
        @JavascriptInterface
        public void request(String options, String callback) {
            execute(false, options, callback);
        }

        @JavascriptInterface
        public void upload(String options, String callback) {
            execute(true, options, callback);
        }

        private void execute(final boolean isUpload, String options, final String callback) {
            JSONObject json;
            try {
                // Bad option text falls back to an empty object, so the call still runs and
                // reports its own error, such as the missing URL.
                json = new JSONObject(options);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            // A final copy is needed because json is reassigned in the catch, and the lambda can
            // only capture effectively final locals.
            final JSONObject parsed = json;
            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to the UI thread.
            runOnUiThread(() -> HttpUpload.execute(MainActivity.this, isUpload, parsed, new e_2(webView, callback)));
        }
    }
}
