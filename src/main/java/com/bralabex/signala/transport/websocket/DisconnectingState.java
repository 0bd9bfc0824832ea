/*
 * Disconnecting state. It fails every send, ignores further Stop calls, and when run closes the
 * connection's websocket client if one is set. It extends StateBase directly, so it has no stop
 * flag to check.
 */
package com.bralabex.signala.transport.websocket;

import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;
import com.bralabex.signala.transport.StateBase;

import org.java_websocket.client.WebSocketClient;

public class DisconnectingState extends StateBase {
    protected static final String TAG = "DisconnectingState";

	public DisconnectingState(ConnectionBase connection) {
        super(connection);
	}

    @Override
    public ConnectionState getState() {
        return ConnectionState.Disconnecting;
    }

    @Override
    public void Start() {
		// Nothing to do here
	}

	@Override
	public void Send(CharSequence data, SendCallback sendCallback) {
        sendCallback.OnError(new Exception("Not connected"));

	}

    @Override
    public void Stop() {

    }

    @Override
    protected void OnRun() {
        // With no client stored, for example after ConnectingState failed to build one, OnRun
        // leaves everything as it is.
        WebSocketClient webSocketClient = mConnection.getWebSocketClient();
        if (webSocketClient != null) {
            webSocketClient.close();
        }
	}
}
