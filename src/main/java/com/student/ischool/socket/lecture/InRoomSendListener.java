/*
 * Relays the outcome of a room-entry request in two ways: as a broadcast limited to this app's own
 * package, and to an optional wrapped listener. The broadcast action is inroom.success or
 * inroom.fail. Its roomid extra carries whatever was passed to setRandomId. No timeout is armed
 * here, because startTimeOutTimer is empty.
 */
package com.student.ischool.socket.lecture;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.student.ischool.socket.IMessageSendListener;
import com.student.ischool.socket.model.ChatMessage;
import com.student.ischool.socket.model.SocketRespones;

/**
 * 进入房间监听，结果以广播通知
 */
public class InRoomSendListener extends IMessageSendListener.Stub {

	/**
	 * Optional downstream listener; when it is null, only the broadcast is sent.
	 */
	private IMessageSendListener mSub;
	private String mRoomId;
	private String mRandomId;
	private Context mContext;
	public InRoomSendListener(Context context, IMessageSendListener messagelistener, String roomId) {
		mSub = messagelistener;
		mRoomId = roomId;
		mContext = context;
	}

	@Override
	public void onSending() {
	}

	@Override
	public void onSendSuccess() {
		Intent in = new Intent();
		in.setPackage(mContext.getPackageName());
		in.putExtra("roomid", mRandomId);
		in.setAction("inroom.success");
		mContext.sendBroadcast(in);
		if (mSub != null) {
			try {
				// A RemoteException from the wrapped listener is printed and swallowed; the
				// broadcast above has already gone out.
				mSub.onSendSuccess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSendFail(SocketRespones respones) {
		Intent in = new Intent();
		in.setPackage(mContext.getPackageName());
		in.putExtra("roomid", mRandomId);
		in.setAction("inroom.fail");
		mContext.sendBroadcast(in);
		if (mSub != null) {
			try {
				mSub.onSendFail(respones);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startTimeOutTimer() {
	}

	@Override
	public void setRandomId(String id) {
		mRandomId = id;
	}

	@Override
	public String getRandomId() {
		return mRandomId;
	}


	@Override
	public ChatMessage getChatMessage() throws RemoteException {
		return null;
	}

	@Override
	public void setChatMessage(ChatMessage chatmessage) throws RemoteException {
	}

}
