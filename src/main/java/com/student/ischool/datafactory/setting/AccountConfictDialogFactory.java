/*
 * Shows a conflict alert inside a dialog-host activity and tears it down on request. showDialog
 * launches CustomBrowserActivty with DialogDelegateCreateFactory and names this class as its
 * fragment, carrying the conflict info. onActivityCreate then shows an IphoneAlertDialog whose
 * button opens the account setting screen, and registers a receiver. hideDialog posts a
 * package-scoped ACTION_HIDEDIALOG broadcast, which makes that receiver dismiss the alert and
 * finish the activity. onActivityDestroy unregisters the receiver.
 */
package com.student.ischool.datafactory.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.datafactory.AbstractDialogFactory;
import com.student.ischool.framework.datafactory.DialogDelegateCreateFactory;
import com.student.ischool.framework.datafactory.WaitingDialogFactory;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.setting.AccountConflictInfo;
import com.student.ischool.view.IphoneAlertDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class AccountConfictDialogFactory extends AbstractDialogFactory {
	private IphoneAlertDialog alertDialog;
	private AccountConflictInfo conflictInfo;
	
	protected AccountConfictDialogFactory(CustomBrowserActivty caller) {
		super(caller);
	}

	protected AccountConfictDialogFactory(CustomBrowserActivty caller, int theme) {
		super(caller, theme);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// Read before the dialog is built so the button's click handler can pass it to the account
		// setting launch intent.
		conflictInfo = mCallerActivity.getIntent().getParcelableExtra("conflictinfo");
		alertDialog = new IphoneAlertDialog(mCallerActivity);
		alertDialog.setContent("无法完成本次操作，此手机号已被绑定到其它账号");
		alertDialog.setPositiveButton("查看详情", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The alert is dismissed before the activity finishes, so it is not left attached
				// to a finishing window.
				alertDialog.dismiss();
				mCallerActivity.finish();
				Intent intent = LaunchActivityManager.getAccountSettingLaunchIntent(mCallerActivity, conflictInfo);
				mCallerActivity.startActivity(intent);
			}
			
		});
		alertDialog.show();
		registerDialogDismissBroadcastReceiver();
	}
	
	/**
	 * Stays null if onActivityCreate never ran; the null check in the unregister method relies on
	 * this.
	 */
	private DialogDismissBroadcastReceiver mDialogDismissBroadcastReceiver;
	private void registerDialogDismissBroadcastReceiver(){
		mDialogDismissBroadcastReceiver = new DialogDismissBroadcastReceiver();
		IntentFilter acloseintentfiler = new IntentFilter();
		acloseintentfiler.addAction(WaitingDialogFactory.ACTION_HIDEDIALOG);
		mCallerActivity.registerReceiver(mDialogDismissBroadcastReceiver, acloseintentfiler);
	}
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		unregisterDialogDismissBroadcastReceiver();
	}
	
	private void unregisterDialogDismissBroadcastReceiver(){
		if(null != mDialogDismissBroadcastReceiver){
			mCallerActivity.unregisterReceiver(mDialogDismissBroadcastReceiver);
		}
	}
	
	private class DialogDismissBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent becomes a null action, which the constant's equals call rejects
			// without throwing.
			String action = null != intent ? intent.getAction() : null;
			if (WaitingDialogFactory.ACTION_HIDEDIALOG.equals(action)) {
				// Dismissal and finish are posted to the UI thread because they touch views and
				// the activity lifecycle.
				mCallerActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						alertDialog.dismiss();
						mCallerActivity.finish();
					}
					
				});
			}
		}
	}
	
	/**
	 * Both builder hooks are empty; the dialog is built directly in onActivityCreate instead.
	 */
	@Override
	protected void onCreateAlertDialogBuilder() {
	}

	@Override
	protected void onCreateAlertDialogBuilder(int themeid) {
	}
	
	public static void showDialog(Context context, AccountConflictInfo result){
		Intent intent = CustomBrowserActivty.getLaunchMeIntent(context, 
				DialogDelegateCreateFactory.class.getName());
		ISchoolIntent.setFragmentName(intent, AccountConfictDialogFactory.class.getName());
		intent.putExtra("conflictinfo", result);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void hideDialog(final Context context){
		// Posting on the main looper means the broadcast is sent from the main thread, whatever
		// thread calls hideDialog.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable(){

			@Override
			public void run() {
				Intent intent = new Intent(WaitingDialogFactory.ACTION_HIDEDIALOG);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
			
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11101: request code of the Tencent login call
		if (requestCode == 11101) {
	       IUiListener listener = LoginHelper.getInstance(mCallerActivity).getIUiListener();
	       // A cancelled result with no data is replaced by an empty Intent, so the Tencent
	       // handler never receives null.
	       if ((resultCode == Activity.RESULT_CANCELED) && (data == null)) {
	    	   data = new Intent();
	       }
	       Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	   }
		// super runs for every request code, including 11101 after the Tencent handler.
		super.onActivityResult(requestCode, resultCode, data);
    }

}
