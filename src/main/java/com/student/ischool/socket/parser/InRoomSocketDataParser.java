/*
 * Handles the server's reply to a request to join a chat room. After the base class's session
 * check, a queued task parses the body into a ReplyMessage and looks up the listener whose random
 * id equals ranid. It records the room id on success and notifies the listener of success or
 * failure. Unlike the send parser, it leaves the listener in mClient.mListeners.
 */
package com.student.ischool.socket.parser;

import android.os.RemoteException;

import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ReplyMessage;
import com.student.ischool.socket.model.SocketRespones;

/**
 * 进入聊天室解析器
 */
public class InRoomSocketDataParser extends SocketDataParser {

    public InRoomSocketDataParser(ChatClientSocketManager client) {
        super(client);
    }

    @Override
    public void doParser(final SocketRespones response) {
        super.doParser(response);

        Runnable run = new Runnable() {

            @Override
            public void run() {
                ReplyMessage message = new ReplyMessage();
                IschoolUtil.readJsonFromStr(message, (String) response.message);
                IMessageSendListener client = null;

                for (IMessageSendListener c : mClient.mListeners) {
                    try {
                        // A listener that throws RemoteException while giving its id is skipped.
                        // The search then continues with the next one.
                        if (!IschoolUtil.isEmpty(message.ranid) && message.ranid.equals(c.getRandomId())) {
                            client = c;
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // 成功进入
                if (response.status == 0) {
                    // The ranid is recorded as an online room on status 0 even when no listener
                    // matched. The contains check keeps each id in the list only once.
                    if (!mClient.mOnlineRoomIds.contains(message.ranid)) {
                        mClient.mOnlineRoomIds.add(message.ranid);
                    }
                    if (client != null) {
                        try {
                            client.onSendSuccess();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 进入失败
                else {
                    // On any non-zero status, a matched listener receives the whole response. If
                    // nothing matched, the failure is silently ignored.
                    if (client != null) {
                        try {
                            client.onSendFail(response);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        if (!IschoolUtil.isEmpty((String) response.message)) {
            IschoolUtil.queueWork(run, true);
        }
    }

}
