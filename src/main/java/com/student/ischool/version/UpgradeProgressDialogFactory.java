/*
 * Downloads the upgrade APK while a progress dialog is shown, resuming earlier progress that
 * VersionManager saved where possible. onActivityCreate reconciles the saved DownLoadItem with the
 * current download URL and corrects the resume offset from the partial temp file. It then
 * configures a DownLoadTask, attaches a listener and finally queues the task with DownloadUtil.
 * Listener callbacks update the views on the UI thread. On success the temp file is renamed and
 * passed to IschoolUtil.cmdDownLoadOverFile, and on failure progress is saved and
 * UpgradeErrorDialogFactory takes over. The back/exit button saves progress, cancels the task and
 * leaves.
 */
package com.student.ischool.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.datafactory.AbstractDialogFactory;
import com.student.ischool.framework.datafactory.DialogDelegateCreateFactory;
import com.student.ischool.framework.download.DownloadUtil;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ExitManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.StorageSelector;

import java.io.File;

public class UpgradeProgressDialogFactory extends AbstractDialogFactory {
	private AlertDialog	mDialog	= null;
	private VersionManager.VersionInfo versionInfo;
	private ProgressBar progressdialog_pb;
	private TextView progressdialog_textview;
	private TextView textView_tt;
	
	
	protected UpgradeProgressDialogFactory(CustomBrowserActivty caller) {
		super(caller);
		
		
	}

	protected UpgradeProgressDialogFactory(CustomBrowserActivty caller,
			int theme) {
		super(caller, theme);
		
	}

	public static void showDialog(Context context,VersionManager.VersionInfo versionInfo)
	{
		
		Intent intent = CustomBrowserActivty.getLaunchMeIntent(context,DialogDelegateCreateFactory.class.getName());
        ISchoolIntent.setFragmentName(intent, UpgradeProgressDialogFactory.class.getName());
        intent.putExtra("version.info", versionInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {

		versionInfo = (VersionManager.VersionInfo) mCallerActivity.getIntent().getParcelableExtra("version.info");
		final DownloadUtil.DownLoadTask downLoadTask = new DownloadUtil.DownLoadTask(mCallerActivity);
		String filename=IschoolUtil.getFileName(versionInfo.downloadurl);
		
		final VersionManager.DownLoadItem item = VersionManager.getInstance(mCallerActivity).getDownLoadProgress(mCallerActivity);
		// A saved item for a different URL is stale. Its temp file is deleted and every field is
		// cleared, so the new download starts from zero instead of appending to another file.
		if(!TextUtils.isEmpty(item.URL) && !item.URL.equals(versionInfo.downloadurl))
		{
			if(!TextUtils.isEmpty(item.path))
			{
				new File(IschoolUtil.getFileTempPath(item.path)).delete();
			}
			item.path = null;
			item.URL = null;
			item.offset = 0;
			item.length = 0;
		}
		// Fills in defaults for a fresh download: the save path in the download directory, named
		// after the URL, and the current URL.
		if(TextUtils.isEmpty(item.path))
		{
			item.path = StorageSelector.getInstance().getDownloadDirectory() + "/" + filename;
		}
		if(TextUtils.isEmpty(item.URL))
		{
			item.URL = versionInfo.downloadurl;
		}
		// Partial data is kept at the temp path derived from item.path. It is renamed on
		// completion, which is why it is handled separately from the final path.
		final File openfile =  new File(IschoolUtil.getFileTempPath(item.path));
		
		// A resume only happens for a partial download. The saved offset is replaced with the real
		// temp file size, so for example a saved offset of 4000 with 4500 bytes on disk resumes at
		// 4500. If the temp file is gone, offset and length are both reset to 0 and the download
		// restarts.
		if(item!=null&&item.offset>0&&item.offset<item.length)
		{
			if(openfile.exists())
			{
				item.offset = (int) openfile.length();
			}else
			{
				item.length =0;
				item.offset=0;
			}
			
		}
		downLoadTask.setDownloadData(versionInfo.downloadurl,  item.path ,item.offset ,item.length);

		LayoutInflater lif = LayoutInflater.from(mCallerActivity);
		View view = lif.inflate(R.layout.progressdialog, null);
		// 设置我们自己定义的布局文件作为弹出框的Content
		progressdialog_pb = (ProgressBar) view.findViewById(R.id.progressBar1);
		  progressdialog_textview=(TextView) view.findViewById(R.id.textView1);
		  textView_tt=(TextView) view.findViewById(R.id.textView_tt);
		
		mAlertDialogBuilder.setView(view);
		mAlertDialogBuilder
				.setTitle(mCallerActivity.getResources().getString(R.string.update_dialog_title_update));

		mAlertDialogBuilder.setCancelable(false);
		
		// Before leaving, the task's current offset and length are saved through VersionManager so
		// a later attempt can resume. The task is then cancelled and unregistered. After that,
		// updatetype 1 exits the app and other values only finish the host activity.
		mAlertDialogBuilder.setNegativeButton(versionInfo.updatetype==1?R.string.text_exit:R.string.text_back,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (downLoadTask != null) {
							item.offset =(int) downLoadTask.getContenOffset();
							item.length =(int) downLoadTask.getContenLength();
							
							VersionManager.getInstance(mCallerActivity).setDownLoadProgress(mCallerActivity, item);
							downLoadTask.cancelDownload();
							DownloadUtil.getDownloadUtil().removeDownLoadTask(downLoadTask);
						}
						if(versionInfo.updatetype==1){
							ExitManager.getDefault().exit();
						}else{
							mCallerActivity.finish();
						}
					}
				});
		

			progressdialog_pb.setMax(100);
			// The initial bar value is shown only when both offset and length are positive, which
			// also avoids dividing by zero. For example, 2500 of 10000 gives 25.
			if(downLoadTask.getContenOffset()>0&&downLoadTask.getContenLength()>0)
			{
				int progress = (int) (((float)downLoadTask.getContenOffset()/downLoadTask.getContenLength())*100);
				progressdialog_pb.setProgress(progress);
				progressdialog_textview.setText(progress+"/100");
			}
			textView_tt.setText(mCallerActivity.getResources().getString(R.string.update_progress_updating));;
			progressdialog_pb.setProgressDrawable(mCallerActivity.getResources().getDrawable(R.drawable.progressbar));
			
		
		// The listener is attached before the task is queued at the end of this method, so no
		// callback is missed.
		downLoadTask.setListener(new DownloadUtil.DownloadEventListener() {
			@Override
			public void onDownloadProgress( final long downloadedsize, final long filesize) {
				// Callbacks may arrive off the main thread, so every view update is posted with
				// runOnUiThread.
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						float rate = (float) downloadedsize / filesize;
						int progress = (int) (rate * 100);
						AspLog.i(TAG, "onDownloadProgress downloadedsize=" + downloadedsize + " filesize=" + filesize
								+ " progress=" + progress+" rate="+rate);
						progressdialog_pb.setProgress(progress);
						progressdialog_textview.setText(progress+"/100");
						// On completion the saved progress is replaced with an empty DownLoadItem
						// so the next check starts fresh. The task is removed, the temp file is
						// renamed to the task's save path and that path is passed to
						// IschoolUtil.cmdDownLoadOverFile.
						if (downloadedsize >= filesize) {
							mDialog.cancel();
							progressdialog_pb=null;
							progressdialog_textview=null;
							VersionManager.getInstance(mCallerActivity).setDownLoadProgress(mCallerActivity, new VersionManager.DownLoadItem());
							DownloadUtil.getDownloadUtil().removeDownLoadTask(downLoadTask);
							openfile.renameTo( new File( downLoadTask.getSavePath()));
							IschoolUtil.cmdDownLoadOverFile(mCallerActivity, downLoadTask.getSavePath());
							if(versionInfo.updatetype==1){
								ExitManager.getDefault().exit();
							}else{
								mCallerActivity.finish();
							}
						}
					}
				});
			}

			@Override
			public void onDownloadFail(final int errorCode, final String reason) {
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mDialog.cancel();
						// The offset, length and reason are saved so that
						// UpgradeErrorDialogFactory can show them and a resume can continue from
						// this point.
						item.offset = (int) downLoadTask.getContenOffset();
						item.length = (int) downLoadTask.getContenLength();
						item.errorreason = reason;

						VersionManager.getInstance(mCallerActivity).setDownLoadProgress(mCallerActivity, item);
						DownloadUtil.getDownloadUtil().removeDownLoadTask(downLoadTask);
						UpgradeErrorDialogFactory.showDialog(mCallerActivity, versionInfo);
						mCallerActivity.finish();
					}
				});
			}

			@Override
			public void onDownloadBegin() {
				mCallerActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// At the start of a transfer, the bar shows the resumed position when both
						// values are positive, and 0 otherwise.
						if(downLoadTask.getContenOffset()>0&&downLoadTask.getContenLength()>0)
						{
							int progress = (int) (((float)downLoadTask.getContenOffset()/downLoadTask.getContenLength())*100);
							progressdialog_pb.setProgress(progress);
							
						}else
						{
							progressdialog_pb.setProgress(0);
						}
					}
				});
			}

		});
		mAlertDialogBuilder.setCancelable(false);
		// create alert dialog
		mDialog = mAlertDialogBuilder.create();

		// mDialog is assigned and shown before the task is queued, because the success and failure
		// callbacks call mDialog.cancel().
		mDialog.show();
		  DownloadUtil.getDownloadUtil().addDownLoadTask(downLoadTask);
	}

	/**
	 * Pause only dismisses the dialog, so resume can show the same dialog again.
	 */
	public void onActivityResume() {
		if (mDialog != null) {
			mDialog.show();
		}
	}

	public void onActivityPause() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Cancels the dialog after the base teardown so no window outlives the host activity.
	 */
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mDialog != null) {
			mDialog.cancel();
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
