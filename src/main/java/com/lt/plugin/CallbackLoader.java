/*
 * Contract that checks and performs loading for a named callback within an Activity.
 */
package com.lt.plugin;

import android.app.Activity;

public interface CallbackLoader {
    void load(Activity activity, String callbackName, Callback<String> callback);

    boolean canLoad(Activity activity, String callbackName, Callback<String> callback);
}
