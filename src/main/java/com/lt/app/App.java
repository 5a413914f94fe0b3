package com.lt.app;

import android.app.Application;
import android.widget.Toast;

import com.fule1413.h5.R;

import java.util.HashSet;
import java.util.Set;

public class App extends Application {
    private static App instance;

    /**
     * Plug-ins purchased for this app, read from the shipped settings (R.array.purchased_plugins).
     */
    static final Set<Integer> purchasedPlugins = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        for (int id : getResources().getIntArray(R.array.purchased_plugins)) {
            purchasedPlugins.add(id);
        }
    }

    /**
     * True when the plug-in is purchased. Unless quiet, a plug-in that is not purchased shows a
     * message; a quiet caller shows its own.
     */
    public static boolean isPluginEnabled(int pluginId, boolean quiet) {
        boolean enabled = purchasedPlugins.contains(pluginId);
        if (!enabled && !quiet && instance != null) {
            Toast.makeText(instance, R.string.plugin_not_purchased, Toast.LENGTH_LONG).show();
        }
        return enabled;
    }
}
