package com.lt.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * The intent that lets the user pick an openable file of the accepted types. Without types,
     * or with several, the type is any; several are passed as EXTRA_MIME_TYPES.
     */
    public static Intent createChooserIntent(Intent intent, String[] acceptTypes) {
        if (intent != null) {
            return intent;
        }
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
        chooser.addCategory(Intent.CATEGORY_OPENABLE);
        if (acceptTypes != null && acceptTypes.length == 1 && !TextUtils.isEmpty(acceptTypes[0])) {
            chooser.setType(acceptTypes[0]);
        } else {
            chooser.setType("*/*");
            if (acceptTypes != null && acceptTypes.length > 1) {
                chooser.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
            }
        }
        return chooser;
    }

    /**
     * 1 for images, 0 for anything else.
     */
    public static int getMediaKind(String mime) {
        return mime != null && mime.startsWith("image/") ? 1 : 0;
    }

    /**
     * A readable file with the content of the URI: the file itself for a file URI, else a copy in
     * the cache folder under the URI's display name. Null when it can't be read.
     */
    public static File uriToFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.canRead() ? file : null;
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(context.getCacheDir(), TextUtils.isEmpty(name) ? "upload" : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
