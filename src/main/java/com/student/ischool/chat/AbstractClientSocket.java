/*
 * Keeps one chat socket client per host and port in a static registry and manages its connection,
 * login and sending. Construction starts a Timer that calls connetServer at once and then every
 * minute while the client is not connected. A successful connect first sends an "online" request
 * and then hands the socket to a ClientThread on the work queue. chat builds a JSON request and
 * queues sendMessage, which writes one CRLF-terminated line once the client is both connected and
 * logged in. The state flags are shared by the timer thread, the queued workers and callers, and
 * sendMessage waits on this object's monitor for setIsLogined to notify it.
 */
package com.student.ischool.chat;

import android.content.Context;

import com.student.ischool.login.LoginResponse;
import com.student.ischool.socket.model.ReplyMessage;
import com.student.ischool.socket.model.SocketRequest;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class AbstractClientSocket {
	private static final String TAG = "AbstractClientSocket";
	/**
	 * The registry key is host and port joined as text, so host "srv" with port 9000 gives the key
	 * "srv9000".
	 */
	protected static ConcurrentHashMap<String, AbstractClientSocket> mClientSockets = new ConcurrentHashMap<String, AbstractClientSocket>();
	/**
	 * mIsConnecting is set and checked through beginConnect so two attempts don't overlap;
	 * mIsLogining is true only while the online line is being written.
	 */
	private boolean mIsLogined, mIsConnecting, mIsLogining;
	protected boolean mIsConneted;
	protected String mHost;
	protected int mPort;
	protected Socket mClientSocket;
	/**
	 * Shared by every caller and overwritten on each getInstance call, so it holds whichever
	 * instance was returned last.
	 */
	protected static AbstractClientSocket mInstance;
	private Timer mTimer;
	/**
	 * 60,000 ms between timer checks.
	 */
	private long mCheckTime = 1 * 60 * 1000;
	private Context mContext;
	/**
	 * Lock used only by beginConnect, so that checking and setting mIsConnecting happen as one
	 * step.
	 */
	private Object synobject = new Object();
	/**
	 * Reset to 0 on a successful connect, at the start of each queued send, and in close.
	 */
	private int mRetryCount;// 重连接次数
	private int MAX_RETRYCOUNT = 3;// 最大重连接次数

	private AbstractClientSocket(Context contex, String host, int port) {
		mHost = host;
		mPort = port;
		mContext = contex;
		// The first connection attempt therefore runs right away on the timer thread, not on the
		// caller's thread.
		startCheckThread();
	}

	public boolean isConneted() {
		return mIsConneted;
	}

	/**
	 * notifyAll wakes a sendMessage worker that is waiting on this object, so it can re-check the
	 * login flag before it times out.
	 */
	public void setIsLogined(boolean islogin) {
		synchronized (this) {
			this.mIsLogined = islogin;
			notifyAll();
		}
	}

	public Context getContext() {
		return mContext;
	}

	private void startCheckThread() {
		// Cancelling the old timer keeps one instance from having two check timers running at
		// once.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// 立即执行，之后每隔mCheckTime毫秒检查一次连接
		mTimer.schedule(new CheckConnectTask(), 0, mCheckTime);
	}

	/**
	 * Each failed connetServer calls back here, so after a first failure there are at most three
	 * chained attempts (count 0→1→2→3, then it stops); the timer calls connetServer directly and
	 * does not check this count.
	 */
	public void retryConnetServer() {
		if (mIsConnecting || mIsConneted || mRetryCount >= MAX_RETRYCOUNT)
			return;
		AspLog.e(TAG,
				"now retry connect server,retrycount = " + mRetryCount);
		mRetryCount++;
		connetServer();
	}

	private void connetServer() {
		// If another attempt is already in progress, beginConnect returns false and this call does
		// nothing at all.
		if (beginConnect()) {
			try {
				InetAddress address = InetAddress.getByName(mHost);
				InetSocketAddress isa = new InetSocketAddress(address, mPort);
				mClientSocket = new Socket();
				// Waits at most 5000 ms; a timeout ends up in the SocketTimeoutException handler
				// below.
				mClientSocket.connect(isa, 5000);

				if (mClientSocket.isConnected()) {
					AspLog.v(TAG,
							"connect server success,host = " + mHost + ",port = "
									+ mPort);
					mRetryCount = 0;
					mIsConneted = true;
					// This flag must be cleared before online() runs, because online returns at
					// once while mIsConnecting is true.
					mIsConnecting = false;
					// login first.
					online();
					// then start a thread to receive message;
					AspireUtils.queueWork(new ClientThread(AbstractClientSocket.this,mClientSocket));
				}
			} catch (UnknownHostException e) {
				AspLog.e(TAG,e.toString());
			} catch (SocketTimeoutException e) {
				AspLog.e(TAG,e.toString());
			} catch (IOException e) {
				AspLog.e(TAG,e.toString());
			} catch (Exception e) {
				AspLog.e(TAG,e.toString());
			}
			// Also cleared on the failure path, or every later beginConnect would refuse to start.
			mIsConnecting = false;
			// 未连接成功或连接已关闭时，进行重连接
			if (!this.mIsConneted
					|| (null != mClientSocket && mClientSocket.isClosed())) {
				retryConnetServer();
			}
		}
	}

	private boolean beginConnect() {
		synchronized (synobject) {
			if (mIsConnecting) {
				return false;
			}
			mIsConnecting = true;
			return true;
		}
	}

	/**
	 * The constructor runs only for a new key, so the context from the first call is the one kept;
	 * a registered instance that is not connected gets its timer restarted and checks at once.
	 */
	public static AbstractClientSocket getInstance(Context context, String host,
			int port) {
		mInstance = mClientSockets.get(host + port);
		if(mInstance == null){
			mInstance = new AbstractClientSocket(context, host, port);
			mClientSockets.put(host + port,mInstance);
		} else if (!mInstance.isConneted()) {
			mInstance.startCheckThread();
		}
		return mInstance;
	}

	/**
	 * get the chat socket for the host and port in NetRequestGlobal.
	 * 
	 * @param context
	 * @return
	 */
	public static AbstractClientSocket getChatHandler(Context context) {
		return getInstance(context, NetRequestGlobal.CHAT_HOST,NetRequestGlobal.CHAT_PORT);

	}

	/**
	 * The ReplyMessage is serialized to JSON and then stored as a string inside the SocketRequest.
	 * On a serialization error onSendFail is called on the caller's thread; otherwise the listener
	 * is called later from the worker.
	 */
	public void chat(String message, String replyid, MessageSendListener listener) {
		try {
			ReplyMessage rm = new ReplyMessage();
			rm.content = message;
			rm.replyid = replyid;

			SocketRequest sr = new SocketRequest();
			sr.method = "chat";
			sr.message = JsonObjectWriter.writeObjectAsString(rm);

			sendMessage(JsonObjectWriter.writeObjectAsString(sr), listener);
			return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(listener != null){
			listener.onSendFail();
		}
	}

	/**
	 * Login first, after login successfully, can send message.
	 */
	public void online() {
		// Skipped while a connect is still running or a login line is already being written.
		if(mIsConnecting || mIsLogining)return;
		try {
			LoginResponse ls = new LoginResponse();
			ls.token = LoginHelper.getInstance(mContext).getTokenInfo().mToken;
			ls.userid = LoginHelper.getInstance(mContext).getTokenInfo().mUserId;

			SocketRequest sr = new SocketRequest();
			sr.method = "online";
			sr.message = JsonObjectWriter.writeObjectAsString(ls);
			// Each request is one line ending in CRLF, the same framing that sendMessage uses.
			String message = JsonObjectWriter.writeObjectAsString(sr) + "\r\n";
			if (!mIsConneted || null == mClientSocket || mClientSocket.isClosed()) {
				AspLog.v(TAG,"is not connect to server when send message,try connect server now");
				// A connected client whose socket is null falls through here without a retry.
				if(!mIsConneted || (null != mClientSocket && mClientSocket.isClosed())){
					retryConnetServer();
				}
			} else {
				try {
					mIsLogining = true;
					OutputStream os = mClientSocket.getOutputStream();
					OutputStreamWriter osw = new OutputStreamWriter(os);
					// The writers are flushed but never closed, because closing them would close
					// the socket's stream and the socket.
					BufferedWriter br = new BufferedWriter(osw);
					br.write(message);
					br.flush();
					mIsLogining = false;
				} catch (IOException e) {
					mIsLogining =false;
					AspLog.e(TAG,
							"client socket suspend when send message");
					AspLog.e(TAG,e.toString());
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendMessage(final String message,
			final MessageSendListener listener) {
		AspireUtils.queueWork(new Runnable() {

			@Override
			public void run() {
				// Resetting the count lets every send start a fresh chain of up to three reconnect
				// attempts.
				mRetryCount = 0;
				if(listener != null){
					listener.onSending();
				}
				// Holding this object's monitor is required for the wait calls, and it matches the
				// lock setIsLogined takes before it calls notifyAll.
				synchronized (AbstractClientSocket.this) {
					if (!mIsConneted || null == mClientSocket || mClientSocket.isClosed()
							|| !mIsLogined) {
						AspLog.v(TAG,
								"is not connect to server when send message,try connect server now");
						if (!mIsConneted
								|| (null != mClientSocket && mClientSocket.isClosed())) {
							// start connect.
							retryConnetServer();
						} else if (!mIsLogined) {// request online
							online();
						}
						try {
							// wait releases the monitor, so setIsLogined can enter and wake this
							// worker before the 500 ms are up.
							AbstractClientSocket.this.wait(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// if now logining, wait.
						if(mIsLogining){
							try {
								// Waits with no timeout until some notify on this object, such as
								// setIsLogined.
								AbstractClientSocket.this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The retry calls sendMessage again, which queues a new worker rather than
						// looping on this thread.
						if(mIsConneted && mIsLogined)sendMessage(message,listener);
						else if(listener != null){
							listener.onSendFail();
						}
						return;
					}
					OutputStream os = null;
					OutputStreamWriter osw = null;
					try {
						os = mClientSocket.getOutputStream();
						osw = new OutputStreamWriter(os);
						osw.write(message + "\r\n");
						osw.flush();
						AspLog.v(TAG,
								"send message success:" + message);
						if (listener != null) {
							listener.onSendSuccess();
						}
						return;
					} catch (IOException e) {
						AspLog.e(TAG,
								"client socket suspend when send message");
						AspLog.e(TAG,e.toString());
					}

					// Reached only after an IOException, since the success path returns above.
					if (listener != null) {
						listener.onSendFail();
					}
				}
			}
		});
	}

	/**
	 * Does nothing unless the client is connected and has a socket, so an instance that isn't
	 * connected keeps its timer running.
	 */
	public void close() {
		if(!mIsConneted || mClientSocket == null)return;
		try {
			mTimer.cancel();
			mTimer = null;
			this.mClientSocket.close();
			mIsConneted = false;
			this.mIsLogined = false;
			mIsConnecting = false;
			mIsLogining =false;
			mRetryCount = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries stay in the registry, so a later getInstance for the same key reuses the instance
	 * and restarts its timer.
	 */
	public static void closeAllScoket(){
		Iterator<Map.Entry<String,AbstractClientSocket>> iter = mClientSockets.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String,AbstractClientSocket> entry = iter.next();
			entry.getValue().close();
		}
	}

	/**
	 * Setting this to false makes the next timer tick call connetServer again.
	 */
	public void setIsConnect(boolean isconnect) {
		this.mIsConneted = isconnect;
	}
	/**
	 * Runs on the Timer thread and starts a connect only while the client is not connected,
	 * without the retry limit.
	 */
	private class CheckConnectTask extends TimerTask {
		@Override
		public void run() {
			if (!mIsConneted) {
				connetServer();
			}
		}
	}

}
