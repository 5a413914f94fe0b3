/*
 * Single-method contract that performs a payment and reports through PayCallback.
 */
package com.lt.plugin;

import org.json.JSONObject;

public interface PaymentHandler {
    void pay(JSONObject option, PluginHost orderParams, PayCallback callback);
}
