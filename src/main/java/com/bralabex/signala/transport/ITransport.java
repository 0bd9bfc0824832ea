package com.bralabex.signala.transport;

import com.bralabex.signala.ConnectionBase;

public interface ITransport {
    String getName();

    /**
     * The state a new or stopped connection rests in; its Start() begins connecting.
     */
    StateBase CreateInitialState(ConnectionBase connection);
}
