/*
 * Handles the server's confirmation of message revokes. The body is a JSON array of ChatMessage.
 * For each entry, the code finds the listener in mClient.mListeners whose random id equals that
 * entry's mid. It calls onSendSuccess on that listener and then removes it. Entries that match no
 * listener are skipped.
 */
package com.student.ischool.socket.parser;

import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.SocketRespones;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 撤回消息解析器
 */
public class RevokeSocketDataParser extends SocketDataParser {

    public RevokeSocketDataParser(ChatClientSocketManager client) {
        super(client);
    }

    @Override
    public void doParser(final SocketRespones response) {
        super.doParser(response);

        Runnable run = new Runnable() {

            @Override
            public void run() {
                // The TypeToken subclass keeps the generic element type, so Gson builds
                // ChatMessage objects rather than untyped maps.
                Type type = new TypeToken<ArrayList<ChatMessage>>() {
                }.getType();
                ArrayList<ChatMessage> list = new Gson().fromJson((String) response.message, type);

                // A null result or an empty array does nothing.
                if (list != null && list.size() > 0) {

                    for (int i = 0; i < list.size(); i++) {
                        ChatMessage chatMessage = list.get(i);
                        IMessageSendListener client = null;
                        for (IMessageSendListener c : mClient.mListeners) {
                            try {
                                // Here the key is the message's mid, not a ranid as in the send
                                // and join parsers. Revoke listeners must therefore report the mid
                                // as their random id.
                                if (!IschoolUtil.isEmpty(chatMessage.mid) && chatMessage.mid.equals(c.getRandomId())) {
                                    client = c;
                                    break;
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        if (client != null) {
                            try {
                                client.onSendSuccess();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // Removing the listener after notifying it means a second entry with
                            // the same mid finds no listener and is ignored.
                            mClient.mListeners.remove(client);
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
