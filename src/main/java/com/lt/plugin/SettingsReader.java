/*
 * Contract that applies configuration and reports a version number for a Context.
 */
package com.lt.plugin;

import android.content.Context;

public interface SettingsReader {
    void apply(PluginHost config);

    int getVersion(Context context);
}
