/*
 * A WebSocket client that passes every connection event (open, text message, close, error) to a
 * single delegate set through setDelegate. The constructors hand their arguments unchanged to the
 * library's client. Events that arrive while no delegate is set are dropped.
 */
package com.student.ischool.framework.loader;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class SocketClient extends WebSocketClient {

    /**
     * Null until setDelegate is called; each callback checks for null, so events before then are
     * lost.
     */
    private WebSocketConnetctDelegate mDelegate;

    /**
     * Replaces any earlier delegate; passing null stops forwarding but leaves the connection open.
     */
    public void setDelegate(WebSocketConnetctDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public SocketClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public SocketClient(URI serverURI) {
        super(serverURI);
    }

    public SocketClient(URI serverUri, Map<String, String> httpHeaders) {
        super(serverUri, httpHeaders);
    }

    public SocketClient(URI serverUri, Draft draft, Map<String, String> httpHeaders) {
        super(serverUri, draft, httpHeaders);
    }

    public SocketClient(URI serverUri, Draft draft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, draft, httpHeaders, connectTimeout);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        if(mDelegate !=null){
            mDelegate.onOpen(handshakedata);
        }
    }

    @Override
    public void onMessage(String message) {
        if(mDelegate !=null){
            mDelegate.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if(mDelegate !=null){
            mDelegate.onClose(code,reason,remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        if(mDelegate !=null){
            mDelegate.onError(ex);
        }
    }

    /**
     * Callbacks that match the client's four overrides one for one, so the receiver doesn't need
     * to subclass the client.
     */
    public interface WebSocketConnetctDelegate{

        void onOpen(ServerHandshake handshakedata);
        void onMessage(String message);
        void onClose(int code, String reason, boolean remote);
        void onError(Exception ex);
    }
}
