/*
 * Small helpers the plug-ins share: a long toast with a given text, a long toast with the
 * missing-plug-in string, and a file-scheme URI built from a file.
 */
package com.lt.plugin;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.fule1413.h5.R;

import java.io.File;

public class PluginUtils {
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showPluginMissing(Context context) {
        Toast.makeText(context, R.string.plugin_missing, Toast.LENGTH_LONG).show();
    }

    public static Uri fileToUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
