/*
 * Reads a chat socket line by line on its own thread, joins lines into one JSON text until an
 * "<EOF>" line, decodes it into a SocketRespones and passes it to the parser picked by its method
 * value ("message", "new" or "online"). Each parser puts its real work on AspireUtils.queueWork,
 * so the reading loop never waits for the database or the UI. Messages and notifications are
 * stored through ChatDBHelper and broadcast as "receive.message" or "receive.new", while online
 * replies set the client's login flag. When the loop stops, the owning client is marked
 * disconnected and logged out.
 */
package com.student.ischool.chat;

import android.content.Intent;
import android.widget.Toast;

import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.data.chat.Notification;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

public class ClientThread implements Runnable {

    private static final String TAG = "ClientThread";

    private AbstractClientSocket mClient;

    private Socket              mSocket;

    /**
     * Holds the response decoded last; a new object replaces it at each "<EOF>" line, and the
     * message and new parsers read it to decide whether to queue work.
     */
    private SocketRespones        mSocketResponse;

    /**
     * Maps a response's method string to its parser; it is filled once in the constructor, and a
     * method with no entry is silently ignored.
     */
    private ConcurrentHashMap<String, SocketDataParser> mPasers;

    public ClientThread(AbstractClientSocket client, Socket socket) {
        this.mClient = client;
        this.mSocket = socket;

        initParser();
    }

    private void initParser() {
        mPasers = new ConcurrentHashMap<String, SocketDataParser>();
        // Keys are compared exactly, case included, against the method field of each response.
        mPasers.put("message", new MessageScoketDataParser());
        mPasers.put("new", new NewSocketDataParser());
        mPasers.put("online", new OnlineSocketDataParser());
    }

    @Override
    public void run() {
        AspLog.v(TAG, "start receive message thread");
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = mSocket.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            // Lines are appended with no separator, so a JSON text split across lines is rejoined
            // directly.
            StringBuffer buffer = new StringBuffer();
            // Lines are collected until an "<EOF>" marker closes one JSON response
            while (true) {

                if (mSocket.isClosed()) {
                    mSocket.close();
                }
                if (mSocket != null && mSocket.isConnected()) {
                    String temp = reader.readLine();
                    // readLine gives null at end of stream, the one normal way out of the loop.
                    if (temp == null) {
                        break;
                    }
                    // Lines rejected by AspireUtils.isEmpty are neither buffered nor logged.
                    if (!AspireUtils.isEmpty(temp)) {
                        if (temp.equals("<EOF>")) {
                            mSocketResponse = new SocketRespones();
                            // Fills the response's fields from the joined text; for example the
                            // lines {"method": and "online","status":0} followed by "<EOF>" give
                            // method "online" and route to OnlineSocketDataParser.
                            AspireUtils.readJsonFromStr(mSocketResponse, buffer.toString());
                            String method = mSocketResponse.method;
                            if (!AspireUtils.isEmpty(method)) {
                                SocketDataParser paser = mPasers.get(method);
                                if (paser != null) {
                                    paser.doParser(mSocketResponse);
                                }
                            }
                            // The buffer is cleared only on the terminator, and it is cleared even
                            // when the method is empty or unknown, so a bad response does not
                            // spill into the next.
                            buffer = new StringBuffer();
                        } else {
                            buffer.append(temp);
                        }
                        // Every non-empty line is logged, the "<EOF>" marker included.
                        AspLog.e(TAG, "receive message:" + temp);

                    }
                }
            }
        } catch (Exception e) {
            // The loop ends when the server closes the stream; any exception, including a read failure, ends it here.
            AspLog.e(TAG, "client socket suspend when send message");
            AspLog.e(TAG, e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs once the loop and cleanup finish, so the client reports it is neither connected nor
        // logged in after this thread stops reading.
        mClient.setIsConnect(false);
        mClient.setIsLogined(false);
    }

    /** 新消息解析 */
    public class NewSocketDataParser extends SocketDataParser {

        @Override
        public void doParser(final SocketRespones response) {
            // Parsing and storing run later on the work queue, and this returns at once to the
            // reading loop.
            Runnable parseRunnable = new Runnable() {

                @Override
                public void run() {
                    Notification notification = new Notification();
                    AspireUtils.readJsonFromStr(notification, (String) response.message);
                    // A stored notification starts unread; one without a newid is dropped with no
                    // database write and no broadcast.
                    notification.isread = false;
                    if (!AspireUtils.isEmpty(notification.newid)) {
                        ChatDBHelper.getInstance(mClient.getContext()).insertNotification(
                                notification);
                        Intent intent = new Intent("receive.new");
                        // The broadcast action "receive.new" is the one NewsDataFactory returns
                        // from getActionName.
                        IntentExtraDataHelper.putObject(intent, notification);
                        mClient.getContext().sendBroadcast(intent);
                    }
                }
            };
            // run passes mSocketResponse itself, so this checks the same message text the queued
            // task will parse.
            String jsonstr = (String) mSocketResponse.message;
            if (!AspireUtils.isEmpty(jsonstr)) {
                AspireUtils.queueWork(parseRunnable);
            }

        }

    }

    /** 在线信息解析 */
    public class OnlineSocketDataParser extends SocketDataParser {

        @Override
        public void doParser(final SocketRespones response) {
            Runnable parseRunnable = new Runnable() {

                @Override
                public void run() {
                    // Status 0 means the login succeeded; any other value clears the login flag
                    // and shows the server's errorDescription, or a fixed fallback text, in a
                    // short toast.
                    if (response.status == 0) {
                        mClient.setIsLogined(true);
                    } else {
                        mClient.setIsLogined(false);
                        String errormsg = response.errorDescription;
                        if (AspireUtils.isEmpty(errormsg)) {
                            errormsg = "登录服务器出错";
                        }
                        ToastManager.showCommonToast(mClient.getContext(), errormsg, Toast.LENGTH_SHORT);
                    }

                }
            };
            // Online replies are queued with no check of their message field.
            AspireUtils.queueWork(parseRunnable);
        }

    }

    /** 消息解析 */
    public class MessageScoketDataParser extends SocketDataParser {

        @Override
        public void doParser(final SocketRespones response) {
            Runnable parseRunnable = new Runnable() {

                @Override
                public void run() {
                    ChatMessage message = new ChatMessage();
                    AspireUtils.readJsonFromStr(message, (String) response.message);
                    // A message without a senderid is dropped with no database write and no
                    // broadcast.
                    if (!AspireUtils.isEmpty(message.senderid)) {
                        message.isReceive = true;
                        message.status = 8192;
                        // The id is the value inserChatMessage returns, turned into a String by
                        // concatenation.
                        message.id = ChatDBHelper.getInstance(mClient.getContext())
                                .inserChatMessage(message) + "";
                        Intent intent = new Intent("receive.message");
                        // The extra is keyed by ChatMessage's class name and sent under
                        // "receive.message", the action MessageDataFactory returns from
                        // getActionName.
                        intent.putExtra(ChatMessage.class.getName(), message);
                        mClient.getContext().sendBroadcast(intent);
                    }
                }
            };
            String jsonstr = (String) mSocketResponse.message;
            if (!AspireUtils.isEmpty(jsonstr)) {
                AspireUtils.queueWork(parseRunnable);
            }
        }

    }
    /**
     * Declared as an inner class so that its subclasses can reach mClient and mSocketResponse of
     * the enclosing thread.
     */
    public abstract class SocketDataParser {

        public abstract void doParser(SocketRespones response);
    }
}
