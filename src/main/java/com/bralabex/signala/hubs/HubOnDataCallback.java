package com.bralabex.signala.hubs;

import org.json.JSONArray;

/**
 * Called with the arguments of a server invocation of the method it was registered for.
 */
public abstract class HubOnDataCallback {
    public abstract void OnReceived(JSONArray args);
}
