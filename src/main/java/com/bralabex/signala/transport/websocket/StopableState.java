/*
 * Base for stoppable states. requestStop starts false and is set by a subclass's Stop, and DoStop
 * reports it so that OnRun and async callbacks can return early.
 */
package com.bralabex.signala.transport.websocket;

import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.transport.StateBase;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StopableState extends StateBase {
    protected final String TRANSPORT_NAME = "LongPolling";
    protected AtomicBoolean requestStop = new AtomicBoolean(false);

    public StopableState(ConnectionBase connection) {
        super(connection);
    }

    protected boolean DoStop() {
        if (requestStop.get()) {
            return true;
        }

        return false;
    }

}
