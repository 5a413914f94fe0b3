/*
 * Single-method contract that runs setup against an Android Context; lambda-compatible.
 */
package com.lt.plugin;

import android.content.Context;

public interface Initializer {
    void initialize(Context context);
}
