/*
 * Single-method check of whether a named package is installed for a Context.
 */
package com.lt.plugin;

import android.content.Context;

public interface PackageChecker {
    boolean isInstalled(Context context, String packName);
}
