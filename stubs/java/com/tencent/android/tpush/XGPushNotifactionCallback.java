// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: no push server is reached; called when a notification push arrives.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notification);
}
