// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: no push server is reached; channel and
// notification callback of the app; registering and tags are kept on the device and answered through the app's receiver.
package com.tencent.android.tpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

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

    /** The stand-in's own store: this device's token and the tags it holds. */
    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
    }

    /** Registers this device; its token (made once) comes back through the receiver's onRegisterResult. */
    public static void registerPush(Context context) {
        String token = store(context).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store(context).edit().putString("token", token).commit();
        }
        feedback(context, XGPushBaseReceiver.TYPE_REGISTER, XGPushBaseReceiver.EXTRA_TOKEN, token);
    }

    /** Adds a tag this device holds; answered through onSetTagResult. */
    public static void setTag(Context context, String tagName) {
        changeTag(context, tagName, true, XGPushBaseReceiver.TYPE_SET_TAG);
    }

    /** Drops a tag this device holds; answered through onDeleteTagResult. */
    public static void deleteTag(Context context, String tagName) {
        changeTag(context, tagName, false, XGPushBaseReceiver.TYPE_DELETE_TAG);
    }

    private static void changeTag(Context context, String tagName, boolean add, int type) {
        Set<String> tags = new HashSet<String>(store(context).getStringSet("tags", new HashSet<String>()));
        if (add) {
            tags.add(tagName);
        } else {
            tags.remove(tagName);
        }
        store(context).edit().putStringSet("tags", tags).commit();
        feedback(context, type, XGPushBaseReceiver.EXTRA_TAG_NAME, tagName);
    }

    /** Sends the app's receiver the result of an operation, as the SDK does after its server answers. */
    private static void feedback(Context context, int type, String key, String value) {
        context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, type)
                .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(key, value));
    }
}
