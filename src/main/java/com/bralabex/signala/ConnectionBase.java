package com.bralabex.signala;

import android.content.Context;

import com.student.ischool.framework.util.AspLog;
import com.bralabex.signala.transport.ITransport;
import com.bralabex.signala.transport.StateBase;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one SignalR connection: its url, the current state of the state machine, the negotiated
 * connection id, the extra handshake headers and the socket client the websocket states use.
 */
public abstract class ConnectionBase {
    private static final String TAG = "ConnectionBase";

    private final Object mStateLock = new Object();
    private final Context mContext;
    private final String mUrl;
    private final ITransport mTransport;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private StateBase mCurrentState;
    private String mConnectionId;
    private WebSocketClient mWebSocketClient;

    public ConnectionBase(String url, Context context, ITransport transport) {
        mUrl = url;
        mContext = context;
        mTransport = transport;
        mCurrentState = transport.CreateInitialState(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrl() {
        return mUrl;
    }

    public ITransport getTransport() {
        return mTransport;
    }

    public String getConnectionId() {
        return mConnectionId;
    }

    public void setConnectionId(String connectionId) {
        mConnectionId = connectionId;
    }

    public StateBase getCurrentState() {
        synchronized (mStateLock) {
            return mCurrentState;
        }
    }

    /**
     * Makes newState current, reports the change, then runs the new state.
     */
    public void SetNewState(StateBase newState) {
        StateBase oldState;
        synchronized (mStateLock) {
            oldState = mCurrentState;
            // A second report of the same disconnect (socket close after a failed handshake) changes nothing.
            if (oldState != null && oldState.getState() == ConnectionState.Disconnected
                    && newState.getState() == ConnectionState.Disconnected) {
                return;
            }
            mCurrentState = newState;
        }
        AspLog.v(TAG, "state " + (oldState == null ? null : oldState.getState()) + " -> " + newState.getState());
        OnStateChanged(oldState, newState);
        newState.Run();
    }

    public WebSocketClient getWebSocketClient() {
        return mWebSocketClient;
    }

    /**
     * Stores the socket client of the current attempt; the headers added to the connection go into its handshake.
     */
    public void setWebSocketClient(WebSocketClient webSocketClient) {
        mWebSocketClient = webSocketClient;
        if (webSocketClient != null) {
            synchronized (mHeaders) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    webSocketClient.addHeader(header.getKey(), header.getValue());
                }
            }
        }
    }

    public void addHeader(String name, String value) {
        synchronized (mHeaders) {
            mHeaders.put(name, value);
        }
    }

    public Map<String, String> getHeaders() {
        synchronized (mHeaders) {
            return new LinkedHashMap<String, String>(mHeaders);
        }
    }

    public void setError(Exception error) {
        OnError(error);
    }

    public void Start() {
        getCurrentState().Start();
    }

    public void Stop() {
        StateBase state = getCurrentState();
        state.Stop();
        // Negotiating and connecting states only stop their own work; the connection then rests disconnected.
        if (getCurrentState() == state && state.getState() != ConnectionState.Disconnected
                && state.getState() != ConnectionState.Disconnecting) {
            SetNewState(mTransport.CreateInitialState(this));
        }
    }

    public void Send(CharSequence text, SendCallback callback) {
        getCurrentState().Send(text, callback);
    }

    /**
     * Custom query data added to the negotiate and websocket urls ("name=value&..."), or null.
     */
    public String OnSending() {
        return null;
    }

    /**
     * An invocation (message type 1) the server sent to this client.
     */
    public void OnInvocation(String target, JSONArray arguments) {
    }

    /**
     * A completion (message type 3) of an invocation this client made; error is null on success.
     */
    public void OnCompletion(String invocationId, String result, String error) {
    }

    public void OnError(Exception exception) {
    }

    public void OnMessage(String message) {
    }

    public void OnStateChanged(StateBase oldState, StateBase newState) {
    }
}
