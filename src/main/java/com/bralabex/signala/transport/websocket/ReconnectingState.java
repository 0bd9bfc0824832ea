/*
 * Reconnecting state. It fails every send. When run without a pending stop, it hands the
 * connection straight to a new ConnectingState, whose constructor replaces the websocket client.
 */
package com.bralabex.signala.transport.websocket;

import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class ReconnectingState extends StopableStateWithCallback {
    private AtomicBoolean requestStart = new AtomicBoolean(false);

    public ReconnectingState(ConnectionBase connection) {
        super(connection);
    }

    @Override public ConnectionState getState() {
        return ConnectionState.Reconnecting;
    }

    @Override
    public void Send(CharSequence data, SendCallback sendCallback) {
        sendCallback.OnError(new Exception("Not connected"));
    }

    @Override
    protected void OnRun() {
        if (DoStop()) return;

        // The switch happens immediately on run, with no delay or retry count, so one Run call
        // starts exactly one new connect attempt.
        mConnection.SetNewState(new ConnectingState(mConnection));
    }

    @Override
    public void Start() {
    }

    private abstract class DelayCallback {
        public abstract void OnDelayElapsed();

        public abstract void OnStopedBeforeElapsed();
    }

}
