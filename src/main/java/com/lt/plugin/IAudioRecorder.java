package com.lt.plugin;

import android.app.Activity;

import java.io.File;

/**
 * Plug-in that records audio and hands back the file, or null.
 */
public interface IAudioRecorder {
    void record(Activity activity, Callback<File> callback);
}
