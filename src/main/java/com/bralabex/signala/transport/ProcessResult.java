package com.bralabex.signala.transport;

/**
 * What a frame from the server asks the connection to do.
 */
public class ProcessResult {
    /** The server closed the hub session, or refused the handshake. */
    public boolean disconnected = false;
    /** The server accepted the protocol handshake. */
    public boolean initialized = false;
}
