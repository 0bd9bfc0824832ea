package com.bralabex.signala.hubs;

/**
 * Outcome of a hub method invocation: OnResult when the server completed it (succeeded false with
 * the server's error text), OnError when it could not be sent or the connection dropped first.
 */
public abstract class HubInvokeCallback {
    public abstract void OnResult(boolean succeeded, String response);

    public abstract void OnError(Exception ex);
}
