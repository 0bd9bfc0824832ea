/*
 * Phases a connection passes through; SetNewState ignores a repeated Disconnected.
 */
package com.bralabex.signala;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnecting,
    Disconnected
}
