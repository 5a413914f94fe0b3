package com.lt.plugin;

/**
 * What the app hands to a plug-in: options, order or share data.
 */
public interface PluginHost {
}
