/*
 * Contract for reporting the start and end of a payment-related event.
 */
package com.lt.plugin;

public interface Notifier {
    void notifyBegin(PluginHost notifyInfo, PayCallback callback);

    void notifyEnd(PluginHost endInfo, PayCallback callback);
}
