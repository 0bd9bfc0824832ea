package com.bralabex.signala.transport.websocket;

import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.transport.ITransport;
import com.bralabex.signala.transport.StateBase;

/**
 * SignalR over a websocket: negotiate over HTTP, then the JSON hub protocol on the socket.
 */
public class WebSocketTransport implements ITransport {

    @Override
    public String getName() {
        return "webSockets";
    }

    @Override
    public StateBase CreateInitialState(ConnectionBase connection) {
        return new DisconnectedState(connection);
    }
}
