/*
 * Runs one HTTP request for a JavaScript caller from a JSON options object and reports back
 * through JsCallback as JSON whose "a" field is 0 for progress, 1 for a result and 2 for an error.
 * execute makes an instance and start checks the url. For an upload, start opens FileChooser with
 * options.menuItems as the source flags and itself as callback; otherwise it calls
 * onFilesSelected(null) directly. onFilesSelected picks the method, adds params, headers and the
 * first chosen file, shows a progress dialog or loading popup, and sends the request; its
 * completion handler closes the indicators and reports.
 */
package com.lt.app.bridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.PopupWindow;

import com.fule1413.h5.R;
import com.lt.app.FileUtils;
import com.lt.app.LoadingPopup;
import com.lt.plugin.ActivityBase;

import f.c.a.b;
import f.c.a.f_2;
import f.f.a.e_2;
import f.h.a.h0.q;
import f.h.b.i0.c;
import f.h.b.n;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

public class HttpUpload implements FileChooser.ChooserCallback {
    private final ActivityBase host;
    /**
     * True sends the first chosen file; false sends a plain request with no file.
     */
    private final boolean isUpload;
    private final JSONObject options;
    private final e_2 callback;

    private String url;
    /**
     * Kept so the progress dialog's cancel button can cancel the running request.
     */
    private q request = null;
    /**
     * progressDialog serves uploads and loadingPopup other requests, or uploads past 100%; each is
     * nulled once dismissed so no handler dismisses it twice.
     */
    private f_2 progressDialog = null;
    private PopupWindow loadingPopup = null;

    private HttpUpload(ActivityBase host, boolean isUpload, JSONObject options, e_2 callback) {
        this.host = host;
        this.isUpload = isUpload;
        this.options = options;
        this.callback = callback;
    }

    /**
     * Sends {"a":1,"b":result}. The last argument of JsCallback.send is false here and for errors,
     * and true only for progress messages.
     */
    private void sendResult(String result) {
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("a", 1);
            resultObj.put("b", result);
            JsCallback.send(host, 0, resultObj.toString(), callback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void start() {
        url = options.optString("url");
        // Only http and https urls pass; an empty url or another scheme reports an error and
        // nothing is sent.
        if (TextUtils.isEmpty(url) || (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url))) {
            sendError("url should start with http:// or https://");
            return;
        }
        if (isUpload) {
            int menuItems = options.optInt("menuItems");
            // A cancelled or empty choice comes back as null and becomes the "no file to upload"
            // error.
            FileChooser.open(host, menuItems, null,null, this);
        } else {
            onFilesSelected(null);
        }
    }

    @Override
    public void onFilesSelected(Uri[] uris) {
        if (isUpload && (uris == null || uris.length == 0)) {
            sendError("no file to upload");
            return;
        }
        String method = options.optString("method");
        JSONObject headers = options.optJSONObject("headers");
        JSONObject params = options.optJSONObject("params");
        boolean showLoading = options.optBoolean("indicator", true);
        // Uploads keep PUT and otherwise use POST. Other requests keep POST, PUT or DELETE, and
        // anything else, including an empty method, becomes GET.
        if (isUpload) {
            if (!TextUtils.equals(method, "PUT")) {
                method = "POST";
            }
        } else {
            if (!TextUtils.equals(method, "POST") && !TextUtils.equals(method, "PUT") && !TextUtils.equals(method, "DELETE")) {
                method = "GET";
            }
        }
        c requestBuilder = n.ʽ(host).ʿ(method, url);
        // Each param goes through a different builder call for GET, for uploads and for other
        // requests, and every value is read with optString.
        if (params != null && params.length() > 0) {
            Iterator<String> keys = params.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                if (TextUtils.equals(method, "GET")) {
                    requestBuilder.ʼ(key, params.optString(key));
                } else if (isUpload) {
                    requestBuilder.ʾ(key, params.optString(key));
                } else {
                    requestBuilder.ʻ(key, params.optString(key));
                }
            }
        }
        if (headers != null && headers.length() > 0) {
            Iterator<String> keys = headers.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                requestBuilder.ʽ(key, headers.optString(key));
            }
        }
        if (isUpload) {
            String name = options.optString("name");
            if (TextUtils.isEmpty(name)) {
                name = "file";
            }
            // Only the first selected Uri is uploaded. A Uri that FileUtils cannot turn into a
            // File ends with an error before any indicator is shown or request sent.
            File file = FileUtils.uriToFile(host, uris[0]);
            if (file == null) {
                sendError("failed to read file");
                return;
            } else {
                requestBuilder.ʻ(name, file);
            }
            requestBuilder.ʼ(new f.h.b.a0() {
                @Override
                public void ʻ(long done, long total) {
                    reportProgress(done, total);
                }
            });
        }
        // The indicator option defaults to true when absent.
        if (showLoading) {
            if (isUpload) {
                f_2.e_2 builder = new f_2.e_2(host);
                builder.ʻ(R.string.uploading);
                builder.ʻ(false, 100, true);
                builder.ʻ(false);
                builder.ʼ(R.string.cancel);
                builder.ʻ(new f_2.n() {
                    @Override
                    public void ʻ(f_2 dialog, b which) {
                        // A cancelled request that ends with CancellationException is reported as
                        // "canceled" by the handlers below.
                        if (request != null) {
                            request.cancel();
                        }
                    }
                });
                progressDialog = builder.ʽ();
            } else {
                View content = host.findViewById(R.id.content);
                if (content != null) {
                    loadingPopup = LoadingPopup.show(content);
                }
            }
        }
        // With dataType "stream" the body is read as a stream and sent Base64-encoded; any other
        // value sends the response as a string.
        if ("stream".equals(options.optString("dataType"))) {
            request = requestBuilder.ʼ();
            request.ʻ((e, result) -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
                if (e != null) {
                    sendError(e instanceof CancellationException ? "canceled" : e.getMessage());
                    e.printStackTrace();
                } else {
                    String data = null;
                    // A null result sends a result message with no data.
                    if (result != null) {
                        InputStream stream = (InputStream) result;
                        data = readStreamBase64(stream);
                        try {
                            stream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // A body that failed partway is an error, not an empty result.
                        if (data == null) {
                            sendError("failed to read response");
                            return;
                        }
                    }
                    sendResult(data);
                }
            });
        } else {
            request = requestBuilder.ʻ();
            request.ʻ((e, result) -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
                if (e != null) {
                    sendError(e instanceof CancellationException ? "canceled" : e.getMessage());
                    e.printStackTrace();
                } else {
                    sendResult((String) result);
                }
            });
        }
    }

    /**
     * Reads the whole stream into memory and encodes it with Base64.DEFAULT, which breaks the
     * output into lines; an IOException returns null.
     */
    private String readStreamBase64(InputStream stream) {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 4];
            int len;
            while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
                bout.write(buffer, 0, len);
            }
            return Base64.encodeToString(bout.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Dialog work is posted to the UI thread, while the progress message to JavaScript is sent
     * right away from the calling thread.
     */
    private void reportProgress(final long done, final long total) {
        if (progressDialog != null) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // the dialog may already be closed by the time this runs
                    if (progressDialog == null) {
                        return;
                    }
                    int p;
                    // For example, 512 of 2048 bytes gives 25. A total of 0 counts as 100, which
                    // also closes the dialog.
                    if (total > 0) {
                        p = (int) (done * 100d / total);
                    } else {
                        p = 100;
                    }
                    progressDialog.ʼ(p);
                    // At 100 the progress dialog gives way to the loading popup, which stays until
                    // the completion handler dismisses it.
                    if (p == 100) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        View content = host.findViewById(R.id.content);
                        if (content != null) {
                            loadingPopup = LoadingPopup.show(content);
                        }
                    }
                }
            });
        }
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("a", 0);
            resultObj.put("b", done);
            resultObj.put("c", total);
            JsCallback.send(host, 0, resultObj.toString(), callback, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"a":2,"b":message}; message may be null when an exception has none.
     */
    private void sendError(String message) {
        try {
            JSONObject resultObj = new JSONObject();
            resultObj.put("a", 2);
            resultObj.put("b", message);
            JsCallback.send(host, 0, resultObj.toString(), callback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new instance, so separate requests share no state.
     */
    public static void execute(ActivityBase host, boolean isUpload, JSONObject options, e_2 callback) {
        new HttpUpload(host, isUpload, options, callback).start();
    }
}
