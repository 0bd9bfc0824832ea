/*
 * Follows one question message through sending and also announces the start with an in-package
 * broadcast. onSending stamps the message and sends it as the chat.message extra of
 * send.question.message. startTimeOutTimer arms a 60 second timer that reports failure.
 * onSendSuccess and onSendFail cancel that timer and pass the message to the page through the
 * bridge, holding the same lock.
 */
package com.student.ischool.socket.lecture;

import android.content.Intent;
import android.os.RemoteException;

import com.student.ischool.framework.browser.IJSBridge;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.socket.model.WeiKeMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提问消息发送监听
 */
public class QuestionMessageSendListener extends IMessageSendListener.Stub {
	protected String randomid;
	protected WeiKeMessage chatmessage;
	protected IJSBridge mBridge;
	protected Timer mTimer;
	public QuestionMessageSendListener(IJSBridge mBridge, WeiKeMessage chatmessage) {
		this.chatmessage = chatmessage;
		this.mBridge = mBridge;
	}

	@Override
	public void onSending() {
		chatmessage.status = ChatMessage.STATUS_SENDING;
		chatmessage.time = System.currentTimeMillis();
		Intent in = new Intent("send.question.message");
		in.setPackage(mBridge.getContext().getPackageName());
		// The extra is written with WeiKeMessage.writeToParcel, which includes roomid.
		in.putExtra("chat.message", chatmessage);
		mBridge.getContext().sendBroadcast(in);
	}

	@Override
	public synchronized void onSendSuccess() {
		chatmessage.status = ChatMessage.STATUS_SENDSUCCESS;
		// Cancelling here and nulling the field makes a pending timeout task see a mismatch and
		// skip its failure report.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		mBridge.excutecmd("onQuestionSendSuccess", chatmessage);

	}

	@Override
	public synchronized void onSendFail(SocketRespones respones) {
		chatmessage.status = ChatMessage.STATUS_SENDFAIL;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mBridge.excutecmd("onQuestionSendFail", chatmessage);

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
		long time = 60000;
		mTimer = new Timer();
		final Timer timer = mTimer;
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (QuestionMessageSendListener.this) {
					// Stale timer: a restart, success or failure already replaced or cleared
					// mTimer.
					if (mTimer != timer) {
						return;
					}
					// onSendFail with a null response reacquires this same lock reentrantly and
					// cancels this timer from inside its own task.
					onSendFail(null);
				}
				ChatClientManager.removeListener(mBridge.getContext(),
						QuestionMessageSendListener.this);
			}
		}, time);

	}

	@Override
	public WeiKeMessage getChatMessage() throws RemoteException {
		return chatmessage;
	}

	@Override
	public void setChatMessage(ChatMessage chatmessage) throws RemoteException {
		this.chatmessage.mid = chatmessage.mid;
		this.chatmessage.time = chatmessage.time;
		this.chatmessage.status = chatmessage.status;

	}

}
