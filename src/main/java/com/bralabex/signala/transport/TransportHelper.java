/*
 * Builds the negotiate query and the websocket url from the connection's http(s) url, connection
 * id and custom query data, and dispatches the frames read from the socket. ProcessSocketResponse
 * reads JSON values one after another, calls the connection's OnMessage, OnInvocation,
 * OnCompletion and setError hooks, and returns a ProcessResult telling the caller whether the
 * handshake was accepted or the session ended.
 */
package com.bralabex.signala.transport;

import android.text.TextUtils;

import com.student.ischool.framework.util.AspLog;
import com.bralabex.signala.ConnectionBase;
import com.bralabex.signala.transport.websocket.MessageType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Urls and message handling of the SignalR JSON hub protocol (version 1).
 */
public class TransportHelper {
    private static final String TAG = "TransportHelper";

    /**
     * Query string of the negotiate request. negotiateVersion 0 makes the server answer with the
     * connectionId that the websocket url carries.
     */
    public static String GetNegotiationQueryString(ConnectionBase connection, String customData) {
        String query = "?negotiateVersion=0";
        // Leading '?' or '&' are stripped from the custom data, so "?a=1" gives
        // "?negotiateVersion=0&a=1".
        String custom = TrimQuery(customData);
        if (!TextUtils.isEmpty(custom)) {
            query += "&" + custom;
        }
        return query;
    }

    /**
     * Appends the connection's custom query data (OnSending()) to url unless it is there already.
     */
    public static String AppendCustomQueryString(ConnectionBase connection, String url) {
        String custom = TrimQuery(connection.OnSending());
        // Skipped when the url already contains the trimmed data, so applying it twice to the same
        // url adds it once.
        if (TextUtils.isEmpty(custom) || url.contains(custom)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + custom;
    }

    /**
     * ws(s)://host/path?id=connectionId built from the connection's http(s) url.
     */
    public static String GetWebSocketUrl(ConnectionBase connection) {
        String url = connection.getUrl();
        if (url.startsWith("https://")) {
            url = "wss://" + url.substring("https://".length());
        } else if (url.startsWith("http://")) {
            url = "ws://" + url.substring("http://".length());
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        String id = connection.getConnectionId();
        if (!TextUtils.isEmpty(id)) {
            try {
                // The id is percent-encoded as UTF-8, so characters such as '+' or '/' survive in
                // the query.
                url += (url.contains("?") ? "&" : "?") + "id=" + URLEncoder.encode(id, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url += (url.contains("?") ? "&" : "?") + "id=" + id;
            }
        }
        return AppendCustomQueryString(connection, url);
    }

    /**
     * Handles the messages of one frame (record separators already removed, so the messages follow
     * one another): the handshake reply, invocations, completions, pings and close.
     */
    public static ProcessResult ProcessSocketResponse(ConnectionBase connection, String message) {
        ProcessResult result = new ProcessResult();
        // Null gives a result with both flags false.
        if (message == null) {
            return result;
        }
        // JSONTokener reads concatenated values one at a time, so "{}{}" yields two objects.
        JSONTokener tokener = new JSONTokener(message.trim());
        try {
            while (tokener.more()) {
                Object value = tokener.nextValue();
                // Values that are not objects, such as a bare number, are skipped.
                if (!(value instanceof JSONObject)) {
                    continue;
                }
                JSONObject json = (JSONObject) value;
                // Only the handshake reply lacks a type field, so any object without one is read
                // as that reply, wherever it falls in the frame.
                if (!json.has("type")) {
                    // Handshake reply: "{}" accepts the protocol, {"error": ...} refuses it.
                    if (json.has("error") && !json.isNull("error")) {
                        connection.setError(new Exception(json.optString("error")));
                        result.disconnected = true;
                    } else {
                        result.initialized = true;
                    }
                    continue;
                }
                int type = json.optInt("type");
                // Pings are dropped before OnMessage, so they never reach the connection's hooks.
                if (type == MessageType.Ping) {
                    continue;
                }
                // Every typed message except a ping is reported raw, including types with no
                // handler below.
                connection.OnMessage(json.toString());
                if (type == MessageType.Invocation) {
                    JSONArray arguments = json.optJSONArray("arguments");
                    // A missing arguments array becomes an empty one, so OnInvocation never gets
                    // null.
                    connection.OnInvocation(json.optString("target"), arguments != null ? arguments : new JSONArray());
                } else if (type == MessageType.Completion) {
                    Object res = json.opt("result");
                    // An absent or JSON-null error gives null, which HubConnection treats as
                    // success.
                    String error = json.has("error") && !json.isNull("error") ? json.optString("error") : null;
                    // A missing or JSON-null result becomes null; objects and numbers are passed
                    // as their JSON text.
                    connection.OnCompletion(json.optString("invocationId"),
                            res == null || res == JSONObject.NULL ? null : res.toString(), error);
                } else if (type == MessageType.Close) {
                    if (json.has("error") && !json.isNull("error")) {
                        connection.setError(new Exception(json.optString("error")));
                    }
                    // Close ends the session whether or not it carries an error.
                    result.disconnected = true;
                }
            }
        } catch (JSONException e) {
            // A malformed value stops the rest of the frame, but messages handled before it keep
            // their effects and flags.
            AspLog.e(TAG, "unreadable message from server: " + message);
            connection.setError(e);
        }
        return result;
    }

    /**
     * Removes surrounding spaces and every leading '?' or '&': " ?&a=1" gives "a=1"; null stays
     * null.
     */
    private static String TrimQuery(String query) {
        if (query == null) {
            return null;
        }
        query = query.trim();
        while (query.startsWith("?") || query.startsWith("&")) {
            query = query.substring(1);
        }
        return query;
    }
}
