/*
 * Drives the page's file input through the WebChromeClient that the activity installed, and checks
 * what each choice hands back to the page. Each test sets the input's accept types, answers the
 * menu, the permission prompt or the started activity under Robolectric, and reads the URIs the
 * page received. The request codes seen here are 5173 for picking, 5174 for the photo camera and
 * 5176 for video recording. Results are wrapped in an outer array, so a callback that was never
 * made (result is null) differs from one made with null (result[0] is null).
 */
package com.lt.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import com.fule1413.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileChooserTest extends PageTest {
    private Uri[][] result;
    private final Uri picked = Uri.parse("content://files/1");

    /** The page's file input with these accept types; the chosen URIs land in result[0]. */
    private void choose(String... acceptTypes) {
        // Reset on each call, so an assertion never sees a previous input's answer.
        result = null;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return acceptTypes; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            // The platform-style intent that reaches FileChooser along with the accept types.
            @Override public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            }
        };
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> result = new Uri[][]{uris}, params);
        // Lets posted UI work finish before the test looks at dialogs or started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog menu() {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test when the latest dialog is no longer showing.
        assertTrue(menu.isShowing());
        return menu;
    }

    private void chooseRow(int row) {
        shadowOf(menu()).clickOnItem(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFileReachesThePage() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An accept type of no listed kind sets only bit 1, so no menu appears and the picker
        // starts directly.
        choose("application/pdf");
        answer(started(5173), Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, result[0]);
    }

    @Test
    public void menuRowsFollowTheAcceptTypesAndCancelReportsNull() {
        choose("image/*", "audio/*", "video/mp4");
        CharSequence[] rows = shadowOf(menu()).getItems();
        assertArrayEquals(new String[]{"拍照", "录像", "录音", "选择文件"},
                new String[]{rows[0].toString(), rows[1].toString(), rows[2].toString(), rows[3].toString()});
        menu().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel answers the page with null rather than leaving the input waiting.
        assertNull(result[0]);

        // the closed menu lets the next input open
        choose("image/*");
        chooseRow(1);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pickingReturnsSeveralFilesAndReportsDenialAndFailure() {
        choose("*/*");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Denying storage access answers the page with null and shows the perm_no_rw text.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(result[0]);
        assertEquals(activity.getString(R.string.perm_no_rw), ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose("*/*");
        Uri second = Uri.parse("content://files/2");
        Intent data = new Intent();
        // Several chosen files arrive as ClipData items and reach the page in item order.
        data.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(picked)));
        data.getClipData().addItem(new ClipData.Item(second));
        answer(started(5173), Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[]{picked, second}, result[0]);

        choose("*/*");
        answer(started(5173), Activity.RESULT_CANCELED, null);
        assertNull(result[0]);
        // the listener was cleared: a later result does not reach the page again
        result = null;
        Intent other = new Intent(Intent.ACTION_VIEW);
        activity.startActivityForResult(other, 5173);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(result);

        // Makes Robolectric fail any start that no activity can handle, as on a device without a
        // picker; the start failure is what the last part checks.
        shadowOf(activity.getApplication()).checkActivities(true);
        choose("*/*");
        assertNull(result[0]);
        assertEquals(activity.getString(R.string.file_choose_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Writes a JPEG of the size with the EXIF orientation into the URI, returns its bytes. */
    private byte[] photo(Uri uri, int width, int height, int orientation) throws Exception {
        // A real JPEG is written, so the chooser's decoding and its EXIF reading work on real
        // data.
        File file = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        byte[] bytes = Files.readAllBytes(file.toPath());
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        return bytes;
    }

    private BitmapFactory.Options size(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the width and height, without decoding pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    @Test
    public void photoIsCapturedDownscaledAndTurned() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose("image/*");
        chooseRow(0);
        ShadowActivity.IntentForResult camera = started(5174);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        // A 2600×100 photo tagged to turn 90 degrees.
        photo(output, 2600, 100, ExifInterface.ORIENTATION_ROTATE_90);
        answer(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, result[0]);
        BitmapFactory.Options turned = size(output);
        // 2600×100 halved is 1300×50, and the 90-degree turn swaps the sides to 50 wide and 1300
        // high.
        assertEquals(50, turned.outWidth);
        assertEquals(1300, turned.outHeight);

        choose("image/*");
        chooseRow(0);
        camera = started(5174);
        output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] small = photo(output, 2000, 100, ExifInterface.ORIENTATION_ROTATE_90);
        answer(camera, Activity.RESULT_OK, null);
        // A photo 2000 pixels wide with the same tag comes back byte for byte as written, so it is
        // neither scaled nor turned.
        try (InputStream in = activity.getContentResolver().openInputStream(output)) {
            assertArrayEquals(small, in.readAllBytes());
        }

        // without a camera app the page gets null and the entry made for the photo is removed
        shadowOf(activity.getApplication()).checkActivities(true);
        choose("image/*");
        chooseRow(0);
        assertNull(result[0]);
        assertEquals(activity.getString(R.string.file_choose_fail), ShadowToast.getTextOfLatestToast());
        // Only the one entry made for the photo is deleted.
        assertEquals(1, shadowOf(activity.getContentResolver()).getDeletedUris().size());
    }

    @Test
    public void videoIsRecorded() {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose("video/*");
        chooseRow(0);
        ShadowActivity.IntentForResult recorder = started(5176);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
        // The data URI the recorder returns is what the page receives.
        answer(recorder, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, result[0]);
    }

    @Test
    public void audioNeedsThePurchasedPluginAndTheRecorder() {
        choose("audio/*");
        chooseRow(0);
        // Without the purchase the row shows only the not-purchased message, and the page callback
        // is never made.
        assertEquals("没有选购录音插件", ShadowToast.getTextOfLatestToast());
        assertNull(result);

        // Adding 87 to the purchased set lets the audio row pass its purchase check;
        // purchasedPlugins is static, so the finally removes it again and later tests do not
        // inherit the purchase.
        App.purchasedPlugins.add(87);
        try {
            choose("audio/*");
            chooseRow(0);
            assertNotNull(result);
            assertNull(result[0]);
            // Purchased but with no recorder installed, the page gets null and the plug-in-missing
            // message.
            assertEquals(activity.getString(R.string.plugin_missing), ShadowToast.getTextOfLatestToast());
        } finally {
            App.purchasedPlugins.remove(87);
        }
    }
}
