/*
 * Activity base for browser screens that ignores repeated search-key events and builds a header
 * string for pages from the stored token. getUserAgent lazily calls setInnerHttpHeader, which runs
 * the shared header maker over a throwaway request and joins the token's user agent with every
 * other header line.
 */
package com.student.ischool.framework.activity;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.student.ischool.framework.loader.IMakeHttpHead;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.login.TokenInfo;

import okhttp3.Headers;
import okhttp3.Request;

public class BrowserBaseActivity extends IschoolFrameActivity {
	protected String TAG="BrowserActivity";
	// ----------------- 公共部分数据区 -----------------
	private boolean mViewOverrided;
	protected String mUserAgent;
	protected IMakeHttpHead mMakeHttpHead = null;
	//---------------------只获取硬件按键----------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any exception from key handling is logged, and the event is then reported as consumed.
		try {
			AspLog.v(TAG, "dispatchKeyEvent onKeyDown");
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				// Holding the search key produces repeat events; only the first press reaches the
				// superclass.
				if (event.getRepeatCount() > 0) {
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			AspLog.e(TAG, "dispatchKeyEvent onKeyDown fail,reason=" + e);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				if (event.getRepeatCount() > 0) {
					return true;
				}
			}
			return super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			AspLog.e(TAG, "dispatchKeyEvent onKeyUp fail,reason=" + e);
		}
		return true;
	}


	public IMakeHttpHead getMakeHttpHead()
	{
		// Built once with the token info current at the first call, then reused.
		if(mMakeHttpHead == null){
			mMakeHttpHead = new MakeHttpHead(this, LoginHelper.getInstance(this).getTokenInfo());
		}
		return mMakeHttpHead;
	}


	protected void setInnerHttpHeader()
	{
		TokenInfo tokenInfo = LoginHelper.getInstance(this).getTokenInfo();
		if(tokenInfo == null)
		{
			return;
		}
		
		mMakeHttpHead = getMakeHttpHead();
		Request.Builder reqBuilder = new Request.Builder();
		// Request.Builder.build() requires a URL, so one is set; only the resulting headers are
		// used.
		reqBuilder.url("http://www.baidu.com");
		mMakeHttpHead.makeHttpHead(reqBuilder,false);
		reqBuilder.removeHeader("User-Agent");
		Request req = reqBuilder.build();
		Headers hds =req.headers(); 
		
		StringBuilder buildOut = new StringBuilder();
		int hdsSize =hds.size();
        buildOut.append(tokenInfo.mUA);
		for (int i=0; i<hdsSize; ++i)
		{
			String key = hds.name(i);
			if(key != null && !key.equals("User-Agent")){
				// Keeps a separator off the front when the user agent is empty. Example: user
				// agent "UA" and one header "token: abc" give "UA\r\ntoken: abc".
				if (buildOut.length() > 0) {
					buildOut.append("\r\n");
                }
				buildOut.append(hds.name(i)+": ");
				buildOut.append(hds.value(i));
			}
		}
		
		mUserAgent = buildOut.toString();
		if (!TextUtils.isEmpty(mUserAgent))
		{
			mUserAgent = IschoolUtil.stringDeleteNoUsedChar(mUserAgent);
		}
	}

	public String getUserAgent() {
		// While no token info exists, the string stays empty, so each call retries the build.
		if(TextUtils.isEmpty(mUserAgent)){
			setInnerHttpHeader();
		}
		AspLog.v(TAG, "getUserAgentString=" + mUserAgent +"=");
		return mUserAgent;
	}
}
