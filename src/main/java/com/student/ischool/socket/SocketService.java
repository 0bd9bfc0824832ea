/*
 * Android service used only through binding: onBind hands back what
 * ChatClientSocketManager.getInstance returns for this service. Start requests return
 * START_STICKY, so the system recreates the service after killing it, and each creation is logged.
 */
package com.student.ischool.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.student.ischool.framework.util.AspLog;

/**
 * 聊天socket服务,绑定后返回ChatClientSocketManager(IChatService)
 */
public class SocketService extends Service {
    private final static String TAG = "SocketService";

    @Override
    public void onCreate() {
        super.onCreate();
        AspLog.v(TAG, "chat socket service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return ChatClientSocketManager.getInstance(this);
    }
}
