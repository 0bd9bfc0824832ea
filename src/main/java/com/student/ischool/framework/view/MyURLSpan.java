/*
 * Clickable text span that keeps a context and a URL. When tapped, it opens the URL through
 * BrowserLauncher, passing an empty first argument and false.
 */
package com.student.ischool.framework.view;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.student.ischool.framework.activity.BrowserLauncher;

public class MyURLSpan extends ClickableSpan{
	private String mUrl;
	private Context mContext;
	
	public MyURLSpan(Context context,String url) {
		mUrl = url;
		mContext = context;
	}
	
	@Override
	public void onClick(View widget) {
		new BrowserLauncher(mContext).launchBrowser("", mUrl, false);		
	}
}
