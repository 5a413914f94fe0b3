/*
 * Abstract base whose result hook does nothing by default; subclasses override onResult.
 */
package com.lt.plugin;

public abstract class PayCallback {
    public void onResult(int resultCode, String resultMsg, boolean notified) {
        //默认为空实现
    }
}
