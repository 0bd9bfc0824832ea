// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which no registry serves.
// Calls are recorded in memory; nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    private static final List<String> sRecords = new ArrayList<String>();

    public static void onResume(Context context) {
        record("onResume " + name(context));
    }

    public static void onPause(Context context) {
        record("onPause " + name(context));
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        record("onEvent " + eventId + " " + label + " " + count);
    }

    /** The calls recorded so far, oldest first, e.g. "onEvent login ok 1". */
    public static List<String> getRecords() {
        synchronized (sRecords) {
            return new ArrayList<String>(sRecords);
        }
    }

    private static void record(String entry) {
        synchronized (sRecords) {
            sRecords.add(entry);
        }
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
