/*
 * Connected state of the websocket transport. Send writes each message through the connection's
 * websocket client with a trailing record separator and reports the outcome through the callback.
 * Stop moves the connection to DisconnectingState, then sets the stop flag.
 */
package com.bralabex.signala.transport.websocket;

import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;

import org.java_websocket.client.WebSocketClient;

public class ConnectedState extends StopableStateWithCallback {
    protected static final String TAG = "ConnectedState";
    private Object mCallbackLock = new Object();

    public ConnectedState(ConnectionBase connection) {
        super(connection);
    }

    @Override
    public ConnectionState getState() {
        return ConnectionState.Connected;
    }

    @Override
    public void Start() {
        // Nothing to do here.
    }

    @Override
    public void Stop() {
        // The new state is set before super.Stop(), whose Run call reaches OnRun here and returns
        // at once because the stop flag is now set.
        mConnection.SetNewState(new DisconnectingState(mConnection));
        super.Stop();
    }

    @Override
    public void Send(CharSequence data, SendCallback sendCallback) {
        if (DoStop()) {
            sendCallback.OnError(new Exception("Connection is about to close"));
            return;
        }
        WebSocketClient webSocketClient = mConnection.getWebSocketClient();
        if (webSocketClient != null) {
            try {
                webSocketClient.send(data.toString() + "\u001e");
            }catch (Exception e){
                if (sendCallback != null) {
                    sendCallback.OnError(e);
                }
                return;
            }
            if (sendCallback != null) {
                sendCallback.OnSent(data);
            }
        }
    }

    @Override
    protected void OnRun() {
        if (DoStop()) return;

        //do nothing
    }


}
