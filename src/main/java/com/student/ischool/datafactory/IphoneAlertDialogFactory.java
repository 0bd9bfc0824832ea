/*
 * Shows an IphoneAlertDialog inside a host activity and finishes that activity when the dialog is
 * dismissed. showDialog launches CustomBrowserActivty with DialogDelegateCreateFactory, names this
 * class as the fragment factory and attaches the DialogInfo. onActivityCreate then reads that
 * DialogInfo and builds and shows the dialog. The positive button opens DialogInfo.url when it is
 * not empty; otherwise each button sends a broadcast named by the DialogInfo and limited to this
 * app.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.datafactory.AbstractDialogFactory;
import com.student.ischool.framework.datafactory.DialogDelegateCreateFactory;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.DialogInfo;
import com.student.ischool.view.IphoneAlertDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class IphoneAlertDialogFactory extends AbstractDialogFactory implements DialogInterface.OnDismissListener{

    private IphoneAlertDialog alertDialog;
    private DialogInfo dialogInfo;
    /**
     * Both builder hooks are empty; the dialog is built in onActivityCreate.
     */
    @Override
    protected void onCreateAlertDialogBuilder() {

    }

    @Override
    protected void onCreateAlertDialogBuilder(int requestedOrientation) {

    }

    protected IphoneAlertDialogFactory(CustomBrowserActivty activity) {
        super(activity);
    }

    protected IphoneAlertDialogFactory(CustomBrowserActivty activity, int requestedOrientation) {
        super(activity, requestedOrientation);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The intent must carry a DialogInfo under "dialoginfo", as showDialog sets it; without
        // it, the calls below dereference null.
        dialogInfo = mCallerActivity.getIntent().getParcelableExtra("dialoginfo");
        alertDialog = new IphoneAlertDialog(mCallerActivity);
        alertDialog.setOnDismissListener(this);
        alertDialog.setContent(dialogInfo.content);
        alertDialog.setPositiveButton(dialogInfo.pobuttontext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (!IschoolUtil.isEmpty(dialogInfo.url)){
                    mCallerActivity.bl.launchBrowser("", dialogInfo.url, false);
                }else {
                    Intent intent = new Intent(dialogInfo.sureactionname);
                    // setPackage limits the broadcast to receivers in this app.
                    intent.setPackage(mCallerActivity.getPackageName());
                    mCallerActivity.sendBroadcast(intent);
                }
            }
        });
        alertDialog.setNegativeButton(dialogInfo.nebuttontext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(dialogInfo.cancelactionname);
                intent.setPackage(mCallerActivity.getPackageName());
                mCallerActivity.sendBroadcast(intent);
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    public static void showDialog(Context context, DialogInfo dialogInfo) {
        Intent it = CustomBrowserActivty.getLaunchMeIntent(context, DialogDelegateCreateFactory.class.getName());
        ISchoolIntent.setFragmentName(it, IphoneAlertDialogFactory.class.getName());
        it.putExtra("dialoginfo", dialogInfo);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // Application调showDialog, 需要加上FLAG
        context.startActivity(it);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 11101 go to Tencent.onActivityResultData with LoginHelper's
        // listener. A cancel with no data is given an empty Intent so the forwarded data is not
        // null. super runs for every request code.
        if (requestCode == 11101) {
            LoginHelper loginHelper = LoginHelper.getInstance(mCallerActivity);
            IUiListener listener = loginHelper.getIUiListener();
            if (resultCode == Activity.RESULT_CANCELED && data == null) {
                data = new Intent();
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal, by either button or otherwise, finishes the host activity, so the dialog
        // and its activity end together.
        mCallerActivity.finish();
    }
}
