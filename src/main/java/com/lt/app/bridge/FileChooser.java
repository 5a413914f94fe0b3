/*
 * Lets a caller get file Uris from a photo, a video, an audio recording or a picked file, and
 * hands them to a ChooserCallback, or null when the user cancels, a permission is denied or
 * something fails. open makes one instance, guarded by a static field. showSourceMenu builds the
 * source list from acceptFlags and either runs the only source or shows a menu. Each source checks
 * its permissions, then registers this object as the host's activity-result listener before it
 * starts an activity. onActivityResult matches the request code, shrinks large photos or takes
 * read grants on picked files, and reports through onFilesSelected.
 */
package com.lt.app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.fule1413.h5.R;
import com.lt.app.App;
import com.lt.app.FileUtils;
import com.lt.plugin.ActivityBase;
import com.lt.plugin.IAudioRecorder;
import com.lt.plugin.MediaPicker;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.Plugins;

import f.d.a.a;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements a.d_2 through the two ʻ overloads below and is passed to the source menu as its
 * listener; activity results come back through ActivityResultListener.
 */
public class FileChooser implements a.d_2,ActivityBase.ActivityResultListener{
    public interface ChooserCallback{
        void onFilesSelected(Uri[] uris);
    }

    private final ActivityBase host;
    private final int acceptFlags;
    private final Intent intent;
    private final String[] acceptTypes;

    private final ChooserCallback callback;

    /**
     * Holds mode codes (2 photo, 8 video, 4 audio, 1 file pick) in the same order as the menu
     * labels, so a menu index maps straight to its mode in onSourceChosen.
     */
    private final ArrayList<Integer> captureModes = new ArrayList<>(2);
    /**
     * Content Uri of the MediaStore image row that the camera writes into. launchImageCapture sets
     * it, deleteCaptureEntry clears it, and it is returned as the photo result.
     */
    private Uri captureUri = null;

    private FileChooser(ActivityBase host, int acceptFlags, Intent intent, String[] acceptTypes, ChooserCallback callback) {
        this.host = host;
        this.acceptFlags = acceptFlags;
        this.intent = intent;
        this.acceptTypes = acceptTypes;
        this.callback = callback;
    }

    /**
     * A denial reports null to the callback; a grant starts the camera.
     */
    private void requestImageCapture() {
        host.checkPermissions(new ActivityBase.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    onFilesSelected(null);
                } else {
                    launchImageCapture();
                }
            }
        }, R.string.file_choose_perm_capture_f, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void launchImageCapture() {
        // The listener is set before the activity starts so its result returns to this instance;
        // onActivityResult clears it again.
        host.setActivityResultListener(this);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addCategory(Intent.CATEGORY_DEFAULT);
        ContentValues mediaValues = new ContentValues(2);
        // The image row is inserted before the camera starts so EXTRA_OUTPUT can point the camera
        // at it; its display name is the current time in milliseconds plus ".jpg".
        mediaValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        mediaValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        captureUri = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaValues);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        try {
            host.startActivityForResult(camera, 5174);
        } catch (Exception e) {
            e.printStackTrace();
            // If no camera activity can start, the empty row is removed and the caller still gets
            // its null callback.
            deleteCaptureEntry();
            onFilesSelected(null);
            Toast.makeText(host, R.string.file_choose_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the MediaStore entry made for a capture that wrote nothing into it.
     */
    private void deleteCaptureEntry() {
        if (captureUri != null) {
            host.getContentResolver().delete(captureUri, null, null);
            captureUri = null;
        }
    }

    private void requestVideoCapture() {
        host.checkPermissions(new ActivityBase.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    onFilesSelected(null);
                } else {
                    launchVideoCapture();
                }
            }
        }, R.string.file_choose_perm_capture_v_f, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void launchVideoCapture() {
        // No output Uri is given, so the video's location comes back only as the result intent's
        // data.
        host.setActivityResultListener(this);
        Intent captureVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        host.startActivityForResult(captureVideo, 5176);
    }

    private void requestFilePick() {
        host.checkPermissions(new ActivityBase.PermissionCallback() {
            @Override
            public synchronized void onResult(boolean granted) {
                if (!granted) {
                    onFilesSelected(null);
                } else {
                    launchFileChooser();
                }
            }
        }, R.string.perm_no_rw, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void launchFileChooser() {
        host.setActivityResultListener(this);
        try {
            if (intent != null) {
                List<ResolveInfo> apps = host.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (apps == null || apps.size() == 0) {
                    intent.setType("*/*");
                }
                host.startActivityForResult(intent, 5173);
            } else {
                Intent chooser = FileUtils.createChooserIntent(this.intent, acceptTypes);
                List<ResolveInfo> apps = host.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                if (apps == null || apps.size() == 0) {
                    chooser.setType("*/*");
                }
                // When FileUtils.getMediaKind returns 1 and a MediaPicker plugin is present, that
                // plugin runs instead, with pickFlags 36 rather than 1 when the intent allows
                // multiple selection; its result arrives under request code 5175.
                if (FileUtils.getMediaKind(chooser.getType()) == 1){
                    MediaPicker mediaPicker = Plugins.getMediaPicker();
                    if (mediaPicker != null){
                        int pickFlags = 1;
                        if (chooser.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE,false)){
                            pickFlags = 36;
                        }
                        mediaPicker.pick(host,pickFlags,5175);
                        return;
                    }
                }
                host.startActivityForResult(chooser, 5173);
            }
        } catch (Exception e) {
            // Any failure here, such as no activity to handle the intent, reports null and shows a
            // toast.
            e.printStackTrace();
            onFilesSelected(null);
            Toast.makeText(host, R.string.file_choose_fail, Toast.LENGTH_LONG).show();
        }
    }

    private void showSourceMenu() {
        ArrayList<Integer> items = new ArrayList<>(2);
        captureModes.clear();
        // Sources are listed in a fixed order: photo (bit 2), video (bit 8), audio (bit 4), then
        // file pick (bit 1).
        if ((acceptFlags & 2) == 2) {
            items.add(R.string.file_choose_capture);
            captureModes.add(2);
        }
        if ((acceptFlags & 8) == 8) {
            items.add(R.string.file_choose_capture_video);
            captureModes.add(8);
        }
        if ((acceptFlags & 4) == 4) {
            items.add(R.string.file_choose_capture_audio);
            captureModes.add(4);
        }
        // File pick is also the fallback when no other bit is set, so acceptFlags 0 still gives
        // one item.
        if ((acceptFlags & 1) == 1 || items.size() == 0) {
            items.add(R.string.file_choose_choose);
            captureModes.add(1);
        }
        // With a single source the menu is skipped. acceptFlags 2 gives only the photo item and
        // goes straight to onSourceChosen(0), while acceptFlags 3 gives photo plus file pick and
        // shows a two-item menu with a cancel label.
        if(captureModes.size() == 1){
            onSourceChosen(0);
        }else{
            String[] labels = new String[items.size()];
            for (int i=0,l=labels.length;i<l;++i){
                labels[i] = host.getString(items.get(i));
            }
            a.f_2 menu = a.ʻ(host,host.ˑ());
            menu.ʻ(R.string.cancel);
            menu.ʻ(labels);
            menu.ʻ(true);
            menu.ʻ(this);
            menu.ʼ();
        }
    }

    /**
     * Every outcome, success or null, leaves through here; with no callback the result is dropped.
     */
    private void onFilesSelected(Uri[] result) {
        if (callback != null) {
            callback.onFilesSelected(result);
        }
    }

    private void onSourceChosen(int position) {
        // Clearing the static guard here lets open accept a new request as soon as a source is
        // chosen, even while the camera or picker is still showing.
        instance = null;
        int mode = captureModes.get(position);
        switch (mode){
            case 2:
                requestImageCapture();
                break;
            case 4:

                launchAudioRecorder();

                break;
            case 8:
                requestVideoCapture();
                break;
            case 1:
                requestFilePick();
                break;
        }
    }

    /**
     * 菜单关闭，取消时回调空结果
     */
    @Override
    public void ʻ(a dialog, boolean cancel) {
        // Clearing instance lets open work again once the menu closes, whether or not it was
        // cancelled.
        instance = null;
        if(cancel){
            onFilesSelected(null);
        }
    }

    /**
     * 选择于当前的类别
     */
    @Override
    public void ʻ(a dialog, int index) {
        onSourceChosen(index);
    }

    /**
     * 处理拍照、录像或选择文件的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is removed before anything else, so results of later activities no longer
        // reach this instance.
        host.setActivityResultListener(null);
        // Request codes other than the four this class starts are ignored without calling back.
        switch (requestCode){
            case 5174:
            case 5173:
            case 5175:
            case 5176:{
                // Any result other than RESULT_OK, including a user cancel, reports null. A
                // cancelled photo also drops its empty MediaStore entry.
                if (resultCode != Activity.RESULT_OK) {
                    if (requestCode == 5174) {
                        deleteCaptureEntry();
                    }
                    onFilesSelected(null);
                    return;
                }
                Uri[] outputUris = null;
                if(requestCode == 5174) {
                    OutputStream fos = null;
                    try {
                        //limit image size if too large
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        InputStream boundsStream = host.getContentResolver().openInputStream(captureUri);
                        BitmapFactory.decodeStream(boundsStream, null, options);
                        boundsStream.close();

                        // inSampleSize is the longest side divided by 1280 in integer math. A
                        // 4000x3000 photo gives 3 and is decoded again smaller (BitmapFactory
                        // rounds a non-power-of-two sample down, here to 2). Any photo up to 2559
                        // pixels on its longest side gives 0 or 1, and its file is left untouched.
                        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 1280;
                        if (options.inSampleSize > 1) {
                            //read image rotation from EXIF
                            int degree = 0;
                            // The InputStream form of ExifInterface needs Android N. On older
                            // levels, or if reading fails, degree stays 0 and no rotation is
                            // applied.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    InputStream exifStream = host.getContentResolver().openInputStream(captureUri);
                                    ExifInterface exifInterface = new ExifInterface(exifStream);
                                    exifStream.close();
                                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            degree = 90;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            degree = 180;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            degree = 270;
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            options.inJustDecodeBounds = false;
                            InputStream imageStream = host.getContentResolver().openInputStream(captureUri);
                            Bitmap bmp = BitmapFactory.decodeStream(imageStream, null, options);
                            imageStream.close();
                            // The decoded bitmap ignores EXIF orientation, so the rotation is
                            // baked into the pixels before the JPEG at quality 80 overwrites the
                            // photo in the same MediaStore row.
                            if (degree > 0) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(degree);
                                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                            }
                            fos = host.getContentResolver().openOutputStream(captureUri);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        }
                    } catch (Exception e) {
                        // A failure while shrinking is only logged, and the photo Uri is still
                        // returned below.
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    outputUris = new Uri[]{captureUri};
                }else if(requestCode == 5176){
                    Uri videoUri = data.getData();
                    // With no data Uri, outputUris stays null and the caller gets null.
                    if (videoUri != null) {
                        outputUris = new Uri[]{videoUri};
                    }
                }
                else if(requestCode == 5175){
                    MediaPicker mediaPicker = Plugins.getMediaPicker();
                    if (mediaPicker != null){
                        // parseResult converts the plugin's result intent into Uris; if the plugin
                        // is gone the result stays null.
                        outputUris = mediaPicker.parseResult(data);
                    }
                    grantUriPermissions(data,outputUris);
                }else {
                    // From Lollipop, multiple selections arrive as ClipData and a single one goes
                    // through WebChromeClient.FileChooserParams.parseResult; older levels read
                    // only getData.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null && clipData.getItemCount() > 0) {
                            outputUris = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                outputUris[i] = clipData.getItemAt(i).getUri();
                            }
                        } else {
                            outputUris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                        }
                    } else {
                        if(data != null) {
                            outputUris = new Uri[]{data.getData()};
                        }
                    }
                    grantUriPermissions(data,outputUris);
                }
                onFilesSelected(outputUris);
            }
        }
    }

    /**
     * Takes a persistable read grant on each returned Uri, using only the read-grant bit of the
     * result intent's flags; takePersistableUriPermission needs KitKat. A Uri that cannot be
     * persisted throws, is logged and skipped, and the rest are still tried.
     */
    private void grantUriPermissions(Intent intent, Uri[] uris){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return;
        }
        if(intent == null){
            return;
        }
        if(uris == null || uris.length == 0){
            return;
        }
        int readFlag = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
        for (Uri u : uris){
            try {
                host.getContentResolver().takePersistableUriPermission(u, readFlag);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动录音
     */
    private void launchAudioRecorder(){
        if(!App.isPluginEnabled(87,true)){
            PluginUtils.showMessage(host,"没有选购录音插件");
        }else {
            final IAudioRecorder plugin = Plugins.getAudioRecorder();
            if (plugin == null) {
                // With the plugin enabled but absent, the caller gets null before the
                // missing-plugin message shows.
                onFilesSelected(null);
                PluginUtils.showPluginMissing(host);
            } else {
                // The recorder hands back a file or null, and a file is turned into a Uri with
                // PluginUtils.fileToUri before it is passed on.
                plugin.record(host, file -> {
                    if(file != null){
                        onFilesSelected(new Uri[]{PluginUtils.fileToUri(host,file)});
                    }else{
                        onFilesSelected(null);
                    }
                });
            }
        }
    }

    /**
     * Non-null from open until a source is chosen or the menu closes; while it is set, further
     * open calls return without doing anything or calling back.
     */
    private static FileChooser instance = null;

    /**
     * synchronized makes the check and the assignment of instance one step for concurrent callers.
     */
    public static synchronized void open(ActivityBase host, int acceptFlags, Intent intent, String[] acceptTypes, ChooserCallback callback) {
        if (instance != null) {
            return;
        }
        instance = new FileChooser(host, acceptFlags, intent, acceptTypes, callback);
        instance.showSourceMenu();
    }
}
