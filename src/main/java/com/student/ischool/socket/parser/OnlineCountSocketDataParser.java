/*
 * Rebroadcasts online-count updates from the server with the action online, carrying the parsed
 * WeiKeMessage under chat.message.
 */
package com.student.ischool.socket.parser;

import android.content.Intent;

import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.socket.model.WeiKeMessage;

public class OnlineCountSocketDataParser extends SocketDataParser {

    public OnlineCountSocketDataParser(ChatClientSocketManager client) {
        super(client);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void doParser(final SocketRespones response) {
        super.doParser(response);

        Runnable run = new Runnable() {

            @Override
            public void run() {
                // Only status 0 is broadcast. Unlike the lecture and question parsers, there is no
                // roomid check, so any message parsed from a successful reply is sent.
                if (response.status == 0) {
                    WeiKeMessage message = new WeiKeMessage();
                    IschoolUtil.readJsonFromStr(message, (String) response.message);
                    Intent intent = new Intent();
                    intent.setAction("online");
                    intent.putExtra("chat.message", message);
                    mClient.getContext().sendBroadcast(intent);
                }
            }
        };

        // Work is queued only for a non-empty body. The base class's session handling has already
        // run either way.
        if (!IschoolUtil.isEmpty((String) response.message)) {
            IschoolUtil.queueWork(run, true);
        }
    }
}
