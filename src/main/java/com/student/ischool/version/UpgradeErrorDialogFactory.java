/*
 * Shows a failed APK download, using the VersionInfo from the launch intent and the progress item
 * that VersionManager saved when the download failed. It shows the stored failure reason and how
 * far the download got as a percentage. The user can resume, which reopens
 * UpgradeProgressDialogFactory with the same VersionInfo. The other button stops the download task
 * for that URL, then exits the app when updatetype is 1 or otherwise closes the host activity.
 */
package com.student.ischool.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.student.ischool.framework.util.ExitManager;

public class UpgradeErrorDialogFactory extends AbstractDialogFactory {
	private AlertDialog	mDialog	= null;
	private VersionManager.VersionInfo versionInfo;
	private ProgressBar progressdialog_pb;
	private TextView progressdialog_textview;
	
	private TextView textView_tt;
	protected UpgradeErrorDialogFactory(CustomBrowserActivty caller, int theme) {
		super(caller, theme);
	}

	protected UpgradeErrorDialogFactory(CustomBrowserActivty caller) {
		super(caller);
	}

	/**
	 * Uses the same launch pattern as the other upgrade dialogs: a NEW_TASK intent to the host
	 * activity, with the VersionInfo under "version.info", which onActivityCreate reads back.
	 */
	public static void showDialog(Context context,VersionManager.VersionInfo versionInfo)
	{
		
		Intent intent = CustomBrowserActivty.getLaunchMeIntent(context,DialogDelegateCreateFactory.class.getName());
        ISchoolIntent.setFragmentName(intent, UpgradeErrorDialogFactory.class.getName());
        intent.putExtra("version.info", versionInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		 versionInfo = (VersionManager.VersionInfo) mCallerActivity.getIntent().getParcelableExtra("version.info");
		// This item is the record the progress dialog saved in its failure callback, including
		// errorreason, offset and length.
		final VersionManager.DownLoadItem item = VersionManager.getInstance(mCallerActivity).getDownLoadProgress(mCallerActivity);
		
		LayoutInflater lif = LayoutInflater.from(mCallerActivity);
		View view = lif.inflate(R.layout.progressdialog, null);
		// 设置我们自己定义的布局文件作为弹出框的Content
		progressdialog_pb = (ProgressBar) view.findViewById(R.id.progressBar1);
		progressdialog_textview=(TextView) view.findViewById(R.id.textView1);
		textView_tt=(TextView) view.findViewById(R.id.textView_tt);
		
		// Swaps in the error progress drawable, so the bar shows the failed state at the reached
		// percentage.
		progressdialog_pb.setProgressDrawable(mCallerActivity.getResources().getDrawable(R.drawable.progressbar_error));
		mAlertDialogBuilder.setView(view);
		mAlertDialogBuilder
				.setTitle(mCallerActivity.getResources().getString(R.string.update_dialog_title_update));
		
			progressdialog_pb.setMax(100);
			textView_tt.setTextColor(mCallerActivity.getResources().getColor(R.color.version_update_error));
			// The text is the localized update_error string, then a colon, then the raw reason
			// text reported by the downloader.
			textView_tt.setText(mCallerActivity.getResources().getString(R.string.update_error)+":"+item.errorreason);
			// The percentage is offset/length scaled to 0–100 and truncated. For example, offset
			// 3000 and length 12000 give a rate of 0.25, so the bar is set to 25 and the text to
			// "25/100". An offset of 0 skips the division and shows 0.
			float rate =item.offset>0? (float)item.offset/item.length:0;
			int percent = (int)(rate*100f);
			progressdialog_pb.setProgress(percent);
			progressdialog_textview.setText(percent+"/100");
			
		// Resuming hands off to the progress dialog, which reloads the saved offset, and then
		// closes this host activity.
		mAlertDialogBuilder.setNeutralButton("继续更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						UpgradeProgressDialogFactory.showDialog(mCallerActivity, versionInfo);
						mCallerActivity.finish();
					}
				});
		// The label follows updatetype: text_exit for 1 and text_back otherwise. The click stops
		// any running task for this download URL before leaving.
		mAlertDialogBuilder.setNegativeButton(versionInfo.updatetype==1?R.string.text_exit:R.string.text_back,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						DownloadUtil.getDownloadUtil().stopDownloadTask(versionInfo.downloadurl);
						if(versionInfo.updatetype==1){
							ExitManager.getDefault().exit();
						}else{
							mCallerActivity.finish();
						}
						
					}
				});
		
		// Not cancelable, so the user has to choose one of the two buttons.
		mAlertDialogBuilder.setCancelable(false);
		// create alert dialog
		mDialog = mAlertDialogBuilder.create();

		// show it
		mDialog.show();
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
	 * The dialog is cancelled after the base teardown so its window does not outlive the host
	 * activity.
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
