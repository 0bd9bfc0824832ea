/*
 * Runs HTTP file downloads through a shared queue that starts at most three tasks at once, saving
 * each task's progress through DownloadDBHelper and broadcasting it. DownloadUtil holds the single
 * Vector queue. Each DownLoadTask sends a ranged request through UrlLoader with its own
 * DownLoadParser, which appends the body to a temp file and blocks on a ConditionVariable while
 * paused. On completion the task renames the temp file and hands .apk files to the package
 * installer. Task state moves between 2 (downloading), 3 (paused), 1 (stopped), 4 (finished) and
 * 255 (failed), and each change is written through setDownloadParams.
 */
package com.student.ischool.framework.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.framework.loader.HtmlParser;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.util.NetworkManager;
import com.student.ischool.framework.util.PackageUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.LoginHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import okhttp3.RequestBody;
import okhttp3.Response;

public class DownloadUtil {
	/**
	 * Queue order matters: the first DownLoadMax entries are the ones started and later entries
	 * wait, because removeDownLoadTask starts whichever task sits at index DownLoadMax.
	 */
	private Vector<DownLoadTask> mDownloadQueque = new Vector<DownLoadTask>();
	private static final String errorReason = "网络连接失败，请重试!";
	private static final String errorReasonSdcard = "sd卡不存在或已满.无法下载!";
	/**
	 * Used both as the concurrency cap in addDownLoadTask and as the index of the first waiting
	 * task in removeDownLoadTask.
	 */
	private final int DownLoadMax = 3;
	private static DownloadUtil mInstanceDownloadUtil = null;
	/**
	 * judgeInputstreamIsNormal fails the task when free external storage is below this many bytes
	 * (3 × 1024 × 1024).
	 */
	private static final long mFileSize = 3145728; // 3MB
	/**
	 * Error code passed to onDownloadFail when startDownload finds no network.
	 */
	public static final int code_nosim=16;
	
	public DownloadUtil() {
	}
	
	/**
	 * Lazily creates the one instance that tasks call back into when they end, fail or find no
	 * network.
	 */
	public static DownloadUtil getDownloadUtil() {
		if (mInstanceDownloadUtil == null) {
			AspLog.i("DownloadUtil", "getDownloadUtil is null");
			mInstanceDownloadUtil = new DownloadUtil();
		}
		return mInstanceDownloadUtil;
	}
	
	/**
	 * After emptying the queue, persisted records still in state 2 are rewritten to state 1, so
	 * records belonging to tasks not in this queue also stop showing as downloading.
	 */
	public void clearAllDownLoadTask(Context ctx) {
		if (mDownloadQueque != null && mDownloadQueque.size() > 0) {
			try {
				synchronized (mDownloadQueque) {
					for (int i = 0; i < mDownloadQueque.size(); i++) {
						DownLoadTask task = mDownloadQueque.get(i);
						// cancelDownload runs first so the parser is flagged cancelled and the
						// request dropped; stopDownload then records state 1 and broadcasts it.
						task.cancelDownload();
						task.stopDownload();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDownloadQueque.clear();
		}
		DownloadParams params;
		List<DownloadParams> param_list = DownloadDBHelper.getInstance(ctx).getAllDownloadTask();
		for (int i = 0; i < param_list.size(); i++) {
			params = param_list.get(i);
			if (params.state == 2) {
				params.state = 1;
				DownloadDBHelper.getInstance(ctx).insertDownloadTask(params);
			}
		}
	}
	
	/**
	 * Returns true only when the task was started. It returns false for a null task, for a URL
	 * already queued (compared with equals), and when three tasks are already queued; in that last
	 * case the task is still appended to wait. Example: with A, B and C queued, adding D puts it
	 * at index 3 unstarted and returns false.
	 */
	public boolean addDownLoadTask(DownLoadTask task) {
		if (mDownloadQueque != null&&task!=null) {
			for (int i = 0; i < mDownloadQueque.size(); i++) {
				// Requires the new task's mCurrentUrl to be non-null, since equals is called on
				// it.
				if (task.mCurrentUrl.equals(((DownLoadTask) mDownloadQueque
						.get(i)).mCurrentUrl)) {
					return false;
				}
			}
			synchronized (mDownloadQueque) {
				if (mDownloadQueque.size() < DownLoadMax) {
					mDownloadQueque.add(task);
					task.startDownload();
				} else {
					mDownloadQueque.add(task);
					return false;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike removeDownLoadTask, this drops the task without starting a waiting one, and cancels
	 * only when its state is 2 or 3.
	 */
	public void stopDownloadTask(String url) {
		DownLoadTask task = findDownLoadTask(url);
		if (mDownloadQueque != null && task != null) {
			synchronized (mDownloadQueque) {
				// 2 = downloading, 3 = paused
				if(task.state==2
						||task.state==3)
				task.cancelDownload();
				if (mDownloadQueque.indexOf(task) != -1) {
					task.setListener(null);
					mDownloadQueque.remove(task);
				}
			}
		}
	}
	
	/**
	 * Tasks call this themselves on finish, failure and missing network. Example: with queue [A,
	 * B, C, D], removing B (index 1, size 4) first starts D, then removal leaves [A, C, D] with
	 * all three running.
	 */
	public void removeDownLoadTask(DownLoadTask task) {
		if (mDownloadQueque != null && task != null) {
			synchronized (mDownloadQueque) {
				if(task.state==2
						||task.state==3)
				task.cancelDownload();
				if (mDownloadQueque.indexOf(task) != -1) {
					// start the first waiting task
					if (mDownloadQueque.indexOf(task) < DownLoadMax && mDownloadQueque.size() > DownLoadMax) {
						// Runs before remove so that index DownLoadMax still points at the first
						// waiting task.
						mDownloadQueque.get(DownLoadMax).startDownload();
					}
					task.setListener(null);
					mDownloadQueque.remove(task);
				}
			}
		}
	}
	
	/**
	 * Drops every task that has not yet written a byte (see isStart) and only detaches listeners
	 * from the others, which keep downloading.
	 */
	public void removeWaitDownLoadTask() {
		if (mDownloadQueque != null) {
			synchronized (mDownloadQueque) {
				Iterator<DownLoadTask> it = mDownloadQueque.iterator();
				while (it.hasNext()) {
					DownLoadTask task = it.next();
					if (!task.isStart()) {
						it.remove();
					} else {
						task.setListener(null);
					}
				}
			}
		}
	}
	
	public DownLoadTask findDownLoadTask(String url) {
		if (mDownloadQueque != null) {
			synchronized (mDownloadQueque) {
				for (DownLoadTask task : mDownloadQueque) {
					if (task != null && task.mCurrentUrl != null&&url!=null && task.mCurrentUrl.equals(url)) {
						return task;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * One download, keeping URL, final path, temp path, byte offset and total length. An optional
	 * DownloadParams record, when present, is what setDownloadParams persists and broadcasts.
	 */
	public static class DownLoadTask{
		private final String TAG="DownloadUtil";
		
		private String mCurrentUrl;
		private String mSaveToFileName;
		private String mSaveToTempFileName;
		/**
		 * Bytes already in the temp file; sent as the start offset of the request and advanced by
		 * each read.
		 */
		private long mContentOffset=0;
		private long mContentLength=0;
		private DownloadEventListener mEventListener;
		private DownloadParams params;
		private int state=-1;
		private long mSendBroadCastStartTime;
		private Context mAppContext;
		private String errormsg=errorReason;
		DownLoadParser mDownloadParser = null;
		boolean isOver=false;
		boolean isStart=false;
		/**
		 * Open while running and closed by pauseDownload; the read loop blocks on it after every
		 * chunk, and cancel opens it so a paused loop can exit.
		 */
		ConditionVariable mContinueCond;
		
		public DownLoadTask(Context appcontext){
			this.mAppContext=appcontext;
		}
		
		/**
		 * Restores URL, path, offset, length and state from a saved record so a stopped download
		 * can resume from its offset.
		 */
		public DownLoadTask(Context appcontext,DownloadParams params){
			this(appcontext);
			this.params=params;
			
			setDownloadData(params.url, params.filepath, params.downloadlength, params.totallength);
			this.state=params.state;
		}
		
		public int getState() {
			return state;
		}
		
		/**
		 * An empty url or path returns early, leaving URL, paths and parser unset. The temp path
		 * is derived from the save path, and a fresh parser is created each call.
		 */
		public void setDownloadData(String url,String saveToFilePath,long contentOffset,long contentLength){
			AspLog.i(TAG, "downloadNewVersion url=" + url + " saveto=" + saveToFilePath);
			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveToFilePath)) {
				AspLog.e(TAG, "downloadNewVersion error! the url is empty...");
				return;
			}
			try {
				mSaveToFileName=saveToFilePath;
				mSaveToTempFileName=IschoolUtil.getFileTempPath(mSaveToFileName);
				mCurrentUrl = url;
				mContentOffset = contentOffset;
				mContentLength=contentLength;
				
				mDownloadParser = new DownLoadParser();
				isStart=false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void setListener(DownloadEventListener listener) {
			mEventListener = listener;
		}
		
		/**
		 * A new, opened condition makes every start unpaused. Without network the task reports
		 * code_nosim and, unless its parser was cancelled, marks state 255, saves and leaves the
		 * queue, which may start a waiting task. Otherwise it requests from mContentOffset with
		 * the login token and sets state 2.
		 */
		public void startDownload(){
			mContinueCond=new ConditionVariable();
			synchronized (mContinueCond) {
				mContinueCond.open();
			}
			
			if(mEventListener!=null){
				AspLog.i(TAG, "startDownload:"+mCurrentUrl);
				mEventListener.onDownloadBegin();
			}
			if (!NetworkManager.isNetworkAvailable(mAppContext)) {
				if (mEventListener != null) {
					mEventListener.onDownloadFail(code_nosim,
							mAppContext.getText(R.string.text_no_net).toString());
				}
				errormsg=mAppContext.getText(R.string.text_no_net).toString();
				if (mDownloadParser != null && !mDownloadParser.mBeCancel) {
					isOver = true;
					state=255;
					setDownloadParams();
					DownloadUtil.getDownloadUtil().removeDownLoadTask(this);
				}
			} else {
				UrlLoader loader = UrlLoader.getInstance(mAppContext);
				DownLoadHttpHead httphead=new DownLoadHttpHead(mAppContext,
						LoginHelper.getInstance(mAppContext).getTokenInfo(),mContentOffset);
				loader.loadUrl(mCurrentUrl, (RequestBody) null, httphead, mDownloadParser);
				state=2;
				isStart=true;
				isOver=false;
				setDownloadParams();
			}
		}
		
		/**
		 * Does nothing for tasks built without a record. State-2 updates are throttled, while any
		 * other state is always written. Example: after a write at 5000 ms, a chunk at 5800 ms is
		 * skipped, and one at 6001 ms is written and resets the timer.
		 */
		private void setDownloadParams(){
			if(params!=null){
				params.state=state;
				params.downloadlength=mContentOffset;
				params.totallength=mContentLength;
				
				// while downloading, persist and broadcast at most once per second
				if(state!=2
						||System.currentTimeMillis()-mSendBroadCastStartTime>1000){
					if(state==2){
						mSendBroadCastStartTime=System.currentTimeMillis();
					}
					DownloadDBHelper.getInstance(mAppContext).insertDownloadTask(params);
					
					Intent intent = new Intent(NetRequestGlobal
							.getDOWNLOAD_PROGRESS_ACTION(mAppContext));
					// setPackage limits delivery to this app's own receivers.
					intent.setPackage(mAppContext.getPackageName());
					intent.putExtra("download.progress",params);
					mAppContext.sendBroadcast(intent);
				}
			}
		}
		
		public boolean isOver(){
			return isOver;
		}
		
		/**
		 * True only once the task has started and at least one byte is counted;
		 * removeWaitDownLoadTask keeps these tasks.
		 */
		private boolean isStart(){
			return isStart&&getContenOffset()>0;
		}
		
		public String getSavePath(){
			return this.mSaveToFileName;
		}
		
		public String getDownloadUrl(){
			return this.mCurrentUrl;
		}
		
		/**
		 * Nulls the parser and URL, so afterwards the task matches no URL in findDownLoadTask or
		 * duplicate checks.
		 */
		public void cancelDownload(){
			if (mDownloadParser != null) {
				mDownloadParser.cancel();
				mDownloadParser = null;
			}
			UrlLoader loader = UrlLoader.getInstance(mAppContext);
			if (mCurrentUrl != null) {
				loader.cancel(mCurrentUrl);
				mCurrentUrl = null;
			}
		}
		
		public void stopDownload() {
			isOver = true;
			ToastManager.showCommonToast(mAppContext, "停止下载...", Toast.LENGTH_SHORT);
			state=1;
			setDownloadParams();
		}
		
		/**
		 * The temp file is moved to the final path before state 4 is recorded; leaving the queue
		 * may then start a waiting task.
		 */
		public void endDownload() {
			IschoolUtil.renameFile(mSaveToTempFileName, mSaveToFileName);
			isOver = true;
			state=4;
			setDownloadParams();
			DownloadUtil.getDownloadUtil().removeDownLoadTask(this);
		}
		
		/**
		 * Skipped entirely when the parser is null or cancelled, so cancelled tasks never report
		 * failure.
		 */
		public void errorDownload() {
			if (mDownloadParser != null && !mDownloadParser.mBeCancel) {
				isOver = true;
				if (mEventListener != null) {
					mEventListener.onDownloadFail(0,errormsg);
				}
				state=255;
				setDownloadParams();
				DownloadUtil.getDownloadUtil().removeDownLoadTask(this);
			}
		}
		
		private void removeDownloadFile(String savepath) {
			File f = new File(savepath);
			if (f.exists()) {
				f.delete();
			}
		}
		
		/**
		 * Requires startDownload to have run, since it locks on mContinueCond; closing it makes
		 * the read loop's next block() wait.
		 */
		public void pauseDownload(){
			synchronized (mContinueCond) {
				mContinueCond.close();
				ToastManager.showCommonToast(mAppContext, "暂停下载...", Toast.LENGTH_SHORT);
				state=3;
				setDownloadParams();
			}
		}
		
		/**
		 * The null check lets this be called before the task ever started.
		 */
		public void resumeDownload(){
			if(mContinueCond!=null)
			synchronized (mContinueCond) {
				mContinueCond.open();
				ToastManager.showCommonToast(mAppContext,"继续下载...", Toast.LENGTH_SHORT);
				state=2;
				setDownloadParams();
			}
		}
		
		/**
		 * Also true when both values are still zero.
		 */
		public boolean isFinished(){
			return mContentOffset==mContentLength;
		}
		
		public long getContenOffset(){
			return mContentOffset;
		}
		
		public long getContenLength(){
			return mContentLength;
		}
		
		/**
		 * Response handler given to UrlLoader; it writes the body into the outer task's temp file
		 * and updates the outer task's offset, length and state.
		 */
		public class DownLoadParser extends HtmlParser {
			/**
			 * Volatile so that the read loop sees a cancel made from another thread.
			 */
			protected volatile boolean mBeCancel = false;
			
			public void onPrepare() {
				super.onPrepare();
				mBeCancel = false;
			}
			
			/**
			 * Opening the condition releases a paused read loop, so it checks mBeCancel and stops.
			 */
			public void cancel() {
				AspLog.e("DownloadParser", "cancel update...");
				super.cancel();
				synchronized (this) {
					mBeCancel = true;
				}
				if (mContinueCond != null) {
					mContinueCond.open();
				}
			}
			
			@Override
			public void doParse(String url, Response resp, InputStream is,
					RequestBody params) {
				AspLog.i(TAG, "doParse url=" + url + " resp=" + resp + " is=" + is + " cancel=" + mBeCancel);
				if (!judgeInputstreamIsNormal(true, null, resp, is) || mBeCancel) {
					if (mBeCancel) {
						DownloadUtil.DownLoadTask.this.stopDownload();
					}
					return;
				}
				// The total parsed from the response replaces any stored mContentLength.
				ContentRange range = ContentRange.parseFrom(resp);
				mContentLength = range.getContentLength();
				
				if (mBeCancel) {
					DownloadUtil.DownLoadTask.this.stopDownload();
					return;
				}
				
				// A missing or zero length returns without writing anything or changing state.
				if (mContentLength == -1 || mContentLength <= 0) {
					return;
				}
				
				AspLog.i(TAG, "try to download data ... startOffset = "
						+ mContentOffset);
				FileOutputStream fos = null;
				boolean flushed = false;
				try {
					// save to tmp file for checking when complete
					File wrFile = openDownLoadFile(mSaveToTempFileName, true);
					fos = new FileOutputStream(wrFile, true);
					byte buf[] = new byte[1024 * 10];
					int readsize = 0;
					int downloadedsize = 0;
					// perSize is one percent of the total, at least 1, and only paces the progress
					// log. Example: total 250000 gives 2500, and a 10240-byte chunk logs and
					// leaves 10240 % 2500 = 240.
					int perSize=Math.max(1, (int) (mContentLength/100));
					AspLog.d(TAG, "perSize: "+perSize);
					while (!mBeCancel&&(readsize = is.read(buf, 0, buf.length)) != -1) {
						fos.write(buf, 0, readsize);
						mContentOffset += readsize;
						downloadedsize += readsize;
						if(downloadedsize>=perSize){
							AspLog.i(TAG, "onDownloadProgress downloadedsize=" + mContentOffset + " filesize="+ mContentLength+ ","+mCurrentUrl);
							downloadedsize%=perSize;
						}
						// Called for every chunk; setDownloadParams itself limits how often state
						// 2 is saved.
						setDownloadParams();
						if (mEventListener != null) {
							mEventListener.onDownloadProgress(mContentOffset,mContentLength);
						}
						// blocks while the download is paused
						mContinueCond.block();
					}
					if(mBeCancel){
						DownloadUtil.DownLoadTask.this.stopDownload();
					}
					// Completion is detected only by the offset reaching the parsed total.
					if(mContentOffset==mContentLength){
						DownloadUtil.DownLoadTask.this.endDownload();
					}
					fos.flush();
					flushed = true;
					AspLog.v(TAG, "fileSize:" + wrFile.length());
				} catch (Exception e) {
					AspLog.e(TAG, "doParser fail ,reason=" + e.getMessage());
					if(!mBeCancel){
						DownloadUtil.DownLoadTask.this.isOver=true;
						DownloadUtil.DownLoadTask.this.errorDownload();
					}else{
						DownloadUtil.DownLoadTask.this.stopDownload();
					}
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// When flushed and not cancelled, the final file's length is compared with the
					// total. If they differ, the offset is reset to the temp file's length and the
					// same parser re-requests from there without a token. Example: with 4000000 of
					// 5000000 bytes written, the final file is absent and has length 0, so the
					// request resumes at 4000000.
					Thread.yield();
					if (flushed && !mBeCancel) {
						// 如果一包没有下满
						if (new File(mSaveToFileName).length() != mContentLength) {
							mContentOffset = new File(mSaveToTempFileName).length();
							UrlLoader loader = UrlLoader
									.getInstance(mAppContext);
							DownLoadHttpHead httphead = new DownLoadHttpHead(
									mAppContext, null, (int) mContentOffset);
							loader.loadUrl(mCurrentUrl, (RequestBody) null, httphead, this);
							return;
						}
						else {
							cmdDownLoadOverFile(mSaveToFileName);
						}
					} else if (mBeCancel && !DownloadUtil.DownLoadTask.this.isOver) {
						DownloadUtil.DownLoadTask.this.stopDownload();
					}
				}
			}
			
			/**
			 * Creates missing parent directories, and at offset 0 deletes and recreates the file
			 * so old bytes are not appended to. It then sets modes 0755 on the directory and 0644
			 * on the file.
			 */
			private File openDownLoadFile(String filename,
					boolean isneedpermission) throws IOException {
				File file = new File(filename);
				if (file.getParentFile().exists() == false)
					file.getParentFile().mkdirs();
				if (mContentOffset == 0) {
					AspLog.e(TAG, filename+"mContentOffset is 0, whate");
					file.delete();
					file.createNewFile();
				}
				if (isneedpermission) {
					IschoolUtil.setPermissions(file.getParent(), 0755, -1, -1);
					IschoolUtil.setPermissions(filename, 0644, -1, -1);
				}
				return file;
			}
			
			/**
			 * Fails the task and returns false when free storage is below mFileSize, when the
			 * status is neither 200 (full body) nor 206 (partial range), or when there is no
			 * response and no stream. Otherwise it returns isNormal.
			 */
			private boolean judgeInputstreamIsNormal(boolean isNormal,
					String currentVersion, Response resp, InputStream is) {
				if (PackageUtil.getExternalStoragetAvailableSize() < mFileSize) {
					AspLog.e(TAG, new StringBuilder().append("doParse fail, reason=")
							.append(errorReasonSdcard).toString());
					errormsg=errorReasonSdcard;
					errorDownload();
					return false;
				}
				if (resp != null) {
					int code = resp.code();
					if (resp == null
							|| (code != 200 && code != 206)) {
						
						AspLog.e(TAG, "doParse fail, reason=" + (is == null ? "InputStream is null" : "Http Status=" + code));
						errormsg=errorReason;
						errorDownload();
						return false;
					}
					
				} else if (is == null) {
					AspLog.e(TAG, new StringBuilder().append("doParse fail, reason=")
							.append("InputStream is null").toString());
					errormsg=errorReason;
					errorDownload();
						return false;
				}
				return isNormal;
			}
			
			private void cmdDownLoadError(String reason) {
				if (!mBeCancel) {
					isOver=true;
					if (mEventListener != null) {
						mEventListener.onDownloadFail(
								0, reason);
					}
				}
			}
			
			/**
			 * Any nonzero error reported by the loader fails the task.
			 */
			@Override
			public void setError(int error, String url, String errmsg) {
				super.setError(error, url, errmsg);
				if (error != 0) {
					DownloadUtil.DownLoadTask.this.errorDownload();
				}
			}
		}
		
		/**
		 * Acts only for .apk files. From API 24, file URIs cannot be passed to other apps, so a
		 * FileProvider content URI with a read grant is used instead.
		 */
		private void cmdDownLoadOverFile(String filename) {
			AspLog.i(TAG, "start to install new mm ,file=" + filename);
			if (filename.endsWith(".apk")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(filename));
				if (Build.VERSION.SDK_INT >= 24) {
					uri = FileProvider.getUriForFile(mAppContext, "com.student.ischool.takepictureandablum.fileprovider", new File(filename));
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				i.setDataAndType(uri,"application/vnd.android.package-archive");
				mAppContext.startActivity(i);
			}
		}
		
		/**
		 * Shows a non-cancelable dialog whose single confirm button only dismisses it.
		 */
		public void showDownLoadFailDialog(Context activity,String title, String msg) {
			MMAlertDialogBuilder dialog = new MMAlertDialogBuilder(activity);
			dialog.setCancelable(false);
			dialog.setTitle(title);
			dialog.setMessage(msg);
			dialog.setNeutralButton(activity.getResources().getString(R.string.text_sure),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int id) {
					try {
						dlg.cancel();
					} catch (Exception e) {
						AspLog.e(TAG, "MSG_LOGIN_FAIL reason="	+ e.getMessage());
					}
				}
			});
			dialog.create().show();
		}
	}
	
	/**
	 * Implemented by callers; onDownloadProgress is called for every chunk read, unthrottled.
	 */
	public interface DownloadEventListener {
		void onDownloadBegin();
		
		void onDownloadProgress(long position, long length);
		
		void onDownloadFail(int error, String msg);
	}
}
