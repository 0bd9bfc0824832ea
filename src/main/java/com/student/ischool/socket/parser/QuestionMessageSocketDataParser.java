/*
 * Turns question messages pushed by the server into a local broadcast. After the base class's
 * session check, a queued task parses the body into a WeiKeMessage. If the message carries a room
 * id, the task broadcasts it with the action receive.questionmessage.
 */
package com.student.ischool.socket.parser;

import android.content.Intent;

import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.socket.model.WeiKeMessage;

/**
 * 提问数据解析器
 */
public class QuestionMessageSocketDataParser extends SocketDataParser {

    public QuestionMessageSocketDataParser(ChatClientSocketManager client) {
        super(client);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void doParser(final SocketRespones response) {
        super.doParser(response);

        Runnable run = new Runnable() {

            @Override
            public void run() {
                WeiKeMessage message = new WeiKeMessage();
                IschoolUtil.readJsonFromStr(message, (String) response.message);

                // A message without roomid is dropped, so no broadcast goes out for incomplete
                // payloads.
                if (!IschoolUtil.isEmpty(message.roomid)) {
                    // Flags the message as received, so listeners can tell it apart from messages
                    // this client sent.
                    message.isReceive = true;
                    Intent intent = new Intent();
                    intent.setAction("receive.questionmessage");
                    intent.putExtra("chat.message", message);
                    mClient.getContext().sendBroadcast(intent);
                }
            }
        };

        // An empty body skips parsing and broadcasting entirely.
        if (!IschoolUtil.isEmpty((String) response.message)) {
            IschoolUtil.queueWork(run, true);
        }
    }

}
