/*
 * Contract answering whether an intent action can be handled, optionally narrowed by type and
 * package.
 */
package com.lt.plugin;

import android.content.Context;

public interface IntentChecker {
    boolean canHandle(Context context, String action);

    boolean canHandleWith(Context context, String action, String type, String packageName, boolean skip);
}
