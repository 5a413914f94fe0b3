package com.lt.plugin;

/**
 * Returns true if the given item is accepted.
 */
public interface ItemFilter {
    boolean accept(PluginHost item);
}
