/*
 * Tracks one lecture message through sending: it stamps the message and reports success or failure
 * to the page through the bridge. If no result arrives in time, it fails the message itself.
 * startTimeOutTimer arms a 60 second timer, and onSendSuccess and onSendFail cancel it. All three
 * hold the object lock, so a pending timeout that finds its timer replaced or cleared does
 * nothing.
 */
package com.student.ischool.socket.lecture;

import android.os.RemoteException;

import com.student.ischool.framework.browser.IJSBridge;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.socket.model.WeiKeMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 课堂消息发送监听
 */
public class LectureMessageSendListener extends IMessageSendListener.Stub {
	protected String randomid;
	protected WeiKeMessage chatmessage;
	protected IJSBridge mBridge;
	protected Timer mTimer;
	public LectureMessageSendListener(IJSBridge mBridge, WeiKeMessage chatmessage) {
		this.chatmessage = chatmessage;
		this.mBridge = mBridge;
	}

	@Override
	public void onSending() {
		chatmessage.status = ChatMessage.STATUS_SENDING;
		chatmessage.time = System.currentTimeMillis();
		// The sender id is taken from the current login's token info.
		chatmessage.senderid = LoginHelper.getInstance(mBridge.getContext())
				.getTokenInfo().mUserId;

	}

	@Override
	public synchronized void onSendSuccess() {
		chatmessage.status = ChatMessage.STATUS_SENDSUCCESS;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mBridge.excutecmd("onLectureSendSuccess", chatmessage);

	}

	@Override
	public synchronized void onSendFail(SocketRespones respones) {
		chatmessage.status = ChatMessage.STATUS_SENDFAIL;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mBridge.excutecmd("onLectureSendFail", chatmessage);

	}

	@Override
	public void setRandomId(String id) {
		randomid = id;
	}

	@Override
	public String getRandomId() {
		return randomid;
	}

	@Override
	public synchronized void startTimeOutTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// 60000 ms, that is 60 seconds, before the message is reported as failed.
		long time = 60000;

		mTimer = new Timer();
		final Timer timer = mTimer;
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (LectureMessageSendListener.this) {
					// A later start, success or failure has replaced or cleared mTimer, so this
					// task is stale and must not report a failure.
					if (mTimer != timer) {
						return;
					}
					onSendFail(null);
				}
				// Unregistration runs outside the lock, after onSendFail has already cleared
				// mTimer.
				ChatClientManager.removeListener(mBridge.getContext(),
						LectureMessageSendListener.this);
			}
		}, time);

	}

	@Override
	public WeiKeMessage getChatMessage() {
		return chatmessage;
	}

	@Override
	public void setChatMessage(ChatMessage chatmessage) throws RemoteException {
		// Copies only the id, time and status, keeping the content and room of the object that the
		// bridge is later handed.
		this.chatmessage.mid = chatmessage.mid;
		this.chatmessage.time = chatmessage.time;
		this.chatmessage.status = chatmessage.status;
	}

}
