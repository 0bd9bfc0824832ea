/*
 * Connects X5 web view browser events to one host, a BrowserWapActivity or a BrowserWapFragment,
 * fixed by the constructor; each callback checks the activity host first, then the fragment host.
 * Title and progress events update the host only for the view the host reports as loading or in
 * the foreground. File-chooser requests go through showFileChooser or onShowFileChooser, which
 * cancel any unfinished UploadHandler on the host, install a new one and let it launch the picker.
 * When the media player finishes, the custom view is closed.
 */
package com.student.ischool.framework.browser;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.framework.activity.BrowserWapActivity;
import com.student.ischool.framework.fragment.BrowserWapFragment;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ToastManager;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

public class WebChromeClientWap extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private final String TAG = "MMWebChromeClientWap";
	/**
	 * Only one of the two host fields is set, by whichever constructor ran; the other stays null.
	 */
	BrowserWapActivity mMMBrowserWapActivity = null;
	BrowserWapFragment mMMBrowserWapFragment = null;
	private X5WebView webView=null;
	public WebChromeClientWap(BrowserWapActivity activity)
	{
		mMMBrowserWapActivity = activity;
		// The view with id webview in the host layout is cast to X5WebView, so that id must belong
		// to an X5WebView.
		webView=(X5WebView)mMMBrowserWapActivity.findViewById(R.id.webview);
	}
	
	public WebChromeClientWap(BrowserWapFragment fragment)
	{
		mMMBrowserWapFragment = fragment;
		webView=(X5WebView)mMMBrowserWapFragment.findViewById(R.id.webview);
	}

	@Override
	public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	
	@Override
	public void onReceivedTitle(final com.tencent.smtt.sdk.WebView view, final String title) {
		super.onReceivedTitle(view, title);
		AspLog.w(TAG,"onReceivedTitle title="+title);
		
		// Once the page being loaded reports a title, automatic image loading is switched on for
		// that view.
		if(mMMBrowserWapActivity != null && mMMBrowserWapActivity.isLoadingWebView(view)){
			WebSettings settings = view.getSettings();
			
			if(settings != null){
				settings.setLoadsImagesAutomatically(true);//让图片显示出来
			}
		}
		else if(mMMBrowserWapFragment != null && mMMBrowserWapFragment.isLoadingWebView(view)){
			WebSettings settings = view.getSettings();
			
			if(settings != null){
				settings.setLoadsImagesAutomatically(true);//让图片显示出来
			}			
		}
		
		// Only the foreground view changes the visible title; the activity sets it through
		// runOnUiThread and the fragment posts it to its handler.
		if(mMMBrowserWapActivity != null && mMMBrowserWapActivity.isForegroundWebView(view)){
			mMMBrowserWapActivity.hideLoading(16);
			if(view instanceof X5WebView){
				((X5WebView) view).setTitle(title);
			}
			if(mMMBrowserWapActivity != null){
				mMMBrowserWapActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMMBrowserWapActivity.setTitle(title);
					}
				});
			}
		}
		else if(mMMBrowserWapFragment != null && mMMBrowserWapFragment.isForegroundWebView(view)){
			mMMBrowserWapFragment.hideLoading(16);
			if(view instanceof X5WebView){
				((X5WebView) view).setTitle(title);
			}
			if(mMMBrowserWapFragment != null){
				mMMBrowserWapFragment.getHandler().post(new Runnable() {
					@Override
					public void run() {
						mMMBrowserWapFragment.setTitle(title);
					}
				});
			}
		}
	}

	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {
		super.onProgressChanged(view, newProgress);

		// Stays false when neither host recognises the view, and the log line below reports that.
		boolean isloadingview = false;
		if(mMMBrowserWapActivity != null){
			
			isloadingview = mMMBrowserWapActivity.isLoadingWebView(view);
			if(isloadingview){
				// Progress arrives as 0 to 100 and is scaled to a fraction, so 45 becomes 0.45.
				mMMBrowserWapActivity.updateProgress(newProgress / 100f);
					if (newProgress >= 100) {
						// At 100 percent, cookies are synced before the loading indicator is
						// hidden; createInstance runs first so getInstance has a sync manager for
						// this context.
						CookieSyncManager.createInstance(mMMBrowserWapActivity);
						CookieSyncManager.getInstance().sync();
						mMMBrowserWapActivity.hideLoading(1);
					}
			}
		}
		else if(mMMBrowserWapFragment != null){
			isloadingview = mMMBrowserWapFragment.isLoadingWebView(view);
			
			if(isloadingview){
				mMMBrowserWapFragment.updateProgress(newProgress / 100f);
				if (newProgress >= 100) {
					// The fragment path catches any exception from the sync, so hideLoading(1)
					// still runs if syncing fails.
					try {
						CookieSyncManager.createInstance(mMMBrowserWapFragment.getContext());
						CookieSyncManager.getInstance().sync();
					}catch (Exception e){
						AspLog.e("MMWebChromeClientWap",e.toString());
					}
					mMMBrowserWapFragment.hideLoading(1);
				}
			}
		}
		AspLog.w(TAG,"onProgressChanged newProgress="+newProgress+",isloadingview="+isloadingview+",url="+view.getUrl());

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		AspLog.w(TAG,"onPrepared mp="+mp);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Closes the custom view when playback ends.
		this.onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AspLog.w(TAG,"onError mp="+mp+",what="+what+",extra="+extra);
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
		// which also closes the custom view.
		return false;
	}
	
	/**
	 * WEB数据库超出配额时的提示
	 */
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, 
			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// The toast appears on whichever host exists, and super then handles the quota updater.
		if(mMMBrowserWapActivity != null){
	  		ToastManager.showCommonToast(mMMBrowserWapActivity, "WEB数据库超出缓存大小了，请清理缓存",Toast.LENGTH_LONG);
		}	
		else if(mMMBrowserWapFragment != null){
			ToastManager.showCommonToast(mMMBrowserWapFragment.getActivity(), "WEB数据库超出缓存大小了，请清理缓存",Toast.LENGTH_LONG);
		}

		super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
	}
	
	/**
	 * 应用缓存超标
	 */
	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {

		if(mMMBrowserWapActivity != null){
	  		ToastManager.showCommonToast(mMMBrowserWapActivity, "WEB应用缓存超出控帽了，请清理缓存",Toast.LENGTH_LONG);
		}	
		else if(mMMBrowserWapFragment != null){
			ToastManager.showCommonToast(mMMBrowserWapFragment.getActivity(), "WEB应用缓存超出控帽了，请清理缓存",Toast.LENGTH_LONG);
		}
		
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	public   void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	     showFileChooser(uploadMsg, acceptType, "");
	}

	/**
	 * With an empty accept type, UploadHandler falls through to its default chooser: any openable
	 * file, plus camera, camcorder and sound-recorder options.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		showFileChooser(uploadMsg, "", "");
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		showFileChooser(uploadMsg, acceptType, capture);
	}
	
	@Override
	public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
		// Returning true claims the request; the Uri[] callback is answered later through the new
		// UploadHandler's onResult.
		onShowFileChooser(uploadMsg, fileChooserParams);
		return true;
	}
	
	public void onShowFileChooser(ValueCallback<Uri[]> uploadMsg , FileChooserParams fileChooserParams){
		UploadHandler myUploadHandler = null;
		if(mMMBrowserWapActivity != null){
		    UploadHandler uploadHandler = mMMBrowserWapActivity.getUploadHandler();
		    // An earlier handler that never got a result is cancelled first, so its waiting
		    // callback receives null or an empty array and is marked handled before it is
		    // replaced.
		    if (uploadHandler != null && !uploadHandler.handled())
			{
				uploadHandler.onResult(Activity.RESULT_CANCELED, null);
			}
			myUploadHandler = new UploadHandler(mMMBrowserWapActivity);
			mMMBrowserWapActivity.setUploadHandler(myUploadHandler);
		}
		else if(mMMBrowserWapFragment != null){
			UploadHandler uploadHandler = mMMBrowserWapFragment.getUploadHandler();
		    if (uploadHandler != null && !uploadHandler.handled())
			{
				uploadHandler.onResult(Activity.RESULT_CANCELED, null);
			}
			myUploadHandler = new UploadHandler(mMMBrowserWapFragment.getActivity());
			mMMBrowserWapFragment.setUploadHandler(myUploadHandler);
		}
		if(myUploadHandler != null){
			// UploadHandler uses only the first entry of getAcceptTypes().
			myUploadHandler.openFileChooserInner(uploadMsg, fileChooserParams);
		}
	}
	
	/**
	 * Same replace-then-open steps as onShowFileChooser, but for the single-Uri callback used by
	 * the openFileChooser overloads.
	 */
	public void showFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
		UploadHandler myUploadHandler = null;
		if(mMMBrowserWapActivity != null){
		    UploadHandler uploadHandler = mMMBrowserWapActivity.getUploadHandler();
		    if (uploadHandler != null && !uploadHandler.handled())
			{
				uploadHandler.onResult(Activity.RESULT_CANCELED, null);
			}
			myUploadHandler = new UploadHandler(mMMBrowserWapActivity);
			mMMBrowserWapActivity.setUploadHandler(myUploadHandler);
		}
		else if(mMMBrowserWapFragment != null){
			UploadHandler uploadHandler = mMMBrowserWapFragment.getUploadHandler();
		    if (uploadHandler != null && !uploadHandler.handled())
			{
				uploadHandler.onResult(Activity.RESULT_CANCELED, null);
			}
			myUploadHandler = new UploadHandler(mMMBrowserWapFragment.getActivity());
			mMMBrowserWapFragment.setUploadHandler(myUploadHandler);
		}

		if(myUploadHandler != null){
			myUploadHandler.openFileChooserInner(uploadMsg, acceptType, capture);
		}
    }
	
	/**
	 * 控制台打印日志
	 * @param message
	 * @return
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {

		// Page console output is written to the app log with its source and line, and then passed
		// to super.
		AspLog.d(TAG, message.message() + " -- From line "
				+ message.lineNumber() + " of "
				+ message.sourceId() );
		return super.onConsoleMessage(message);
	}
}
