/*
 * Asks the user whether to upgrade, based on the VersionInfo passed in the launch intent. It
 * checks whether a file named after the download URL already exists in the download directory. If
 * it does, the dialog offers to install that file. If not, it offers to start the download through
 * UpgradeProgressDialogFactory. When updatetype is 1, the button labels change and the whole app
 * exits after the main action. The lifecycle methods re-show the dialog on resume, dismiss it on
 * pause and cancel it on destroy.
 */
package com.student.ischool.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.datafactory.AbstractDialogFactory;
import com.student.ischool.framework.datafactory.DialogDelegateCreateFactory;
import com.student.ischool.framework.util.ExitManager;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.StorageSelector;

import java.io.File;

public class UpgradeDialogFactory extends AbstractDialogFactory {
	private AlertDialog	mDialog	= null;
	private VersionManager.VersionInfo	versionInfo;
	
	protected UpgradeDialogFactory(CustomBrowserActivty caller, int theme) {
		super(caller, theme);
		
	}

	protected UpgradeDialogFactory(CustomBrowserActivty caller) {
		super(caller);
		
	}
	
	/**
	 * Starts the host activity with FLAG_ACTIVITY_NEW_TASK so that a non-activity context can call
	 * this; the "version.info" extra key must match the one read back in onActivityCreate.
	 */
	public static void showDialog(Context context,VersionManager.VersionInfo versionInfo)
	{
		
		Intent intent = CustomBrowserActivty.getLaunchMeIntent(context,DialogDelegateCreateFactory.class.getName());
        ISchoolIntent.setFragmentName(intent, UpgradeDialogFactory.class.getName());
        intent.putExtra("version.info", versionInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		final VersionManager.VersionInfo info = (VersionManager.VersionInfo) mCallerActivity.getIntent().getParcelableExtra("version.info");
		versionInfo = info;
		// The local file name comes from the download URL alone, so two versions served under the
		// same file name map to the same path.
		final String filename = IschoolUtil.getFileName(versionInfo.downloadurl);
		final File apkfile = new File(StorageSelector.getInstance().getDownloadDirectory() + "/" + filename);
		final boolean isDownloaded = apkfile.exists();
		if(isDownloaded)
		{
			mAlertDialogBuilder
			.setTitle(mCallerActivity.getResources().getString(R.string.install_dialog_title_update));
		}
		else
		{
			mAlertDialogBuilder
			.setTitle(mCallerActivity.getResources().getString(R.string.update_dialog_title_update));
		}
		
		String message = "";
		if(isDownloaded)
		{
			message = mCallerActivity.getResources().getString(R.string.install_prompt_option);
		}
		else
		{
			// Only updatetype 1 and 0 set a message; any other value leaves the message as the
			// empty string.
			if(versionInfo.updatetype == 1){
				message = mCallerActivity.getResources().getString(R.string.update_prompt_must);
			}else if(versionInfo.updatetype == 0){
				message = mCallerActivity.getResources().getString(R.string.update_prompt_option);
			}
		}
		
		mAlertDialogBuilder.setMessage(message)
		;
		String postivetext = "";
		String negativetext ="";
		if(isDownloaded)
		{
			postivetext = mCallerActivity.getResources().getString(R.string.install_immediately);
			negativetext = mCallerActivity.getResources().getString(R.string.install_later_speak);
		}
		else
		{ 
			postivetext = mCallerActivity.getResources().getString(R.string.upgrade_immediately);
			// When updatetype is 1 the negative button is labelled text_exit instead of
			// text_cancel, so the user is not offered a plain cancel.
			negativetext = mCallerActivity.getResources().getString(versionInfo.updatetype==1?R.string.text_exit:R.string.text_cancel);
		}
		// The neutral button carries the primary action. It cancels the dialog, then either
		// installs the existing file or opens the download progress dialog. After that, updatetype
		// 1 exits the whole app through ExitManager, and any other value only finishes the host
		// activity.
		mAlertDialogBuilder.setNeutralButton(postivetext,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if(isDownloaded)
						{
							IschoolUtil.cmdDownLoadOverFile(mCallerActivity, apkfile.getAbsolutePath());
						}
						else
							UpgradeProgressDialogFactory.showDialog(mCallerActivity, info);
						if(versionInfo.updatetype == 1){
							ExitManager.getDefault().exit();
						}else{
							mCallerActivity.finish();
						}
						
					}
				});
		mAlertDialogBuilder.setNegativeButton( negativetext,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only closes the host activity, whatever updatetype is.
						mCallerActivity.finish();
					}
				});
		// Back and outside touches cannot close the dialog, so only the two buttons end it.
		mAlertDialogBuilder.setCancelable(false);
		// create alert dialog
		mDialog = mAlertDialogBuilder.create();

		// show it
		mDialog.show();
	}
	
	
	/**
	 * Pause only dismisses the dialog and keeps mDialog, so resume can show the same instance
	 * again.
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
	  * The base teardown runs first, then the dialog is cancelled so no window outlives the
	  * activity.
	  */
	 public void onActivityDestroy() {
		 super.onActivityDestroy();
		 if(mDialog!=null)
		 {
			 mDialog.cancel();
		 }
	 };

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
		
	}

}
