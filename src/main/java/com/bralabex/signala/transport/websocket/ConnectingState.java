/*
 * Connecting state. The constructor detaches and closes any previous websocket client, then builds
 * a SocketClient for the transport's websocket URL, using HTTP headers made from the stored login
 * token. It attaches a SignalrConnectDelegate and stores the client on the connection. OnRun then
 * opens the socket, and the delegate's handshake handling decides the next state.
 */
package com.bralabex.signala.transport.websocket;

import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.SocketClient;
import com.student.ischool.login.LoginHelper;
import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;
import com.bralabex.signala.transport.TransportHelper;

import java.net.URI;
import java.net.URISyntaxException;

public class ConnectingState extends StopableStateWithCallback {

    private SocketClient mSocketClient = null;

    public ConnectingState(ConnectionBase connection) {
        super(connection);
        try {
            if (mConnection.getWebSocketClient() != null) {
                ((SocketClient)mConnection.getWebSocketClient()).setDelegate(null);
                mConnection.getWebSocketClient().close();
                mConnection.setWebSocketClient(null);

            }
            MakeHttpHead head = new MakeHttpHead(mConnection.getContext(), LoginHelper.getInstance(mConnection.getContext()).getTokenInfo());
            mSocketClient = new SocketClient(new URI(TransportHelper.GetWebSocketUrl(connection)),
                    head.makeHttpHead());
            mSocketClient.setDelegate(new SignalrConnectDelegate(mConnection));
            mConnection.setWebSocketClient(mSocketClient);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override public ConnectionState getState() {
        return ConnectionState.Connecting;
    }

    @Override
    public void Start() {

    }

    @Override
    public void Send(CharSequence data, SendCallback sendCallback) {
        // Until the handshake reply switches to ConnectedState, every send fails at once.
        sendCallback.OnError(new Exception("Not connected"));
    }

    @Override
    protected void OnRun() {
        if (DoStop()) return;

        if (mSocketClient != null) {
            mSocketClient.connect();

        }
    }
}
