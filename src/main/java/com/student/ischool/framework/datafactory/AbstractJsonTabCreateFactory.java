/*
 * Tab-page factory that fetches its tab definitions as JSON from the content URL found in the
 * host's intent. doRefresh and onNetworkAvailable start a UrlLoader request whose response the
 * inner MyJsonDataParser hands to the subclass's readTabs. On success it posts to the main thread
 * to call onActivityCreate(null), marks the content loaded and hides the loading indicator; on
 * failure it shows an error or retries a limited number of times. mLoading and mLockObj are shared
 * between the request path and the parser, and onActivityDestroy cancels any pending load.
 */
package com.student.ischool.framework.datafactory;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.student.ischool.errorhandler.UniformErrorException;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.HtmlParser;
import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;

import java.io.IOException;

import okhttp3.Response;

/**
 * 标准json tab页的HttpResponse解析器。 可将Http返回的数据转化为tab页数据来创建界面。
 */
public abstract class AbstractJsonTabCreateFactory extends SlideTabCreateFactory {

	// 内容链接地址
	protected String mContentUrl;

	// 内容已经读取完毕
	protected boolean mContentLoaded;

	// 同步锁。请不要随便用
	protected Object mLockObj = new Object();

	// 正在加载中
	protected boolean mLoading;
	
	/**
	 * The superclass sets one host; the content URL is read from whichever host's intent is
	 * available.
	 */
	protected AbstractJsonTabCreateFactory(TabBrowserActivity caller) {
		super(caller);
		if(mCallerActivity != null)
			mContentUrl = ISchoolIntent.getContentUrl(mCallerActivity.getIntent());
		else if (mCallerFragment != null)
			mContentUrl = ISchoolIntent.getContentUrl(mCallerFragment.getIntent());
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
	}
	@Override
	public void onActivityPostCreate(Bundle savedInstanceState) {
		super.onActivityPostCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityDestroy() {
		// Cancels before tearing down so no parse result arrives after destroy.
		cancel();
		super.onActivityDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 当前页不是BaseFragment时，从网络加载tab数据
	 */
	@Override
	public void doRefresh(boolean firstTime) {
		if (mCallerActivity != null) {
			Fragment fragment = mCallerActivity.getCurrentFragment();
			// Tabs backed by a BaseFragment refresh through the superclass; otherwise the whole
			// tab set is reloaded from the URL.
			if (fragment != null && fragment instanceof BaseFragment) {
				super.doRefresh(firstTime);
			} else {
				// On the first load the indicator is not shown here.
				if (! firstTime) {
					mCallerActivity.showLoadingIndicator();
				}
				startLoadContentFromUrl(null);
			}
		} else if (mCallerFragment != null) {
			Fragment fragment = mCallerFragment.getCurrentFragment();
			if (fragment != null && fragment instanceof BaseFragment) {
				super.doRefresh(firstTime);
			} else {
				if (! firstTime) {
					mCallerFragment.showLoadingIndicator();
				}
				startLoadContentFromUrl(null);
			}
		}
	}

	@Override
	public void onNetworkAvailable(NetworkInfo ni) {
		// 还没有等到初始化完毕，就断了网。等到连网后，则重新加载
		if (!mContentLoaded && !mLoading) {
			// Reloads only if nothing is loaded yet, no request is running and the URL is valid.
			if (IschoolUtil.isUrlString(mContentUrl)) {
				if (mCallerActivity != null)
					mCallerActivity.showLoadingIndicator();
				else if (mCallerFragment != null)
					mCallerFragment.showLoadingIndicator();
				startLoadContentFromUrl(null);
			}
		}
	}

	/**
	 * 取消当前请求。主要用于未等到网络返回时用户退出，防止解析过程中界面消失
	 */
	private void cancel() {
		// Only an in-flight request is cancelled, and the flag is cleared so the next start does
		// not cancel again.
		if (mLoading) {
			UrlLoader.getInstance(mCallerActivity != null? mCallerActivity : mCallerFragment.getContext()).cancel(
					mContentUrl);
			mLoading = false;
		}
	}

	protected abstract boolean readTabs(JsonObjectReader in) throws UniformErrorException, IOException;

	/**
	 * 用于解析tab页的JSON数据
	 */
	final class MyJsonDataParser extends JsonBaseParser {
		/**
		 * Number of automatic retries before the error is shown.
		 */
		private static final int MAX_FAIL_COUNT = 3; // 最大连续失败次数
		private int mFailCount = 0;

		public MyJsonDataParser(Context context) {
			super(context);
		}

		public MyJsonDataParser(Fragment fragment) {
			super(fragment);
		}

		public void cancel() {
			synchronized (mLockObj) {
				super.cancel();
			}
		}

		@Override
		protected Response appintercept(Response response) {
			return null;
		}

		@Override
		protected Response netintercept(Response response) {
			return null;
		}

		/**
		 * 
		 * @param response
		 * @param fromCache
		 *            是否是从cache中读取的数据
		 */
		protected boolean parseJsonData(JsonObjectReader in, Response response, String reason, boolean fromCache)
				throws UniformErrorException {
			String parseErrDesc = reason;
			int errCode = getErrorCode();
			// Cleared before taking the lock because the request has already returned.
			mLoading = false;
			synchronized (mLockObj) {
				// A cancelled parser neither parses nor touches the UI.
				if (mBeCancel)
					return false;
				
				boolean parseOk = false;
				if (in != null) {
					try {
						parseOk = readTabs(in);
						if (!parseOk) {
							// readTabs returning false maps to -302 unless the loader already
							// supplied an error code.
							parseErrDesc = "缺TAB页数据";
							if (errCode == 0) {
								errCode = -302;
							}
						}
					} catch (UniformErrorException e) {
						// Passed on to the caller unchanged.
						throw e;
					} catch (IOException e) {
						parseOk = false;
						parseErrDesc = "获取数据失败，请稍候刷新重试";
						if (errCode == 0) {
							// Read failures map to -301 unless a code is already set.
							errCode = -301;
						}
					} catch (Exception e) {
						parseOk = false;
						// The exception text is included only when logging is enabled.
						if (AspLog.isPrintLog)
							parseErrDesc = "获取数据失败，请稍候刷新重试," + e;
						else
							parseErrDesc = "获取数据失败，请稍候刷新重试";
						if (errCode == 0) {
							errCode = -301;
						}
					}
				}
				// Retry only when parsing failed with a negative code, the retry limit is not
				// reached and the parser is not cancelled. A fresh network response with code 200
				// means the data itself is bad, so no retry is made. Example: three failing cached
				// replies give retries 1, 2 and 3; the fourth failure resets the count and shows
				// the error.
				if (!parseOk && errCode < 0 && mFailCount < MAX_FAIL_COUNT && !mBeCancel) {
					// 如果是切换网络导致的错误。此时网络状态还不稳定，因此无法判断错误的实际原因。当网络已经连接成功后，
					// 重连几次看看
					if (!fromCache && mRespCode == 200) {
						mFailCount = 0;
					} else {
						mFailCount++;
						AspLog.w(TAG, "parseJsonData fail,try again.url=" + mContentUrl + ",reason=" + parseErrDesc);
						// Reuses this parser so mFailCount carries across retries.
						startLoadContentFromUrl(this);
						return parseOk;
					}
				} else {
					mFailCount = 0;
				}

				if (mBeCancel)
					return false;

				// 解析成功则在主线程完成界面创建，否则展现错误信息。
				if (parseOk) {
					// The handler targets the main looper so tab creation runs on the UI thread,
					// whatever thread called this method.
					Handler mainHandler = null;
					if (mCallerActivity != null) {
						mainHandler = new Handler(mCallerActivity.getMainLooper());
					} else if (mCallerFragment != null) {
						mainHandler = new Handler(mCallerFragment.getActivity().getMainLooper());
					}

					if (mainHandler != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// Checked again because cancellation can happen between post and
								// run.
								if(mBeCancel){
									return;
								}
								
								// Builds the UI from the data readTabs stored.
								onActivityCreate(null);
								mContentLoaded = true;

								if (mCallerActivity != null) {
									mCallerActivity.hideLoadingIndicator();
								} else if (mCallerFragment != null) {
									mCallerFragment.hideLoadingIndicator();
								}
							}
						});
					}
				} else {
					if (mCallerActivity != null)
						mCallerActivity.showErrorMsg(parseErrDesc, errCode, false);
					else if (mCallerFragment != null)
						mCallerFragment.showErrorMsg(parseErrDesc, errCode, false);
				}
				// True only when the parser was not cancelled, parsing succeeded and the content
				// URL is an HTTP URL.
				return !mBeCancel && parseOk && IschoolUtil.isHttpUrl(mContentUrl);
			}
		}
	}

	private void startLoadContentFromUrl(HtmlParser parser) {
		// With no parser given, a new one starts with a failure count of zero.
		if (parser == null) {
			if (mCallerActivity != null)
				parser = new MyJsonDataParser(mCallerActivity);
			else
				parser = new MyJsonDataParser(mCallerFragment);
		}
		// Cancels any running request for the URL before starting another.
		if (mLoading) {
			cancel();
		}

		mLoading = true;
		AspLog.w(TAG, "startLoadContent url=" + mContentUrl);
		UrlLoader loader = UrlLoader.getInstance(mCallerActivity != null? mCallerActivity : mCallerFragment.getContext());
		IMakeHttpHead httpHeadMaker = null;
		if(mCallerActivity != null)
			httpHeadMaker = mCallerActivity.getMakeHttpHead();
		else if(mCallerFragment != null) {
			httpHeadMaker = mCallerFragment.getMakeHttpHead();
		}

		// Request headers come from the host's IMakeHttpHead.
		loader.loadUrl(mContentUrl, (String) null, httpHeadMaker, parser,false);
	}
}
