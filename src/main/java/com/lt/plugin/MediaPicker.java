package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Plug-in that picks images; its result comes back to the activity under the request code.
 */
public interface MediaPicker {
    void pick(Activity activity, int flags, int requestCode);

    Uri[] parseResult(Intent data);
}
