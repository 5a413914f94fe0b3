/*
 * Checks the H5 request and upload calls end to end against a local mock server: each call goes
 * through the bridge, and the test reads the JavaScript sent back to the callback named cb. The
 * replies seen here are cb({"a":1,"b":body}) on success, {"a":2,"b":error} on failure and
 * {"a":0,"b":sent,"c":total} for upload progress. Loading popups are counted in the window
 * manager, and uploads pick their file through the picker started under 5173.
 */
package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.OutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpUploadTest extends PageTest {
    /**
     * Counts the PopupWindow decor views attached to the activity's window manager, which is how
     * the loading spinner shows up.
     */
    private int popups() {
        int count = 0;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view.getClass().getSimpleName().equals("PopupDecorView")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void requestShowsLoadingUntilItsReplyAndChecksTheUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        call("request", "{\"url\":\"" + url("/a") + "\"}");
        // The spinner is up while the request is pending and is gone once the reply is delivered.
        assertEquals(1, popups());
        assertEquals("cb({\"a\":1,\"b\":\"ok\"})", awaitResult());
        assertEquals(0, popups());

        server.enqueue(new MockResponse().setBody("ok"));
        // indicator false turns the spinner off.
        call("request", "{\"url\":\"" + url("/a") + "\",\"indicator\":false}");
        assertEquals(0, popups());
        awaitResult();

        call("request", "{\"url\":\"ftp://127.0.0.1/a\"}");
        // org.json escapes each slash as \/, hence the doubled backslashes in the expected text; a
        // non-http scheme and a missing url give the same error.
        assertEquals("cb({\"a\":2,\"b\":\"url should start with http:\\/\\/ or https:\\/\\/\"})", awaitResult());
        call("request", "{}");
        assertEquals("cb({\"a\":2,\"b\":\"url should start with http:\\/\\/ or https:\\/\\/\"})", awaitResult());
    }

    @Test
    public void methodsSendParamsAndHeaders() throws Exception {
        // One reply is queued for each of the three requests below, since each call takes one.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        String rest = "\"params\":{\"k\":\"v w\"},\"headers\":{\"X-T\":\"t\"}}";
        call("request", "{\"url\":\"" + url("/a") + "\"," + rest);
        awaitResult();
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        // For GET the params go into the query string, with the space encoded as %20.
        assertEquals("/a?k=v%20w", get.getPath());
        assertEquals("t", get.getHeader("X-T"));

        call("request", "{\"url\":\"" + url("/a") + "\",\"method\":\"POST\"," + rest);
        awaitResult();
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("/a", post.getPath());
        // For POST the same params go into a form body, and the path carries no query.
        assertEquals("k=v%20w", post.getBody().readUtf8());
        assertEquals("t", post.getHeader("X-T"));

        call("request", "{\"url\":\"" + url("/a") + "\",\"method\":\"PATCH\"," + rest);
        awaitResult();
        // An unsupported method such as PATCH is sent as GET.
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void streamComesBackAsBase64AndFailuresAsErrors() throws Exception {
        byte[] bytes = {0, 1, (byte) 0xff, 'x'};
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
        call("request", "{\"url\":\"" + url("/a") + "\",\"dataType\":\"stream\"}");
        String js = awaitResult();
        // Cuts off the leading "cb(" and the trailing ")" to get the JSON, then drops line breaks
        // so that wrapped and unwrapped Base64 compare equal.
        String body = new JSONObject(js.substring(3, js.length() - 1)).getString("b").replace("\n", "");
        // Bytes that are not valid text, such as 0xff, survive because stream data comes back
        // Base64-encoded.
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), body);

        String closed = url("/a");
        // With the server closed the connection fails, and the error text reaches the page.
        server.shutdown();
        call("request", "{\"url\":\"" + closed + "\"}");
        assertTrue(awaitResult().startsWith("cb({\"a\":2,\"b\":\"Failed to connect"));
    }

    /** Puts a file with the content into MediaStore and starts an upload that picks it. */
    private Uri uploadPicked(String options, String content) throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.txt");
        // Inserted into MediaStore so that the picker result is a content URI with the display
        // name a.txt, the name the multipart part carries.
        Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(content.getBytes("UTF-8"));
        }
        call("upload", options);
        // Lets the bridge's UI-thread work run, so the picker start is recorded before it is
        // answered.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(started(5173).intent, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    @Test
    public void uploadSendsTheChosenFileWithProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("stored"));
        uploadPicked("{\"url\":\"" + url("/up") + "\",\"menuItems\":1,\"params\":{\"k\":\"v\"},\"headers\":{\"X-T\":\"t\"}}", "hello file");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Progress is shown as a percentage out of 100.
        assertEquals(100, dialog.getMax());
        assertEquals(activity.getString(com.fule1413.h5.R.string.uploading), shadowOf(dialog).getTitle());

        // at 100 the dialog gives way to the loading popup until the reply
        runUntil(() -> !dialog.isShowing());
        assertEquals(100, dialog.getProgress());
        assertEquals(1, popups());
        assertEquals("cb({\"a\":1,\"b\":\"stored\"})", awaitResult());
        RecordedRequest up = server.takeRequest();
        assertEquals("POST", up.getMethod());
        assertEquals("t", up.getHeader("X-T"));
        String body = up.getBody().readUtf8();
        // Each param becomes its own part with a Content-Length header; the file part is named
        // file by default and carries the picked display name.
        assertTrue(body.contains("name=\"k\"\r\nContent-Length: 1\r\n\r\nv\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"a.txt\""));
        assertTrue(body.contains("\r\n\r\nhello file\r\n"));
        String total = String.valueOf(up.getBodySize());
        // The last progress message, just before the reply, has sent and total both equal to the
        // full body size.
        assertEquals("cb({\"a\":0,\"b\":" + total + ",\"c\":" + total + "})", messages.get(messages.size() - 2));
        assertEquals(0, popups());
    }

    @Test
    public void uploadKeepsPutAndTheFieldName() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        // PUT is kept rather than replaced by POST, and name renames the file field.
        uploadPicked("{\"url\":\"" + url("/up") + "\",\"method\":\"PUT\",\"name\":\"doc\",\"indicator\":false}", "x");
        awaitResult();
        RecordedRequest up = server.takeRequest();
        assertEquals("PUT", up.getMethod());
        assertTrue(up.getBody().readUtf8().contains("name=\"doc\"; filename=\"a.txt\""));
    }

    @Test
    public void uploadCanBeCanceled() throws Exception {
        // The server never answers, so the upload stays in flight until it is canceled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        uploadPicked("{\"url\":\"" + url("/up") + "\",\"menuItems\":1}", "x");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel reports the error "canceled" and closes both the dialog and any popup.
        assertEquals("cb({\"a\":2,\"b\":\"canceled\"})", awaitResult());
        assertFalse(dialog.isShowing());
        assertEquals(0, popups());
    }

    @Test
    public void uploadWithoutAReadableFileFails() throws Exception {
        call("upload", "{\"url\":\"" + url("/up") + "\",\"menuItems\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Denied storage access leaves nothing to send.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("cb({\"a\":2,\"b\":\"no file to upload\"})", awaitResult());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        call("upload", "{\"url\":\"" + url("/up") + "\",\"menuItems\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        // A URI that no provider can open fails at reading, before any request is made.
        shadowOf(activity).receiveResult(started(5173).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals("cb({\"a\":2,\"b\":\"failed to read file\"})", awaitResult());
        // Waits 100 ms to confirm that no request reached the server.
        assertNull(server.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS));
    }
}
