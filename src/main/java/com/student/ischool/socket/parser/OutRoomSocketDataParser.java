/*
 * Handles the server's reply about leaving a chat room. When the status is 1, it parses the body
 * and passes the reply's ranid to mClient.outroom. Any other status only gets the base class's
 * session check.
 */
package com.student.ischool.socket.parser;

import android.os.RemoteException;

import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.socket.ChatClientSocketManager;
import com.student.ischool.socket.model.ReplyMessage;
import com.student.ischool.socket.model.SocketRespones;

/**
 * 离开聊天室解析器
 */
public class OutRoomSocketDataParser extends SocketDataParser {

	public OutRoomSocketDataParser(ChatClientSocketManager client) {
		super(client);
	}

	@Override
	public void doParser(final SocketRespones response) {
		super.doParser(response);

		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Only status 1 triggers outroom. Status 0 and the rest do nothing here beyond
				// what the base class has done.
				if(response.status == 1){
					ReplyMessage message = new ReplyMessage();
					IschoolUtil.readJsonFromStr(message, (String) response.message);
					try {
						// outroom is called on a queued worker, and a RemoteException from it is
						// printed and ignored.
						mClient.outroom(message.ranid);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};

		if (!IschoolUtil.isEmpty((String) response.message)) {
			IschoolUtil.queueWork(run, true);
		}
	}

}
