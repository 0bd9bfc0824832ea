/*
 * Handles the server's reply to a sent chat message and reports the outcome to the listener that
 * sent it. The base class first handles any session-ending status. A queued task then parses the
 * reply body into a ReplyMessage and finds the waiting listener in mClient.mListeners whose random
 * id equals the reply's ranid. On status 0 it copies the server's mid and time into the listener's
 * ChatMessage and reports success. Any other status is passed to onSendFail. The listener is then
 * removed from mClient.mListeners.
 */
package com.student.ischool.socket.parser;

import android.os.RemoteException;

import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.media.WeikePlayManager;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.ReplyMessage;
import com.student.ischool.socket.model.SocketRespones;

/**
 * 发送消息解析器
 */
public class ChatSocketDataParser extends SocketDataParser {

    public ChatSocketDataParser(ChatClientSocketManager client) {
        super(client);
    }

    @Override
    public void doParser(final SocketRespones response) {
        // Runs synchronously before anything is queued, so status 2 and 4 clear login state even
        // when the reply body is empty.
        super.doParser(response);

        Runnable run = new Runnable() {

            @Override
            public void run() {
                ReplyMessage message = new ReplyMessage();
                IschoolUtil.readJsonFromStr(message, (String) response.message);
                IMessageSendListener client = null;

                // A RemoteException from one listener is printed and the loop moves on, so one
                // failing listener cannot stop the match. An empty ranid matches no listener, and
                // the reply is then dropped.
                for (IMessageSendListener c : mClient.mListeners) {
                    try {
                        if (!IschoolUtil.isEmpty(message.ranid) && message.ranid.equals(c.getRandomId())) {
                            client = c;
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                if (client != null) {

                    // The message is fetched through ReflectHelper by the method name
                    // getChatMessage. If the result is null, the field updates and the play queue
                    // are skipped, but onSendSuccess is still called.
                    ChatMessage chatMessage = (ChatMessage) ReflectHelper.callMethod(client, "getChatMessage", null, null);

                    // 发送成功
                    if (response.status == 0) {
                        if (chatMessage != null) {
                            chatMessage.mid = message.mid;
                            chatMessage.time = message.time;
                            chatMessage.status = 4097;
                            try {
                                // The updated message is written back to the listener so it sees
                                // the server-assigned mid and time.
                                client.setChatMessage(chatMessage);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }

                            // 类型为2的消息发送成功后，加入播放队列
                            if (chatMessage.type == 2) {
                                WeikePlayManager.getInstance(mClient.getContext()).addPlay(chatMessage.content);
                            }
                        }
                        try {
                            client.onSendSuccess();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // 处理其他状态
                    else {
                        try {
                            client.onSendFail(response);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // Removal happens after both success and failure, so each listener is notified
                    // at most once. A later reply with the same ranid finds no listener.
                    mClient.mListeners.remove(client);
                }

            }
        };

        // An empty body queues no work, so no listener is notified for that reply.
        if (!IschoolUtil.isEmpty((String) response.message)) {
            IschoolUtil.queueWork(run, true);
        }
    }

}
