/*
 * Turns websocket client events into connection state changes. On open it sends the JSON protocol
 * handshake. Each incoming text is stripped of record separators and parsed by
 * TransportHelper.ProcessSocketResponse, and the result selects DisconnectedState or
 * ConnectedState. Any close or error moves the connection to DisconnectedState.
 */
package com.bralabex.signala.transport.websocket;

import com.student.ischool.framework.loader.SocketClient;
import com.student.ischool.framework.util.AspLog;
import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.transport.ProcessResult;
import com.bralabex.signala.transport.TransportHelper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class SignalrConnectDelegate implements SocketClient.WebSocketConnetctDelegate {
    private ConnectionBase mConnection = null;
    private final String TAG = "SignalrConnectDelegate";

    public SignalrConnectDelegate(ConnectionBase connection) {
        mConnection = connection;
    }
    /**
     * The handshake selects the JSON hub protocol, version 1, and like every message ends with the
     * record separator.
     */
    private final String protolstr="{\"protocol\":\"json\",\"version\":1}"+"\u001e";
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        WebSocketClient webSocketClient = mConnection.getWebSocketClient();
        if (webSocketClient != null) {
            // With no client stored on the connection, no handshake is sent and the connection
            // remains in its current state.
            webSocketClient.send(protolstr);
        }
    }

    @Override
    public void onMessage(String msg) {
        AspLog.v(TAG,"signalr receive from server:"+msg);
        String connectdata = msg.replace("\u001e", "");

        ProcessResult processResult = TransportHelper.ProcessSocketResponse(mConnection, connectdata);
        // The disconnected flag is checked first, so it wins if both flags are set.
        if (processResult.disconnected) {
            mConnection.SetNewState(new DisconnectedState(mConnection));
            return;
        }
        // A reply that is neither disconnected nor initialized leaves the current state unchanged.
        if (processResult.initialized) {
            mConnection.SetNewState(new ConnectedState(mConnection));
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        mConnection.SetNewState(new DisconnectedState(mConnection));
    }

    @Override
    public void onError(Exception e) {
        mConnection.SetNewState(new DisconnectedState(mConnection));
    }
}
