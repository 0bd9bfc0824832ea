// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: no push server is reached; settings only.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static volatile boolean sDebug;

    public static void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }
}
