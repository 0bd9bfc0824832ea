package com.bralabex.signala.transport.longpolling;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    /**
     * Parses a JSON object; a trailing record separator is ignored. Returns null when the text is no JSON object.
     */
    public static JSONObject ToJSONObject(String text) {
        if (text == null) {
            return null;
        }
        String json = text.replace("\u001e", "").trim();
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
