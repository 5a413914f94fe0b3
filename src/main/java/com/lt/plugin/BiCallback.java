/*
 * Callback that takes two values at once, passed in order.
 */
package com.lt.plugin;

public interface BiCallback<T1, T2> {
    void callback(T1 t1, T2 t2);
}
