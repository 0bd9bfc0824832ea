/*
 * Registers client methods of one hub and invokes its server methods.
 */
package com.bralabex.signala.hubs;

import java.util.Collection;

public interface IHubProxy {
    void On(String eventName, HubOnDataCallback callback);

    void Invoke(String method, Collection<?> args, HubInvokeCallback callback);
}
