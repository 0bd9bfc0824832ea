/*
 * Keeps one SignalR hub connection over WebSocket for the chat and lecture service, exposed to
 * other processes through the IChatService binder stub. Outgoing requests go through sendMessage,
 * which serializes a SocketRequest to JSON and invokes the hub method named by its method field on
 * a background worker. Incoming "Receive" payloads go through parseParam, which picks a parser
 * from mPasers by method name. State callbacks keep mConnectStatus current and rejoin the rooms
 * held in mOnlineRoomIds after each reconnect. Speaking and revoking first pass through online(),
 * which may launch a login screen whose result comes back as a broadcast to myreceiver; start()
 * must run first to create the hub proxy and begin connecting.
 */
package com.student.ischool.socket;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.socket.lecture.InRoomSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.SocketRequest;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.socket.model.WeiKeMessage;
import com.student.ischool.socket.parser.ChatSocketDataParser;
import com.student.ischool.socket.parser.InRoomSocketDataParser;
import com.student.ischool.socket.parser.LectureMessageSocketDataParser;
import com.student.ischool.socket.parser.OnlineCountSocketDataParser;
import com.student.ischool.socket.parser.OutRoomSocketDataParser;
import com.student.ischool.socket.parser.QuestionMessageSocketDataParser;
import com.student.ischool.socket.parser.RevokeSocketDataParser;
import com.student.ischool.socket.parser.SocketDataParser;
import com.bralabex.signala.ConnectionState;
import com.bralabex.signala.hubs.HubConnection;
import com.bralabex.signala.hubs.HubInvokeCallback;
import com.bralabex.signala.hubs.HubOnDataCallback;
import com.bralabex.signala.hubs.IHubProxy;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.websocket.WebSocketTransport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * Process-wide singleton obtained through getInstance; every binder call and hub callback works on
 * this one instance's shared state.
 */
public class ChatClientSocketManager extends IChatService.Stub {

    private final static String TAG = "ChatClientSocketManager";
    /**
     * Listeners of requests still in flight: added by sendMessage, removed when a send fails, by
     * removeListener, or all at once by clearAllListener. The copy-on-write list lets removal
     * happen while another thread iterates.
     */
    public CopyOnWriteArrayList<IMessageSendListener> mListeners;
    /**
     * Room ids that are rejoined after every reconnect and that lectorSpeak and listenerSpeak
     * check before sending; outroom removes one id and close empties the queue.
     */
    public ConcurrentLinkedQueue<String> mOnlineRoomIds;
    protected static ChatClientSocketManager mInstance;
    private Context mContext;
    /**
     * Bound to the main looper, so retry attempts, the ping loop and the delayed start in restart
     * all run on the main thread.
     */
    private Handler mHandler;
    private boolean mIsLogining;
    private boolean mIsLogined;
    private LoginResultHandler mLoginResultHandler;
    private HubConnection mHubConnection;
    private final String ACTION_LOGIN_SUCCESS = "chat.login.success";
    private final String ACTION_LOGIN_FAIL = "chat.login.fail";
    private final String EXTRA_LOGIN_TOKEN = "chat.login.token";
    /**
     * Random per-instance value placed in both login result intents; myreceiver ignores any
     * broadcast that lacks this exact value.
     */
    private final String mLoginToken = UUID.randomUUID().toString();
    /**
     * Maps the "method" field of a server payload to its parser. parseParam ignores methods that
     * have no entry.
     */
    private ConcurrentHashMap<String, SocketDataParser> mPasers;
    private int mRetryCount;
    private Object synobject = new Object();
    private Timer mTimer;
    /**
     * Ping interval in milliseconds, 10 s.
     */
    private long mCheckTime = 10000;
    /**
     * Set by close so the self-rescheduling ping stops; connetServer sets it back to false.
     */
    private boolean mStopPing = false;

    private ChatClientSocketManager(Context context) {
        // The singleton keeps the application context, so it never holds on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper());
        mOnlineRoomIds = new ConcurrentLinkedQueue<String>();
        mListeners = new CopyOnWriteArrayList<IMessageSendListener>();
        // The anonymous subclass turns transport events into mConnectStatus values, which
        // sendMessage and retryConnetServer read.
        mHubConnection = new HubConnection(NetRequestGlobal.SIGNALR_URL, mContext, new WebSocketTransport()) {

            @Override
            public void OnError(final Exception exception) {
                AspLog.v(TAG, "On error: " + exception.getMessage());
                // Marking the connection failed makes sendMessage restart the connection on the
                // next send and lets retryConnetServer act.
                mConnectStatus = ConnectStatus.CONNECT_FAIL;
            }

            /*
             * When the connection receive data from server.
             */
            @Override
            public void OnMessage(final String message) {
            }

            /*
             * Callback to invoke when connection status is changed.
             */
            @Override
            public void OnStateChanged(final StateBase oldState,
                    final StateBase newState) {
                AspLog.v(TAG, "OnStateChanged: " + oldState.getState() + " -> "
                        + newState.getState());
                // On Connected the retry backoff resets, and every remembered room is rejoined. A
                // null listener is passed, so inroom wraps only an InRoomSendListener.
                if (newState.getState() == ConnectionState.Connected) {
                    mRetryCount = 0;
                    mConnectStatus = ConnectStatus.CONNECT_SUCCESS;
                    // Iteration over the concurrent queue is weakly consistent, so ids added or
                    // removed during the loop may or may not be visited.
                    for (Iterator<String> iterator = mOnlineRoomIds.iterator(); iterator.hasNext(); ) {
                        String id = iterator.next();
                        try {
                            AspLog.v(TAG,"重连后检查上次的房间号重新进入");
                            inroom(id,null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (newState.getState() == ConnectionState.Connecting) {
                    mConnectStatus = ConnectStatus.CONNECT_ING;
                } else if (newState.getState() == ConnectionState.Disconnected) {
                    mConnectStatus = ConnectStatus.CONNECT_FAIL;
                }
            }
        };
        // Both login result actions go to one receiver, which tells them apart by action after the
        // token check.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN_SUCCESS);
        filter.addAction(ACTION_LOGIN_FAIL);
        mContext.registerReceiver(myreceiver, filter);
        initParser();

    }

    /**
     * Keys must equal the method strings the server sends. Each parser receives this manager, so
     * it can reach the shared state and the listeners.
     */
    private void initParser() {
        mPasers = new ConcurrentHashMap<String, SocketDataParser>();
        mPasers.put("chat", new ChatSocketDataParser(this));
        mPasers.put("lecturemessage", new LectureMessageSocketDataParser(
                this));
        mPasers.put("questionmessage",
                new QuestionMessageSocketDataParser(this));
        mPasers.put("inroom", new InRoomSocketDataParser(this));
        mPasers.put("outroom", new OutRoomSocketDataParser(this));
        mPasers.put("revoke", new RevokeSocketDataParser(this));
        mPasers.put("onlinecount", new OnlineCountSocketDataParser(this));
    }


    /**
     * Reflects only the last recorded status, not the live hub state that sendMessage also checks.
     */
    public boolean isConneted() {
        return mConnectStatus == ConnectStatus.CONNECT_SUCCESS;
    }

    /**
     * Runs under this object's monitor and wakes every thread waiting on it. The send worker in
     * sendMessage locks the same monitor.
     */
    public void setIsLogined(boolean isLogined) {
        synchronized (this) {
            mIsLogined = isLogined;
            this.notifyAll();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 初始化登录监听广播的情况
     */
    private BroadcastReceiver myreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context receiverContext, Intent intent) {
            String action = "";
            if (intent != null) {
                action = intent.getAction();
            }
            // Broadcasts without the matching token are dropped. A null intent also returns here,
            // after the action was left empty.
            if (intent == null || !mLoginToken.equals(intent.getStringExtra(EXTRA_LOGIN_TOKEN))) {
                return;
            }
            if (ACTION_LOGIN_SUCCESS.equals(action)) {
                // The stored handler runs before the cookie header is added, so a send it queues
                // may be issued before the header exists.
                mIsLogining = false;
                setIsLogined(true);
                if (mLoginResultHandler != null) {
                    mLoginResultHandler.onLoggedSuccess();
                }
                // Builds a Cookie header from the freshly stored token info, so later requests on
                // the hub connection carry the login.
                mHubConnection.addHeader("Cookie", new MakeHttpHead(ChatClientSocketManager.this.mContext,
                        LoginHelper.getInstance(ChatClientSocketManager.this.mContext).getTokenInfo()).generateCookieStr());
            } else if (ACTION_LOGIN_FAIL.equals(action)) {
                mIsLogining = false;
                setIsLogined(false);
                if (mLoginResultHandler != null) {
                    mLoginResultHandler.onLoggedFail();
                }
            }
        }
    };
    /**
     * 连接的状态
     */
    private ConnectStatus mConnectStatus = ConnectStatus.CONNECT_FAIL;
    /**
     * Created once, in connetServer; sendMessage refuses to invoke while it is still null.
     */
    private IHubProxy mHub = null;
    /**
     * 设置最大尝试次数为10 次
     */
    private int MAX_RETRYCOUNT = 10;
    private int mIpIndex = -1;

    /**
     * 连接失败后重试
     */
    public void retryConnetServer() {
        if (mConnectStatus != ConnectStatus.CONNECT_FAIL) {
            return;
        }

        if (mRetryCount < MAX_RETRYCOUNT) {
            // Shows the computed delay in milliseconds before the attempt.
            ToastManager.showCommonToast(mContext, ((long) (1000 * Math.pow(2,
                    mRetryCount))) + " millseconds start", Toast.LENGTH_SHORT);
        } else {
            return;
        }
        /*
         * 每次重试 间隔时间倍增 1,2,4,8,16,32,64,128,256,512 秒
         */
        long delayMillis = (long) (1000 * Math.pow(2, mRetryCount));
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AspLog.e(TAG, "now retry connect server,retrycount = "
                        + mRetryCount);
                mRetryCount++;
                mHubConnection.Start();
            }
        }, delayMillis);

    }

    /**
     * The proxy and its "Receive" subscription are created only on the first call; later calls
     * just start the connection again and begin another ping chain.
     */
    private void connetServer() {
        try {
            if (mHub == null) {
                mHub = mHubConnection.CreateHubProxy("Receive");
                mHub.On("Receive", new HubOnDataCallback() {

                    @Override
                    public void OnReceived(JSONArray args) {
                        // Each array element that is a String is parsed on its own. Elements of
                        // any other type are skipped.
                        if (args.length() > 0) {
                            for (int i = 0; i < args.length(); ++i) {
                                Object data = args.opt(i);
                                if (data instanceof String) {
                                    parseParam((String) data);
                                }
                            }
                        }
                    }

                });
            }
            mHubConnection.Start();
            mStopPing = false;
            ping();

        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is read as a SocketRespones, and its message object is turned back into a JSON
     * string before dispatch, so each parser decodes the body itself. Any error, such as malformed
     * JSON or a null method, is logged and swallowed.
     */
    public void parseParam(String data) {
        try {

            Gson gson = new Gson();
            SocketRespones respones = gson.fromJson(data, SocketRespones.class);
            if (respones.message != null) {
                respones.message = gson.toJson(respones.message);
            }

            SocketDataParser parser = mPasers.get(respones.method);
            if (parser != null) {
                parser.doParser(respones);
            }
        } catch (Exception e) {
            AspLog.e(TAG, e.toString());
        }
    }

    /**
     * Created lazily on first use; later calls ignore the context argument.
     */
    public static ChatClientSocketManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ChatClientSocketManager(context);
        }
        return mInstance;
    }

    public static ChatClientSocketManager getChatHandler(Context context) {
        return getInstance(context);
    }

    /**
     * While a connection attempt is in progress the request is dropped and the handler is never
     * called. If already logged in, the handler succeeds at once on the calling thread. Otherwise
     * it is kept in mLoginResultHandler and invoked later by myreceiver.
     */
    private void online(LoginResultHandler loginResultHandler) {
        if (mConnectStatus == ConnectStatus.CONNECT_ING) {//正在连接不管了
            return;
        }

        mLoginResultHandler = loginResultHandler;
        if (LoginHelper.getInstance(mContext).isLogged()) {
            mLoginResultHandler.onLoggedSuccess();
        } else {
            mIsLogining = true;
            Intent loginSuccess = new Intent(ACTION_LOGIN_SUCCESS);
            // Restricting the intent to this package keeps the login result broadcast inside the
            // app.
            loginSuccess.setPackage(mContext.getPackageName());
            loginSuccess.putExtra(EXTRA_LOGIN_TOKEN, mLoginToken);
            // Both PendingIntents use request code 0, but their actions differ, so they stay
            // distinct. FLAG_UPDATE_CURRENT refreshes the token extra of any existing one.
            PendingIntent successIntent = PendingIntent.getBroadcast(mContext,
                    0, loginSuccess, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent loginFail = new Intent(ACTION_LOGIN_FAIL);
            loginFail.setPackage(mContext.getPackageName());
            loginFail.putExtra(EXTRA_LOGIN_TOKEN, mLoginToken);
            PendingIntent failIntent = PendingIntent.getBroadcast(mContext, 0,
                    loginFail, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent lognIntent = LoginActivity
                    .getLaunchMeIntent(mContext,
                            successIntent,
                            failIntent);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            lognIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(lognIntent);
        }
    }


    /**
     * 发送信息到服务器
     *
     * @param chatMessage
     * @param cmd
     * @param chatListener
     */
    private void sendMessage(final ChatMessage chatMessage, final SocketRequest cmd,
                             final IMessageSendListener chatListener) {
        // Without a ranid, the current time in milliseconds becomes the id, for example
        // "1700000000000". The listener receives this id so it can match the server reply.
        if (TextUtils.isEmpty(chatMessage.ranid)) {
            chatMessage.ranid = "" + System.currentTimeMillis();
        }
        try {
            if (chatListener != null) {
                chatListener.setRandomId(chatMessage.ranid);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        cmd.message = chatMessage;

        sendMessage(cmd, chatListener);
    }

    /**
     * The listener is registered before the work is queued, so it can be found even if the send
     * fails. The worker holds this object's monitor, which serializes sends. A send goes out only
     * when the status is CONNECT_SUCCESS, the proxy exists and the hub reports Connected.
     */
    public void sendMessage(final SocketRequest sr, final IMessageSendListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        IschoolUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                synchronized (ChatClientSocketManager.this) {
                    if (mConnectStatus == ConnectStatus.CONNECT_SUCCESS && mHub != null &&
                            mHubConnection.getCurrentState().getState() == ConnectionState.Connected) {
                        try {
                            if (listener != null) {
                                // The listener learns the request is under way before the hub call
                                // is made.
                                listener.onSending();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        List<String> args = new ArrayList<String>();
                        Gson gson = new Gson();
                        args.add(gson.toJson(sr));
                        // The request becomes a single JSON string argument to the hub method
                        // named by sr.method. Only failures are reported here; a successful result
                        // leaves the listener registered for whatever later reports success.
                        mHub.Invoke(sr.method, args, new HubInvokeCallback() {
                            @Override
                            public void OnResult(boolean succeeded, String response) {
                                if (!succeeded) {
                                    if (listener != null) {
                                        try {
                                            listener.onSendFail(null);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        mListeners.remove(listener);
                                    }
                                }
                            }

                            @Override
                            public void OnError(Exception exception) {
                                if (listener != null) {
                                    try {
                                        listener.onSendFail(null);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    mListeners.remove(listener);
                                }
                            }
                        });

                        // The listener's timeout starts only after the invoke has been issued.
                        if (listener != null) {
                            try {
                                listener.startTimeOutTimer();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        AspLog.v(TAG, "send message success:" + sr.message);

                    } else {
                        AspLog.v(TAG, "is not connect to server when send message,try connect server now");
                        // A restart is attempted when either the recorded status or the live state
                        // is not connected. Either way, this send fails at once and is not queued
                        // for later.
                        if (mConnectStatus == ConnectStatus.CONNECT_FAIL || mHubConnection.getCurrentState().getState() != ConnectionState.Connected) {
                            mHubConnection.Start();
                        }

                        if (listener != null) {
                            try {
                                listener.onSendFail(null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            mListeners.remove(listener);
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * 进入房间
     *
     * @param roomId
     */
    @Override
    public void inroom(String roomId, IMessageSendListener listener) throws RemoteException {
        WeiKeMessage eventMessage = new WeiKeMessage();
        eventMessage.roomid = roomId;
        eventMessage.ranid = roomId;
        SocketRequest cmd = new SocketRequest();
        cmd.method = "inroom";
        InRoomSendListener inRoomSendListener = new InRoomSendListener(mContext, listener, roomId);
        this.sendMessage(eventMessage, cmd, inRoomSendListener);
    }

    /**
     * 离开房间
     *
     * @param roomId
     */
    @Override
    public void outroom(String roomId) throws RemoteException {
        // The room is forgotten before leaving, so a reconnect will not rejoin it.
        mOnlineRoomIds.remove(roomId);//进入房间又离开将数据清除
        WeiKeMessage eventMessage = new WeiKeMessage();
        eventMessage.roomid = roomId;
        eventMessage.ranid = roomId;
        SocketRequest cmd = new SocketRequest();
        cmd.method = "outroom";
        this.sendMessage(eventMessage, cmd, null);
    }

    /**
     * 听课发言
     *
     * @param message
     * @param listener
     */
    @Override
    public void lectorSpeak(final WeiKeMessage message, final IMessageSendListener listener) throws RemoteException {
        // For a room not recorded as joined, this rejoins first and returns. The helper listener's
        // onSendSuccess calls lectorSpeak again, and every other callback does nothing, so a
        // failed rejoin ends silently. Once the room is present, the message is sent as
        // "lecturemessage" after the login check.
        if (!mOnlineRoomIds.contains(message.roomid)) {
            ToastManager.showCommonToast(mContext, "重新进入房间", Toast.LENGTH_SHORT);
            inroom(message.roomid, new IMessageSendListener() {
                @Override
                public ChatMessage getChatMessage() throws RemoteException {
                    return null;
                }

                @Override
                public void setChatMessage(ChatMessage message) throws RemoteException {

                }

                @Override
                public void setRandomId(String rid) throws RemoteException {

                }

                @Override
                public String getRandomId() throws RemoteException {
                    return null;
                }

                @Override
                public void onSendSuccess() throws RemoteException {
                    lectorSpeak(message, listener);
                }

                @Override
                public void onSending() throws RemoteException {

                }

                @Override
                public void onSendFail(SocketRespones respones) throws RemoteException {

                }

                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void startTimeOutTimer() throws RemoteException {

                }
            });
            return;
        }
        online(new LoginResultHandler() {

            @Override
            public void onLoggedSuccess() {
                SocketRequest cmd = new SocketRequest();
                cmd.method = "lecturemessage";
                sendMessage(message, cmd, listener);
            }

            @Override
            public void onLoggedFail() {
                // Only this path tells the user that login failed; listenerSpeak and revokeLecture
                // ignore a failed login.
                ToastManager.showCommonToast(mContext, "登录失败无法发送内容", Toast.LENGTH_SHORT);
            }

        });
    }

    /**
     * Every mCheckTime ms a "ping" request with no listener is sent, and the runnable reschedules
     * itself until mStopPing is set. When disconnected, each ping goes through sendMessage's else
     * branch and calls Start on the hub, so the ping also retries the connection.
     */
    private void ping() {

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WeiKeMessage eventMessage = new WeiKeMessage();
                SocketRequest cmd = new SocketRequest();
                cmd.method = "ping";
                sendMessage(eventMessage, cmd, null);
                if (!mStopPing) {
                    ping();
                }
            }
        }, mCheckTime);

    }

    /**
     * 提问发言
     *
     * @param message
     * @param listener
     */
    @Override
    public void listenerSpeak(final WeiKeMessage message, final IMessageSendListener listener) throws RemoteException {
        // Same flow as lectorSpeak: rejoin the room first if needed, then resend itself on
        // success. Here the message goes out as "questionmessage", and a failed login is ignored.
        if (!mOnlineRoomIds.contains(message.roomid)) {
            ToastManager.showCommonToast(mContext, "重新进入房间", Toast.LENGTH_SHORT);
            inroom(message.roomid, new IMessageSendListener() {
                @Override
                public ChatMessage getChatMessage() throws RemoteException {
                    return null;
                }

                @Override
                public void setChatMessage(ChatMessage message) throws RemoteException {

                }

                @Override
                public void setRandomId(String rid) throws RemoteException {

                }

                @Override
                public String getRandomId() throws RemoteException {
                    return null;
                }

                @Override
                public void onSendSuccess() throws RemoteException {
                    listenerSpeak(message, listener);
                }

                @Override
                public void onSending() throws RemoteException {

                }

                @Override
                public void onSendFail(SocketRespones respones) throws RemoteException {

                }

                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void startTimeOutTimer() throws RemoteException {

                }
            });
            return;
        }
        online(new LoginResultHandler() {

            @Override
            public void onLoggedSuccess() {
                SocketRequest cmd = new SocketRequest();
                cmd.method = "questionmessage";
                sendMessage(message, cmd, listener);
            }

            @Override
            public void onLoggedFail() {

            }

        });
    }

    /**
     * 撤销听课内容
     *
     * @param message
     * @param listener
     * @throws RemoteException
     */
    @Override
    public void revokeLecture(final WeiKeMessage message, final IMessageSendListener listener) throws RemoteException {
        // No room check is made. The ranid is set to the message's mid, so the revoke is tracked
        // by the id of the message being withdrawn.
        online(new LoginResultHandler() {

            @Override
            public void onLoggedSuccess() {
                message.ranid = message.mid;
                SocketRequest cmd = new SocketRequest();
                cmd.method = "revoke";
                sendMessage(message, cmd, listener);
            }

            @Override
            public void onLoggedFail() {

            }

        });
    }

    /**
     * 已连接时手动断开连接并重置状态
     */
    @Override
    public void close() throws RemoteException {
        // Acts only while connected. In any other state nothing is reset and the ping loop
        // continues. DISCONNECT_BYUSER marks a deliberate stop, which start and setConnectStatus
        // turn back into CONNECT_FAIL.
        if (mConnectStatus == ConnectStatus.CONNECT_SUCCESS && mHubConnection != null) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mHubConnection.Stop();
            mConnectStatus = ConnectStatus.DISCONNECT_BYUSER;
            mIsLogined = false;
            mIsLogining = false;
            mRetryCount = 0;
            mOnlineRoomIds.clear();
            mStopPing = true;
        }
    }

    @Override
    public void start() throws RemoteException {
        AspLog.v(TAG, "login status=" + LoginHelper.getInstance(mContext).isLogged() + ",auto login status=" +
                LoginHelper.getAutoLoginIfEnable(mContext));
        // Turning a user disconnect back into CONNECT_FAIL lets retryConnetServer act again after
        // this start.
        if (mConnectStatus == ConnectStatus.DISCONNECT_BYUSER) {
            mConnectStatus = ConnectStatus.CONNECT_FAIL;
        }
        connetServer();
    }

    @Override
    public void showToastMessage(int errorCode, String errorMessage) {
        Resources resources = mContext.getResources();
        // Error code 0 is replaced by a localized message. Any other code keeps the given text,
        // and empty text shows no toast.
        switch (errorCode) {
            case 0: {
                errorMessage = resources.getString(R.string.download_callservicefailed);
            }
            break;
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastManager.showCommonToast(mContext, errorMessage, Toast.LENGTH_SHORT);
        }
    }


    /**
     * CONNECT_ING blocks online(), only CONNECT_SUCCESS allows sends, CONNECT_FAIL allows retries,
     * and DISCONNECT_BYUSER marks a close by the user.
     */
    public enum ConnectStatus {
        CONNECT_ING, CONNECT_SUCCESS, CONNECT_FAIL, DISCONNECT_BYUSER;
    }


    @Override
    public void setConnectStatus(int connectStatus) throws RemoteException {
        if (mConnectStatus == ConnectStatus.DISCONNECT_BYUSER) {
            mConnectStatus = ConnectStatus.CONNECT_FAIL;
        }
    }

    /**
     * 默认所有消息都失败
     */
    private void clearAllListener() {
        for (IMessageSendListener listener : mListeners) {
            try {
                listener.onSendFail(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mListeners.clear();
    }


    @Override
    public void removeListener(IMessageSendListener chatListener) throws RemoteException {
        mListeners.remove(chatListener);
    }


    /**
     * 同步登录令牌信息到本地登录状态
     *
     * @param tokenInfo
     * @param userInfo
     * @throws RemoteException
     */
    @Override
    public void synTokenUserinfo(TokenInfo tokenInfo, UserInfo userInfo) throws RemoteException {
        // Only the token is copied into the locally held token info; userInfo is not used.
        LoginHelper.getInstance(mContext).getTokenInfo().setFrom(tokenInfo);
    }

    @Override
    public void restart() throws RemoteException {
        // close only acts while connected, so from any other state this just calls start after
        // 1000 ms on the main thread.
        close();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    start();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }


}
