package com.bralabex.signala.transport.websocket;

import com.student.ischool.framework.loader.SocketClient;
import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;
import com.bralabex.signala.transport.StateBase;

import org.java_websocket.client.WebSocketClient;

/**
 * Rest state of a connection; Start() negotiates a new connection.
 */
public class DisconnectedState extends StateBase {
    protected static final String TAG = "DisconnectedState";

    public DisconnectedState(ConnectionBase connection) {
        super(connection);
    }

    @Override
    public ConnectionState getState() {
        return ConnectionState.Disconnected;
    }

    @Override
    public void Start() {
        mConnection.SetNewState(new NegotiatingState(mConnection));
    }

    @Override
    public void Stop() {
        // Already disconnected.
    }

    @Override
    public void Send(CharSequence data, SendCallback sendCallback) {
        if (sendCallback != null) {
            sendCallback.OnError(new Exception("Not connected"));
        }
    }

    @Override
    protected void OnRun() {
        // A socket still open (close message, refused handshake, stop while connecting) is closed
        // without reporting back to this connection.
        WebSocketClient webSocketClient = mConnection.getWebSocketClient();
        if (webSocketClient != null) {
            if (webSocketClient instanceof SocketClient) {
                ((SocketClient) webSocketClient).setDelegate(null);
            }
            webSocketClient.close();
            mConnection.setWebSocketClient(null);
        }
    }
}
