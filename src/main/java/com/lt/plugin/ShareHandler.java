/*
 * Single-method contract sharing content to a channel, reporting through a string callback.
 */
package com.lt.plugin;

public interface ShareHandler {
    void share(PluginHost shareOptions, String packName, String title, String content, String image, String channel, Callback<String> callback);
}
