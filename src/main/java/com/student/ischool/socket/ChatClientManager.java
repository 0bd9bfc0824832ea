/*
 * Client-side singleton that starts and binds SocketService, then forwards chat operations to its
 * IChatService binder. Building the instance, through getInstance or startService, starts the
 * service if it is not running and binds to it. onServiceConnected stores the binder, sets the
 * connect status to 0, copies the token and user info across, and starts the socket. Each static
 * forwarder uses the current binder. When the binder is null, a background thread is used to
 * retry, limited by a shared tryCount. A DeadObjectException leads to stopService, which unbinds
 * and stops the service but keeps mInstance for later rebinding.
 */
package com.student.ischool.socket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.socket.model.WeiKeMessage;

/**
 *@description 聊天socket服务的客户端,绑定SocketService并转发调用
 */
public class ChatClientManager {
    private final static String TAG = "ChatClientManager";
    /**
     * The application context, so the binding is tied to the process rather than to whichever
     * Activity first called in.
     */
    private Context mContext;
    /**
     * Null until onServiceConnected, and again after a disconnect or stopService; every forwarder
     * checks it to choose between calling and retrying.
     */
    private IChatService mChatService;
    /**
     * The return value of bindService, cleared on disconnect and in stopService; stopService
     * unbinds only while it is true.
     */
    public boolean mIsBindService;

    /**
     * Lazily created singleton. getInstance and startService both create the instance under the
     * class lock.
     */
    protected static ChatClientManager mInstance;
    /**
     * Shared by all forwarders, so retries from different operations count against one limit. The
     * check is tryCount++ < 10, so values 0 to 9 pass and at most 10 retries start until a connect
     * or disconnect resets it to 0.
     */
    private static int tryCount = 0;

    /**
     * Never returns null; the first call also starts and binds the service through the
     * constructor.
     */
    public static synchronized ChatClientManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ChatClientManager(context);
        }
        return mInstance;
    }

    private ChatClientManager(Context context) {
        mContext = context.getApplicationContext();
        startChatService();
    }

    /**
     * A started service keeps running independent of binding, so it is started first when not
     * running. It is then bound if no binder exists yet; otherwise only its connect status is
     * reset to 0.
     */
    private void startChatService() {
        ComponentName componentName = new ComponentName(mContext, SocketService.class.getName());
        Intent intent = new Intent(mContext, SocketService.class);

            if (!PackageUtil.isServiceRunning(mContext, componentName)) {
                mContext.startService(intent);
            }

        if (mChatService == null) {
            // Binding completes asynchronously: mChatService is set later in onServiceConnected,
            // not by this call.
            mIsBindService = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!mIsBindService) {
                AspLog.e(TAG,"bind DownloadService error!", new IllegalStateException());
            }
        } else {
            try {
                mChatService.setConnectStatus(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A field initializer, so it is assigned before the constructor body calls startChatService
     * and bindService never receives a null connection.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            AspLog.v(TAG, "chatsocket service is connected");
            // Wraps the raw binder in the IChatService proxy.
            mChatService = IChatService.Stub.asInterface(service);
            try {
                mChatService.setConnectStatus(0);
                // Copies the current token and user info from LoginHelper to the service before
                // the socket is started.
                mChatService.synTokenUserinfo(LoginHelper.getInstance(mContext).getTokenInfo(),LoginHelper.getInstance(mContext).getUserInfo());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // This callback arrives after the constructor has returned and mInstance is set, so
            // startSocket, which reads mInstance directly, finds this instance.
            startSocket(mContext);
            tryCount =0;
        }

        // Called when the service's process goes away without an unbind; clearing the binder sends
        // later forwarder calls down the retry path.
        public void onServiceDisconnected(ComponentName className) {
            AspLog.v(TAG, "billing service is disconnected");
            mChatService = null;
            mIsBindService = false;
            tryCount = 0;
        }
    };

    /**
     * The pattern shared by the forwarders: call the binder and return, or on RemoteException try
     * showToastMessage(0, null) on the same binder and ignore its failure. With no binder, a retry
     * thread is started. Example: the first call with a null binder raises tryCount from 0 to 1,
     * starts the service, sleeps 800 ms, then calls lectorSpeak again.
     */
    public static void lectorSpeak(final Context context, final WeiKeMessage data, final IMessageSendListener listener) {
        ChatClientManager instance = ChatClientManager.getInstance(context);
        if (instance != null) {
            // A local copy, so a concurrent disconnect that nulls the field cannot change the
            // binder in the middle of this call.
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.lectorSpeak(data,listener);
                    return;
                } catch (RemoteException e) {
                    // A DeadObjectException means the service process has died, so the binding is
                    // dropped and the service stopped.
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            // Runs off the caller's thread so the 800 ms wait does not block it. If binding takes
            // longer than that, the retry comes back here and spends another attempt.
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.lectorSpeak(context,data,listener);
                }

            }.start();
        }
    }
    /**
     * Same pattern as lectorSpeak, forwarding to listenerSpeak.
     */
    public static void listenerSpeak(final Context context, final WeiKeMessage data, final IMessageSendListener listener) {
        ChatClientManager instance = ChatClientManager.getInstance(context);
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.listenerSpeak(data,listener);
                    return;
                } catch (RemoteException e) {
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.listenerSpeak(context,data,listener);
                }

            }.start();
        }
    }
    /**
     * Same pattern, entering the room given by roomid.
     */
    public static void inroom(final Context context, final String roomid, final IMessageSendListener listener) {
        ChatClientManager instance = ChatClientManager.getInstance(context);
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.inroom(roomid,listener);
                    return;
                } catch (RemoteException e) {
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.inroom(context,roomid,listener);
                }

            }.start();
        }
    }

    /**
     * Reads mInstance directly instead of calling getInstance. When no manager exists yet, the
     * retry path's startService creates one and then calls again.
     */
    public static void outroom(final Context context, final String roomid) {
        ChatClientManager instance = ChatClientManager.mInstance;
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.outroom(roomid);
                    return;
                } catch (RemoteException e) {
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.outroom(context,roomid);
                }

            }.start();
        }
    }

    /**
     * Also reads mInstance directly; onServiceConnected calls it once the binder is stored.
     */
    public static void startSocket(final Context context) {
        ChatClientManager instance = ChatClientManager.mInstance;
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.start();
                    return;
                } catch (RemoteException e) {
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.startSocket(context);
                }

            }.start();
        }
    }

    /**
     * Unlike the others, any RemoteException, dead or not, only triggers the toast call. With no
     * binder, the retry path starts the service and then closes it.
     */
    public static void close(final Context context) {
        ChatClientManager instance = ChatClientManager.getInstance(context);
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.close();
                    try {
                        // Sleeps 800 ms on the caller's thread between the close request and
                        // stopping the service.
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.stopService(context);
                    return;
                } catch (RemoteException e) {
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.close(context);
                }

            }.start();
        }
    }

    /**
     * Same pattern, but a DeadObjectException stops the service and then calls restart again.
     */
    public static void restart(final Context context) {
        ChatClientManager instance = ChatClientManager.getInstance(context);
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.restart();
                    return;
                } catch (RemoteException e) {
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                        // stopService has just nulled mChatService, so this nested call takes the
                        // retry path. After it returns, execution still reaches the toast call on
                        // the old binder below.
                        restart(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.restart(context);
                }

            }.start();
        }
    }

    /**
     * Same pattern, forwarding to revokeLecture.
     */
    public static void revoke(final Context context, final WeiKeMessage data, final IMessageSendListener listener) {
        ChatClientManager instance = ChatClientManager.getInstance(context);
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.revokeLecture(data,listener);
                    return;
                } catch (RemoteException e) {
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.revoke(context,data,listener);
                }

            }.start();
        }
    }

    /**
     * Holds the same class lock as getInstance, so the two cannot both create an instance. Without
     * an instance it creates one, which starts and binds the service; otherwise it runs
     * startChatService again, which binds only if the binder is null.
     */
    public static void startService(final Context context) {
        synchronized (ChatClientManager.class) {
            if (mInstance == null) {
                AspLog.i(TAG, "startService");
                mInstance = new ChatClientManager(context);
                return;
            }
            try {
                mInstance.startChatService();
            } catch (Exception e) {
                AspLog.e(TAG, "mDownloadService.init() error,reason=" + e);
            }
        }
    }

    /**
     * Same pattern, removing the listener from the service.
     */
    public static void removeListener(final Context context,final IMessageSendListener listener){
        ChatClientManager instance = ChatClientManager.getInstance(context);
        if (instance != null) {
            final IChatService mChatService = instance.mChatService;
            if (mChatService != null) {
                try {
                    mChatService.removeListener(listener);
                    return;
                } catch (RemoteException e) {
                    if (e instanceof DeadObjectException) {
                        stopService(context);
                    }
                    try {
                        mChatService.showToastMessage(0, null);
                    } catch (RemoteException e1) {
                    }
                    return;
                }
            }
        }
        AspLog.e(TAG, "startDownload5 mDownloadService has not started");
        if(tryCount++ < 10){
            AspLog.v(TAG,"retry start mDownloadService count = "+tryCount);
            new Thread(){
                @Override
                public void run() {
                    ChatClientManager.startService(context);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ChatClientManager.removeListener(context,listener);
                }

            }.start();
        }

    }

    /**
     * mInstance is left in place, so a later startService rebinds the same object. When no
     * instance exists, the unbind step fails inside the try and is skipped, and the passed context
     * stops the service.
     */
    public static void stopService(Context context) {
        AspLog.i(TAG, "stopService");
        ChatClientManager instance;
        synchronized (ChatClientManager.class) {
            instance = mInstance;
        }
        if (instance != null) {
            // Unbinding must use the context that made the binding, so the instance's application
            // context replaces the argument.
            context = instance.mContext;
        }
        try {
            if (instance.mIsBindService && instance.mServiceConnection != null) {
                context.unbindService(instance.mServiceConnection);
                instance.mIsBindService = false;
                // unbindService does not trigger onServiceDisconnected, so the binder and flag are
                // cleared here by hand.
                instance.mChatService = null;
            }
        } catch (Exception e) {
        }

        if (context != null) {
            Intent intent = new Intent(context, SocketService.class);
            // Stops the started service; once it is also unbound, nothing keeps it alive.
            context.stopService(intent);
        }
    }
}
