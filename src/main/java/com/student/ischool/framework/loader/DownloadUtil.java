/*
 * Manages file downloads through one shared queue of DownLoadTask objects. Tasks added while fewer
 * than DownLoadMax are queued start at once, and later ones wait. startDownload hands UrlLoader
 * the URL, a header built from the current offset, and the task's own DownLoadParser. The parser's
 * doParse appends the response body to the save file, advances mContentOffset, reports progress
 * through DownloadEventListener, and blocks on a ConditionVariable so pauseDownload and
 * resumeDownload can stall and release it. A pass that ends short of the total re-requests from
 * the file's length, and a finished .apk is handed to the package installer.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.student.ischool.R;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.util.NetworkManager;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.login.LoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class DownloadUtil
{
	/**
	 * Holds running and waiting tasks together in insertion order; tasks stay here until
	 * removeDownLoadTask or removeWaitDownLoadTask takes them out.
	 */
	private Vector<DownLoadTask> mDownloadQueque = new Vector<DownLoadTask>();
	private final int DownLoadMax = 3;
	private static DownloadUtil mInstanceDownloadUtil = null;
	
	public final static int code_nosim = 16;
	
	/**
	 * Minimum free external storage, checked in judgeInputstreamIsNormal before any byte is
	 * written.
	 */
	private static final long mFileSize = 3145728;
	private static final  String errorReasonSdcard = "sd卡不存在或已满.无法下载!";
	private static final String errorReason = "网络连接失败，请重试!";

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static DownloadUtil getDownloadUtil() {
		if (mInstanceDownloadUtil == null) {
			AspLog.i("DownloadUtil", "getDownloadUtil is null");
			mInstanceDownloadUtil = new DownloadUtil();
		}
		return mInstanceDownloadUtil;
	}
	
	/**
	 * Reports failure with the network error text to every queued task's listener; tasks are
	 * neither cancelled nor removed.
	 */
	public void clearAllDownLoadTask()
	{
		if(mDownloadQueque !=null && mDownloadQueque.size()>0)
		{
			try{
				synchronized(mDownloadQueque){
					for(int i = 0;i < mDownloadQueque.size();i++){
						DownLoadTask downloadTask = mDownloadQueque.get(i);
						downloadTask.errorDownload();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}		
		}
	}	
	
	/**
	 * Returns true only when the task is started by this call. A task whose URL equals a queued
	 * task's URL is rejected with false. Otherwise it is appended, and started only if fewer than
	 * DownLoadMax were queued, so with three queued a fourth is stored, returns false and waits.
	 */
	public boolean addDownLoadTask(DownLoadTask downLoadTask)
	{
		if(mDownloadQueque ==null || downLoadTask == null)
			return false;
		
		//去除重复添加的任务
		for(int i = 0;i < mDownloadQueque.size(); i++)
		{
			DownLoadTask downLoadItemTask = mDownloadQueque.get(i);
			if(downLoadTask.mCurrentUrl.equals(downLoadItemTask.mCurrentUrl))
				return false;
		}
		
		synchronized (mDownloadQueque) 
		{
			if(mDownloadQueque.size() < DownLoadMax)
			{
				mDownloadQueque.add(downLoadTask);
				downLoadTask.startDownload();
				return true;
			}
			else
			{
				mDownloadQueque.add(downLoadTask);
				return false;
			}
		}
	}    
    
    /**
     * Cancels the task. If it sat among the first DownLoadMax entries while more than three are
     * queued, it first starts the entry at index 3, so that entry joins the running ones. Example:
     * for queue A,B,C,D, removing B starts D and leaves A,C,D.
     */
    public void removeDownLoadTask(DownLoadTask downLoadTask)
    {
    	if(mDownloadQueque == null || downLoadTask == null)
    		return;
    	
		synchronized (mDownloadQueque) 
		{
			downLoadTask.cancelDownload();		
			if(mDownloadQueque.indexOf(downLoadTask)!= -1){
				if(mDownloadQueque.indexOf(downLoadTask) < DownLoadMax && mDownloadQueque.size() > 3)
				{
					DownLoadTask downLoadTaskTemp = mDownloadQueque.get(3);
					downLoadTaskTemp.startDownload();
				}
				// Detaching the listener stops further callbacks from reaching the caller after
				// removal.
				downLoadTask.setListener(null);
				mDownloadQueque.remove(downLoadTask);
			}
		}

    }
    
    /**
     * Drops tasks that have not yet received data (isStart also needs a positive offset) and
     * detaches listeners from the rest, which keep downloading.
     */
    public void removeWaitDownLoadTask()
    {
    	if(mDownloadQueque == null)
    		return;
    	
		synchronized (mDownloadQueque) 
		{
			Iterator<DownLoadTask> iterator = mDownloadQueque.iterator();
			while(iterator.hasNext())
			{
				DownLoadTask downLoadTask = iterator.next();
				if(!downLoadTask.isStart())
				{
					iterator.remove();
				}
				else
				{
					downLoadTask.setListener(null);
				}
			}		
		}
    }
    
    /**
     * Linear search by exact URL; returns null for a null URL or no match. A cancelled task has a
     * null URL, so it can no longer be found.
     */
    public DownLoadTask findDownLoadTask(String downUrl) 
    {
    	if(mDownloadQueque != null)
    	{
    		synchronized(mDownloadQueque)
            {
                for (DownLoadTask downLoadTask:mDownloadQueque)
                {
                    if(downLoadTask != null && downLoadTask.mCurrentUrl != null &&
    	            		downUrl != null && downLoadTask.mCurrentUrl.equals(downUrl))
    	            {
                    	return downLoadTask;
    				}
    	        }
            }
    		return null;
    	}
    	else
    	{
    		return null;
    	}
    }
    /**
     * Callbacks a task makes to its owner: begin from startDownload, progress after each buffer in
     * doParse, and failure with a code and user-facing text.
     */
    public static interface DownloadEventListener
    {
    	public void onDownloadBegin();
    		
		public void onDownloadProgress(long currentSize,long totalSize);
    	
		public void onDownloadFail(int errCode, String errorMsg);
    }
	
	/**
	 * One download of a URL into a local file, resumable from mContentOffset; it owns the parser
	 * that writes the data and the condition used to pause it.
	 */
	public static class DownLoadTask 
	{
		private Context mAppContext;
		private final String TAG = "DownloadUtil";
		private String mCurrentUrl;
		private String mSaveToFileName;
		/**
		 * mContentOffset counts bytes already in the file and is the start of the next requested
		 * range; mContentLength is the total read from the response's content range.
		 */
		private long mContentOffset = 0, mContentLength = 0;
		/**
		 * While open, the write loop continues; while closed, the loop blocks after its current
		 * buffer.
		 */
		ConditionVariable mContinueCond;	
		private DownloadEventListener mEventListener;
		DownLoadParser mDownloadParser = null;
		boolean isOver = false;
		boolean isStart = false;
		
		public DownLoadTask(Context appContext) {
			mAppContext = appContext;
		}
		
		/**
		 * Call this before startDownload or addDownLoadTask; an empty url or file name leaves the
		 * task unchanged. It clears any cached entry for the URL and creates a fresh parser, so
		 * calling it again resets everything except the file on disk.
		 */
		public void setDownloadData(String srcurl, String savetoFileName,long offset,long length){
			AspLog.i(TAG, "downloadNewVersion url=" + srcurl + " saveto=" + savetoFileName);
			if (TextUtils.isEmpty(srcurl) || TextUtils.isEmpty(savetoFileName)) {
				AspLog.e(TAG, "downloadNewVersion error! the url is empty...");
				return;
			}
			try{

				mSaveToFileName = savetoFileName;
				mCurrentUrl = srcurl;
				mContentOffset = offset;
				mContentLength = length;
				CachedUrlManager cm = CachedUrlManager.getDefault(mAppContext);
				cm.delCache(srcurl);
				mDownloadParser = new DownLoadParser();
				isStart = false;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public void setListener(DownloadEventListener listener)
		{
			mEventListener = listener;	
		}

		public void startDownload()
		{
			// A new, open condition is created on every start, so a task paused before a restart
			// begins unpaused.
			mContinueCond = new ConditionVariable();
			synchronized (mContinueCond) 
			{
				mContinueCond.open();
			}
			if (mEventListener != null)
			{
				AspLog.i(TAG, "startDownload:" + mCurrentUrl);
				mEventListener.onDownloadBegin();
			}
			
			String simSerial = NetworkManager.getSubscriberId(mAppContext);

			// When the subscriber id equals this fixed value, no load is made and the listener
			// gets code_nosim with the no-SIM text; isStart is still set below.
			if(simSerial.equals("1234567890")) {
				if (mEventListener != null)
					mEventListener.onDownloadFail(code_nosim,mAppContext.getText(R.string.text_no_sim).toString());
			}else{
				UrlLoader loader = UrlLoader.getDefault(mAppContext);
				// The header carries the login token and mContentOffset, so the request resumes
				// after the bytes already saved.
				MakeHttpHead mkHttpHead = new DownLoadHttpHead(mAppContext,LoginHelper.getTokenInfo(),mContentOffset);
				loader.loadUrl(mCurrentUrl, null, mkHttpHead, mDownloadParser);
			}
			
			isStart = true;
			isOver = false;
			
		}
		
		public boolean isOver() {
			return isOver;
		}
		
		/**
		 * True only once data has arrived; removeWaitDownLoadTask uses this to tell started tasks
		 * from waiting ones.
		 */
		private boolean isStart(){
			return isStart && getContenOffset() > 0;
		}
		
		public String getSavePath() {
			return mSaveToFileName;
		}

		/**
		 * Cancels both the parser and the loader request, then nulls the URL, so afterwards the
		 * task matches no URL lookup.
		 */
		public void cancelDownload() 
		{
			if(mDownloadParser!=null)
			{
				mDownloadParser.cancel();
				mDownloadParser=null;
			}
			UrlLoader loader = UrlLoader.getDefault(mAppContext);
			if (mCurrentUrl != null) {
				loader.cancel(mCurrentUrl, null);
				mCurrentUrl = null;
			}
		}
		
		/**
		 * Only notifies the listener; any transfer in progress is left running.
		 */
		public void errorDownload() {
			if (mEventListener != null)
				mEventListener.onDownloadFail(0, errorReason);
		}
		
		private void removeDownloadFile(String filename){
			File downLoadFile = null;
			downLoadFile = new File(filename);
			if(downLoadFile != null && downLoadFile.exists()){
				downLoadFile.delete();
			}			
		}		
		
		/**
		 * Makes doParse block after its next buffer until resumeDownload opens the condition
		 * again; does nothing before startDownload.
		 */
		public void pauseDownload(){
			if(mContinueCond != null)
			{
				synchronized (mContinueCond) 
				{
					mContinueCond.close();
				}	
			}
		}
		
		public void resumeDownload() 
		{
			if(mContinueCond != null)
			{
				synchronized (mContinueCond) 
				{
					mContinueCond.open();
				}		
			}
		}
		
		/**
		 * Also true before any response arrives, when both values are still 0.
		 */
		public boolean isFinished(){
			return mContentOffset == mContentLength;
		}
		
		public long getContenOffset(){
			return mContentOffset;
		}
		
		public long getContenLength(){
			return mContentLength;
		}
		
		/**
		 * Keeps the file and records it in the URL cache with a lifetime argument of 10*60, but
		 * only when the file exists.
		 */
		private void removeDownloadFile(String url,String filename){
			File downLoadFile = null;
			downLoadFile = new File(filename);
			if(downLoadFile != null && downLoadFile.exists()){
				CachedUrlManager.getDefault(mAppContext).updateCache(url, filename, 10*60);
			}			
		}	
				
		/**
		 * Only .apk files trigger an ACTION_VIEW intent with the package-archive type, which opens
		 * the installer. NEW_TASK is needed because mAppContext is not necessarily an activity.
		 */
		private void cmdDownLoadOverFile(String filename)
		{
			AspLog.i(TAG,"start to install new mm ,file="+filename);
			if(filename.endsWith(".apk"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
				mAppContext.startActivity(intent);
			}
			
		}
		
		/**
		 * Shows a non-cancelable dialog whose single neutral button dismisses it.
		 */
		public void showDownLoadFailDialog(Context context,String titleString,String contentString) {
			MMAlertDialogBuilder builder = new MMAlertDialogBuilder(context);
			builder.setCancelable(false);
			builder.setTitle(titleString);
			builder.setMessage(contentString);
			builder.setNeutralButton(context.getResources().getString(R.string.text_sure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try{
								dialog.cancel();
							}catch(Exception e){
								AspLog.e(TAG, "MSG_LOGIN_FAIL reason=" + e.getMessage());
							}
						}
					});
			builder.create().show();  
		}		
				
		/**
		 * The parser handed to UrlLoader; as an inner class it writes directly into the enclosing
		 * task's offset, length and isOver fields.
		 */
		public class DownLoadParser extends HtmlParser
		{
			/**
			 * Volatile so the write loop sees a cancel set from another thread between reads.
			 */
			protected volatile boolean mBeCancel = false;			
			@Override
			public void onPrepare()
			{
				super.onPrepare();
				mBeCancel = false;
			}
			
			@Override
			public void cancel() {
				AspLog.e("DownloadParser", "cancel update..."); 
				super.cancel();
				// Reopens the pause condition so a loop blocked in block() wakes up and can see
				// the cancel flag.
				resumeDownload();
				synchronized(this){
					mBeCancel = true;
				}
			}		
			
			@Override
			public void doParse(String url,HttpResponse httpresp, InputStream is,String postData) 
			{
				int len = 0;
				byte[] buffer = null;
				FileOutputStream fos = null;
				String reason = null;
				boolean success = true;
				
				AspLog.i(TAG, "doParse url="+url+" resp="+httpresp+" is="+is + " cancel=" + mBeCancel);
				
				// The checker reports its own failures to the listener; only its boolean result is
				// used here, since reason is passed by value.
				success = judgeInputstreamIsNormal(success,reason,httpresp,is);
				
				if(mBeCancel == true || !success)
					return;
				
				// The total comes from the response's content range; a non-positive total ends
				// this pass without a callback.
				ContentRange contentrange = ContentRange.parseFrom(httpresp);
				
				mContentLength = contentrange.getContentLength();
				
				if(mBeCancel == true || mContentLength <=0)
					return;
				
				AspLog.i(TAG, "try to download data ... startOffset = " + mContentOffset);
				
				success = false;
				try {
					// When the offset is 0 the file is recreated empty; otherwise new bytes are
					// appended after the existing content.
					File file = openDownLoadFile(mSaveToFileName,true);
					fos = new FileOutputStream(file, true);
					buffer = new byte[10240];
					int readSum = 0;
					// perSize is one percent of the total and only throttles logging. With
					// 5,000,000 bytes it is 50,000, so a log line follows about every fifth
					// 10240-byte read. Below 100 bytes it is 0 and this logging is off.
					int perSize = (int) (mContentLength / 100);
					readSum = 0;
					AspLog.d(TAG , "perSize: " + perSize);
					while (mBeCancel != true && (len = is.read(buffer,0,buffer.length)) != -1) {
						fos.write(buffer, 0, len);
						mContentOffset += len;
						readSum += len;
						if (perSize > 0 && readSum >= perSize) {							
							AspLog.i(TAG, "onDownloadProgress downloadedsize=" + mContentOffset + " filesize=" + mContentLength + ","
									+ mCurrentUrl);
							// Keeps the overshoot, so the next interval counts from it: 51,200 %
							// 50,000 leaves 1,200.
							readSum %= perSize;
						}
						if (mEventListener != null){
							float proxPrecent = (float) mContentOffset / (float)mContentLength;
							int target = (int) (mContentLength * 100);
							// The listener is called after every buffer, not only at percent
							// steps.
							mEventListener.onDownloadProgress(mContentOffset, mContentLength);
						}
						// Blocks here while paused and returns at once while the condition is
						// open.
						mContinueCond.block();
					}					
					// isOver is set only when the offset reaches the exact total; a loop ended by
					// cancel or an early end of stream leaves it unchanged.
					if(mContentOffset == mContentLength){
						isOver = true;
					}
					fos.flush();
					success = true;
					AspLog.v(TAG, "fileSize:" + file.length());
				} catch(Exception e) {
					reason = e.getMessage();
					AspLog.e(TAG, "doParser fail ,reason=" + reason);					
					// Exceptions raised after a cancel are not reported to the listener.
					if(mBeCancel != true){
						isOver = true;
						if( mEventListener != null){
							mEventListener.onDownloadFail(0, errorReason);
						}				 
					}
				}
				finally
				{
					if(fos != null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Thread.yield();
					// After a clean pass, the file length is compared with the total. If the file
					// is short, this same parser is reused for a new request starting at the
					// file's length; otherwise the finished file goes to cmdDownLoadOverFile.
					if(success == true && mBeCancel != true){
						File downfile = new File(mSaveToFileName);
						if(downfile.length() != mContentLength){
							mContentOffset = downfile.length();
						 	UrlLoader loader = UrlLoader.getDefault(mAppContext);
							MakeHttpHead mkHttpHead = new DownLoadHttpHead(mAppContext,null,(int)mContentOffset);
							loader.loadUrl(mCurrentUrl, null, mkHttpHead, this);
						}else{
							cmdDownLoadOverFile(mSaveToFileName);		
						}							
					}
				}				
			}
			
			/**
			 * Creates missing parent directories and, when asked, sets directory and file modes
			 * through AspireUtils.
			 */
			private File openDownLoadFile(String saveToFileName,boolean isSetPermissions) throws IOException{
				File file = new File(saveToFileName);
				if(!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				
				if(mContentOffset == 0){
					AspLog.e(TAG, saveToFileName + "mContentOffset is 0, whate");
					file.delete();
					file.createNewFile();
				}
				
				if(isSetPermissions == true)
				{
					AspireUtils.setPermissions(file.getParent(), 0755, -1, -1);
					AspireUtils.setPermissions(saveToFileName, 0644, -1, -1);
				}
				return file;
			}
			
			/**
			 * Checks free storage first. Then, with a response, it requires a stream and a status
			 * of 200 or 206; without one, it requires a stream. Each failure is logged and
			 * reported through cmdDownLoadError, with the storage text for the storage check and
			 * the network text otherwise.
			 */
			private boolean judgeInputstreamIsNormal(boolean success,String reason,HttpResponse httpresp,InputStream is){
				// 判断sdcard是否可用
				float sdSize = PackageUtil.getExternalStoragetAvailableSize();	
			
				if (sdSize < mFileSize) 
				{
					success = false;
					reason = errorReasonSdcard;
					AspLog.e(TAG, "doParse fail, reason=" + reason);
					cmdDownLoadError(reason);	
				}
				else if (httpresp != null) 
				{
					StatusLine status = httpresp.getStatusLine();
					if (is == null || status == null || (status.getStatusCode() != HttpStatus.SC_OK && status.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT)) {
						reason = is == null ? "InputStream is null" : (status == null ? "Http StatusLine is null" : "Http Status=" + status.getReasonPhrase());
						success = false;
						AspLog.e(TAG, "doParse fail, reason=" + reason);
						cmdDownLoadError(errorReason);
					}
				}
				else if(is == null) {
					success = false;
					reason = "InputStream is null";
					AspLog.e(TAG, "doParse fail, reason=" + reason);
					cmdDownLoadError(errorReason);
				}						
				
				return success;
			}
			
			/**
			 * Marks the task over and notifies the listener unless cancelled, so a cancelled
			 * download fails silently.
			 */
			private void cmdDownLoadError(String reason){
				if(mBeCancel != true){
					isOver = true;
					if(mEventListener != null ){
						mEventListener.onDownloadFail(0, reason);
					}
				}				
			}
			
			/**
			 * Reads the total after the '/' in Content-Range, so "bytes 0-99/1000" gives 1000.
			 * Returns -1 and reports failure when the header is absent, or 0 when there is no '/'.
			 */
			private long getContentLength(String reason,HttpResponse httpresp){
				for (Header header : httpresp.getAllHeaders()) {
					AspLog.i(TAG, "header=" + header.getName() + "=" + header.getValue());
				}
				Header rangehead = null;
				long len = 0;
				rangehead = httpresp.getFirstHeader("Content-Range");
				if (rangehead != null) {
					String rangecontent = rangehead.getValue();
					AspLog.v(TAG, "Content-Range: " + rangecontent);
					if (rangecontent != null) {
						int split = rangecontent.indexOf('/');
						if (split != -1) {
							String rangequalify = rangecontent.substring(split + 1);
							len = Long.parseLong(rangequalify);
						}
					}
				} else {
					len = -1;
					AspLog.e(TAG, "the Content-Range header is null!");
					reason = errorReason;
					if(mBeCancel != true){
						isOver = true;
						if(mEventListener != null){
							mEventListener.onDownloadFail(0, reason);			
						}
					}					
				}
				return len;	
			}
		}
	}
}
