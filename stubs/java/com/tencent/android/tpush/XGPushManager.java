// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: no push server is reached; channel and notification callback of the app.
package com.tencent.android.tpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public class XGPushManager {
    static final String DEFAULT_CHANNEL_ID = "xg_default";
    static volatile String sChannelId = DEFAULT_CHANNEL_ID;
    static volatile XGPushNotifactionCallback sNotifactionCallback;

    /**
     * Creates the channel that notifications shown by XGNotifaction.doNotify() use.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 boolean enableVibration, boolean enableLights, boolean enableSound, Uri soundUri) {
        sChannelId = channelId;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(enableVibration);
            channel.enableLights(enableLights);
            if (!enableSound) {
                channel.setSound(null, null);
            } else if (soundUri != null) {
                channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            manager.createNotificationChannel(channel);
        }
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        sNotifactionCallback = callback;
    }

    /**
     * A notification push arrived: the app's callback decides whether to show it, else it is shown.
     */
    static void notificationArrived(XGNotifaction notification) {
        XGPushNotifactionCallback callback = sNotifactionCallback;
        if (callback != null) {
            callback.handleNotify(notification);
        } else {
            notification.doNotify();
        }
    }
}
