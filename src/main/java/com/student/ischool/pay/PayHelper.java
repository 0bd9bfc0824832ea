/*
 * A singleton front end for payments and order cancellation. Each request clears the shared
 * TaskManager, stores its arguments under string keys, registers a task chain and starts it. A
 * payment chain is a prepay task followed by a WeChat or Alipay pay task; a cancellation is a
 * single cancel task. Tasks report back by storing a "returncode" and calling response(), which
 * this class maps to start, success or failure callbacks on the registered listeners.
 */
package com.student.ischool.pay;

import android.content.Context;
import android.widget.Toast;

import com.student.ischool.framework.util.MobileAdapter;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.Task;
import com.student.ischool.login.TaskManager;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.model.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PayHelper implements TaskManager.ActionResponse {
	private static PayHelper mInstance;
	private Context mContext;
	private TaskManager mLoginTaskManager;
	/**
	 * Set to true on codes 6001 and 8001, and back to false on 6002, 7002, 7003, 8002 and 8003.
	 * While it is true, pay and cancelorder only show a toast.
	 */
	private boolean isPaying;

	private static TokenInfo mTokenInfo;
	private static UserInfo mUserInfo;
	

	private List<PayListener> mPayListeners;

	private PayHelper(Context context) {
		// Keeps the application context so that the long-lived singleton does not hold on to an
		// activity.
		mContext = context.getApplicationContext();
		mPayListeners = new ArrayList<PayHelper.PayListener>();
		mTokenInfo= new TokenInfo();
		mTokenInfo.mUA = MobileAdapter.getInstance().getUA(mContext);
		mLoginTaskManager = new TaskManager();
	}

	public static PayHelper getInstance(Context context) {
		// The first call builds the instance from its context's application context; later calls
		// ignore the context they pass.
		if (mInstance == null) {
			mInstance = new PayHelper(context);
		}
		return mInstance;
	}

	public void pay(PayListener listener, int payType, String pid) {
		if (!isPaying) {
			registerLoginListener(listener);
			// pay now
			mLoginTaskManager.clear();
			// The key is spelled "paytyep", and any task reading it must use that exact spelling.
			mLoginTaskManager.putObject("paytyep", payType);
			mLoginTaskManager.putObject("productid", pid);
			// payType 0 chains WXPrepayTask with WXPayTask, and 1 chains WXPrepayTask with
			// AliPayTask. Any other value registers no tasks before startNextTask is called.
			if (payType == 0)
				mLoginTaskManager.registerTask(new Task[]{new WXPrepayTask(
						mLoginTaskManager, mContext), new WXPayTask(
						mLoginTaskManager, mContext)});
			else if (payType == 1)
				mLoginTaskManager.registerTask(new Task[]{new WXPrepayTask(
						mLoginTaskManager, mContext), new AliPayTask(
						mLoginTaskManager, mContext)});
			mLoginTaskManager.setActionResponse(this);
			mLoginTaskManager.startNextTask();
		} else {
			ToastManager.showCommonToast(mContext, "上次支付还未完成，请稍候...",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Follows the same flow as the product-id overload, but stores "orderid", the wallet flag
	 * under "usepoint" and the coupon ids under "couponids" instead of "productid".
	 */
	public void pay(PayListener listener, int payType, String orderid, boolean bywallet, String[] couponindex) {
		if (!isPaying) {
			registerLoginListener(listener);
			// pay now
			mLoginTaskManager.clear();
			mLoginTaskManager.putObject("paytyep", payType);
			mLoginTaskManager.putObject("orderid", orderid);
			mLoginTaskManager.putObject("usepoint", bywallet);
			mLoginTaskManager.putObject("couponids", couponindex);
			if (payType == 0)
				mLoginTaskManager.registerTask(new Task[]{new WXPrepayTask(
						mLoginTaskManager, mContext), new WXPayTask(
						mLoginTaskManager, mContext)});
			else if (payType == 1)
				mLoginTaskManager.registerTask(new Task[]{new WXPrepayTask(
						mLoginTaskManager, mContext), new AliPayTask(
						mLoginTaskManager, mContext)});
			mLoginTaskManager.setActionResponse(this);
			mLoginTaskManager.startNextTask();
		} else {
			ToastManager.showCommonToast(mContext, "上次支付还未完成，请稍候...",
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void response() {
		// Unboxing assumes the reporting task stored "returncode" before calling response(); a
		// missing entry makes the unboxing throw NullPointerException.
		int returncode = (Integer) mLoginTaskManager.getObject("returncode");
		// The codes fall into three groups: 6002, 7003 and 8003 are failures, 6001 and 8001 mark a
		// start, and 7002 and 8002 are success. Any other code, such as the 7001 that WXPayTask
		// reports after sending its request, changes nothing here.
		if (returncode == 6002 || returncode == 7003 || returncode == 8003) {
			String msg = (String) mLoginTaskManager.getObject("errormessage");
			for (PayListener l : mPayListeners) {
				l.onPayFail(msg);
			}
			isPaying = false;
		} else if (returncode == 6001 || returncode == 8001) {
			isPaying = true;
			for (PayListener l : mPayListeners) {
				l.onStartPay();
			}
		} else if (returncode == 7002 || returncode == 8002) {
			for (PayListener l : mPayListeners) {
				l.onPaySuccess();
			}
			isPaying = false;
		}
		// Listeners are dropped only on final codes. A listener therefore receives onStartPay and
		// then its outcome, and must register again for the next flow.
		if (returncode == 7003 || returncode == 6002 || returncode == 7002
				|| returncode == 8002 || returncode == 8003) {
			mPayListeners.clear();
		}
	}

	/**
	 * Adds the listener unless it is already registered.
	 * 
	 * @param listener
	 */
	private void registerLoginListener(PayListener listener) {
		if (listener != null
				&& mPayListeners.indexOf(listener) == -1)
			mPayListeners.add(listener);
	}

	public interface PayListener {

		public void onStartPay();

		public void onPaySuccess();

		public void onPayFail(String errorString);
	}

	/**
	 * Runs a single CancelOrderTask for the product id. Its codes 8001, 8002 and 8003 go through
	 * response() in the same way as the payment codes.
	 */
	public void cancelorder(PayListener listener, String productid) {
		if (!isPaying) {
			registerLoginListener(listener);
			// cancel order now
			mLoginTaskManager.clear();
			mLoginTaskManager.putObject("productid", productid);
			mLoginTaskManager.registerTask(new Task[]{new CancelOrderTask(mLoginTaskManager, mContext)});
			mLoginTaskManager.setActionResponse(this);
			mLoginTaskManager.startNextTask();
		} else {
			ToastManager.showCommonToast(mContext, "上次操作还未完成，请稍候...", Toast.LENGTH_SHORT);
		}
	}
}
