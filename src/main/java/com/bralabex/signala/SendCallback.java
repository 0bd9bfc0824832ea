package com.bralabex.signala;

/**
 * Result of handing one message to the transport.
 */
public abstract class SendCallback {
    public abstract void OnSent(CharSequence messageSent);

    public abstract void OnError(Exception ex);
}
