/*
 * Drives the revoke of a message. A waiting dialog is shown while the request is in flight and
 * dismissed on either outcome, and the result goes to the page through the bridge with the held
 * message. A failure also shows a toast, using the server's error description when present and a
 * fixed retry hint otherwise. startTimeOutTimer arms a 60 second timer whose expiry calls
 * onSendFail(null) and then unregisters this listener.
 */
package com.student.ischool.socket.lecture;

import android.os.RemoteException;
import android.widget.Toast;

import com.student.ischool.framework.browser.IJSBridge;
import com.student.ischool.framework.util.BottomMenuManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.socket.ChatClientManager;
import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.SocketRespones;
import com.student.ischool.socket.model.WeiKeMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 撤回消息监听
 */
public class RevokeSendListener extends IMessageSendListener.Stub {
	protected String randomid;
	protected WeiKeMessage chatmessage;

	private IJSBridge mBridge;
	protected Timer mTimer;

	public RevokeSendListener(IJSBridge mBridge, WeiKeMessage chatmessage) {
		this.mBridge = mBridge;
		this.chatmessage = chatmessage;
	}

	@Override
	public void onSending() throws RemoteException {
		BottomMenuManager.showWaitingDialog(mBridge.getContext(), "撤回消息中...");
	}

	@Override
	public synchronized void onSendSuccess() throws RemoteException {
		BottomMenuManager.dismissBottomMenu(mBridge.getContext());
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mBridge.excutecmd("onRevokeSuccess", chatmessage);

	}

	@Override
	public synchronized void onSendFail(SocketRespones respones) throws RemoteException {
		// Fallback text, used on timeout and whenever the response's error description is empty.
		String tips = "撤回消息失败，请重试";
		// 超时时 respones 为 null
		if (respones != null && !IschoolUtil.isEmpty(respones.errorDescription)) {
			tips = respones.errorDescription;
		}
		ToastManager.showCommonToast(mBridge.getContext(), tips, Toast.LENGTH_SHORT);
		// The dialog is dismissed after the toast is shown; the same dismissal happens on success.
		BottomMenuManager.dismissBottomMenu(mBridge.getContext());
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		mBridge.excutecmd("onRevokeFail", chatmessage);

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
				// onSendFail declares RemoteException, so the task catches and prints it; in that
				// case removeListener is skipped.
				try {
					synchronized (RevokeSendListener.this) {
						// Skips a stale task whose timer was replaced, or already cleared by a
						// reported outcome.
						if (mTimer != timer) {
							return;
						}
						onSendFail(null);
					}
					ChatClientManager.removeListener(mBridge.getContext(),
							RevokeSendListener.this);
				} catch (RemoteException exception) {
					exception.printStackTrace();
				}
			}
		}, time);
		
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
	public void setChatMessage(ChatMessage chatmessage) throws RemoteException {

	}

	@Override
	public ChatMessage getChatMessage() throws RemoteException {

		// Returns the message given to the constructor; setChatMessage above leaves it unchanged.
		return chatmessage;
	}

}
