package com.bralabex.signala;

public class SignalAUtils {

    /**
     * Returns text with suffix appended unless it already ends with it.
     */
    public static String EnsureEndsWith(String text, String suffix) {
        if (text == null) {
            return suffix;
        }
        if (suffix == null || text.endsWith(suffix)) {
            return text;
        }
        return text + suffix;
    }
}
