/*
 * Base of the connection's state machine: each state is bound to one connection, reports its
 * ConnectionState, and handles Start, Stop and Send for that phase. ConnectionBase.SetNewState
 * makes a state current, then calls Run.
 */
package com.bralabex.signala.transport;

import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StateBase {
    protected ConnectionBase mConnection;
    protected AtomicBoolean mIsRunning = new AtomicBoolean(false);

    public StateBase(ConnectionBase connection) {
        mConnection = connection;
    }

    public abstract ConnectionState getState();

    public abstract void Start();

    public abstract void Stop();

    public abstract void Send(CharSequence data, SendCallback sendCallback);

    /**
     * Runs OnRun() once for this state; the connection calls it right after making the state current.
     */
    public void Run() {
        // The compare-and-set lets only the first caller through, even across threads, so OnRun
        // runs once per state object.
        if (mIsRunning.compareAndSet(false, true)) {
            OnRun();
        }
    }

    protected abstract void OnRun();
}
