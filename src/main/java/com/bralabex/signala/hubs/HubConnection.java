/*
 * Hub proxies, kept per lower-cased hub name, register client methods and send invocations through
 * this connection. Invoke numbers each call from one atomic counter, stores its callback under
 * that id, then sends the JSON message. Whichever comes first of a send failure, the server's
 * matching completion or a switch to Disconnected removes the callback and reports to it. Server
 * invocations are offered to every proxy, and each proxy runs the callback it has registered for
 * that target.
 */
package com.bralabex.signala.hubs;

import android.content.Context;
import android.content.OperationApplicationException;

import com.student.ischool.framework.util.AspLog;
import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.SendCallback;
import com.bralabex.signala.transport.ITransport;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.websocket.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection to a SignalR hub: client methods registered on its proxies are called for the
 * server's invocations, and the proxies' invocations are answered by the server's completions.
 */
public class HubConnection extends ConnectionBase {
    private static final String TAG = "HubConnection";

    /**
     * Keyed by lower-cased hub name, or the empty string for a null name, so names that differ
     * only in case share one proxy.
     */
    private final Map<String, HubProxy> mProxies = new HashMap<String, HubProxy>();
    /**
     * Callbacks of invocations sent and not yet completed, keyed by invocation id; an entry leaves
     * on completion, send error or disconnect.
     */
    private final Map<String, HubInvokeCallback> mCallbacks = new HashMap<String, HubInvokeCallback>();
    /**
     * Shared by all proxies, so ids are unique across hubs for the life of the connection.
     */
    private final AtomicInteger mInvocationId = new AtomicInteger(0);

    public HubConnection(String url, Context context, ITransport transport) {
        super(url, context, transport);
    }

    /**
     * Proxies are created before the connection starts.
     */
    public IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
        // Only a connection at rest allows new proxies; since Stop returns a negotiating or
        // connecting connection to the initial Disconnected state, proxies can be added again
        // after it.
        if (getCurrentState().getState() != ConnectionState.Disconnected) {
            throw new OperationApplicationException("A hub proxy cannot be created once the connection has started");
        }
        String key = hubName == null ? "" : hubName.toLowerCase();
        synchronized (mProxies) {
            // A repeated name returns the proxy made first, which keeps the methods already
            // registered on it.
            HubProxy proxy = mProxies.get(key);
            if (proxy == null) {
                proxy = new HubProxy(this, hubName);
                mProxies.put(key, proxy);
            }
            return proxy;
        }
    }

    /**
     * Sends an invocation message {"type":1,"invocationId":..,"target":method,"arguments":[..]}.
     */
    protected void Invoke(String method, Collection<?> args, final HubInvokeCallback callback) {
        // incrementAndGet runs before use, so the first invocation gets "1"; the id is kept as a
        // string because completions are matched by the server's invocationId text.
        final String invocationId = String.valueOf(mInvocationId.incrementAndGet());
        JSONObject message = new JSONObject();
        try {
            JSONArray arguments = new JSONArray();
            if (args != null) {
                for (Object arg : args) {
                    // A null argument is put as JSONObject.NULL so it is written as null in the
                    // arguments array.
                    arguments.put(arg == null ? JSONObject.NULL : arg);
                }
            }
            message.put("type", MessageType.Invocation);
            message.put("invocationId", invocationId);
            message.put("target", method);
            message.put("arguments", arguments);
        } catch (JSONException e) {
            if (callback != null) {
                callback.OnError(e);
            }
            return;
        }
        // Registered before sending, so a completion that arrives quickly still finds its
        // callback.
        if (callback != null) {
            synchronized (mCallbacks) {
                mCallbacks.put(invocationId, callback);
            }
        }
        Send(message.toString(), new SendCallback() {
            @Override
            public void OnSent(CharSequence messageSent) {
                AspLog.v(TAG, "invoked " + messageSent);
            }

            @Override
            public void OnError(Exception ex) {
                // Removing the entry under the lock means the callback is told once, even if a
                // completion or disconnect also reaches for it.
                HubInvokeCallback pending;
                synchronized (mCallbacks) {
                    pending = mCallbacks.remove(invocationId);
                }
                if (pending != null) {
                    pending.OnError(ex);
                }
            }
        });
    }

    @Override
    public void OnInvocation(String target, JSONArray arguments) {
        List<HubProxy> proxies;
        synchronized (mProxies) {
            // Copied under the lock so proxy callbacks run without holding it.
            proxies = new ArrayList<HubProxy>(mProxies.values());
        }
        // The message names only the method, so every proxy is offered it; the same method name
        // registered on two hubs runs on both.
        for (HubProxy proxy : proxies) {
            proxy.OnInvoked(target, arguments);
        }
    }

    @Override
    public void OnCompletion(String invocationId, String result, String error) {
        HubInvokeCallback callback;
        synchronized (mCallbacks) {
            // Removing the entry makes a duplicate or unknown completion a no-op.
            callback = mCallbacks.remove(invocationId);
        }
        if (callback == null) {
            return;
        }
        // A completion with error text reports succeeded false with that text; otherwise the
        // result text, which is null when the server sent no result.
        if (error != null) {
            callback.OnResult(false, error);
        } else {
            callback.OnResult(true, result);
        }
    }

    @Override
    public void SetNewState(StateBase newState) {
        // The base reports and runs the new state first, so pending callbacks fail only after the
        // disconnect has been announced.
        super.SetNewState(newState);
        // Invocations still waiting when the connection drops will not be completed.
        if (newState.getState() == ConnectionState.Disconnected) {
            List<HubInvokeCallback> pending;
            synchronized (mCallbacks) {
                // Copied and cleared under the lock, then failed outside it, so a callback that
                // invokes again is not swept away by this pass.
                pending = new ArrayList<HubInvokeCallback>(mCallbacks.values());
                mCallbacks.clear();
            }
            for (HubInvokeCallback callback : pending) {
                callback.OnError(new Exception("Connection closed"));
            }
        }
    }

    private static class HubProxy implements IHubProxy {
        private final HubConnection mConnection;
        private final String mHubName;
        /**
         * Lower-cased client method names mapped to their callbacks; registering a name again
         * replaces its callback.
         */
        private final Map<String, HubOnDataCallback> mSubscriptions = new HashMap<String, HubOnDataCallback>();

        HubProxy(HubConnection connection, String hubName) {
            mConnection = connection;
            mHubName = hubName;
        }

        @Override
        public void On(String eventName, HubOnDataCallback callback) {
            synchronized (mSubscriptions) {
                // A null eventName throws NullPointerException here.
                mSubscriptions.put(eventName.toLowerCase(), callback);
            }
        }

        @Override
        public void Invoke(String method, Collection<?> args, HubInvokeCallback callback) {
            // The invocation is not tagged with the hub name; the message carries only the target
            // method.
            mConnection.Invoke(method, args, callback);
        }

        /**
         * Method names are matched without regard to case, as SignalR does.
         */
        void OnInvoked(String target, JSONArray arguments) {
            HubOnDataCallback callback;
            synchronized (mSubscriptions) {
                // A null target matches nothing; "SendMessage" and "sendmessage" find the same
                // callback.
                callback = target == null ? null : mSubscriptions.get(target.toLowerCase());
            }
            if (callback != null) {
                callback.OnReceived(arguments);
            } else {
                AspLog.v(TAG, "hub " + mHubName + " has no client method " + target);
            }
        }
    }
}
