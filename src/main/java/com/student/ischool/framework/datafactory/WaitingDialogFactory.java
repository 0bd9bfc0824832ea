/*
 * Shows a non-cancelable waiting dialog with a spinning progress view inside a
 * CustomBrowserActivty, and closes it when the ACTION_HIDEDIALOG broadcast arrives.
 * showWaitingDialog clears sHideRequested and launches the host activity with the message extra;
 * onActivityCreate then builds and shows the dialog, registers the receiver, and dismisses at once
 * if a hide was already requested. Dismissing the dialog finishes the host activity, and
 * onActivityDestroy unregisters the receiver. The static volatile sHideRequested is the state
 * shared between the static entry points and the dialog instance. QQ login results with request
 * code 11101 are also forwarded to the Tencent SDK.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.login.LoginHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 等待用户处理完操作的dialog，收到ACTION_HIDEDIALOG广播后关闭
 */
public class WaitingDialogFactory extends AbstractDialogFactory {

    /**
     * Intent extra key for the text shown under the spinner.
     */
    public static String EXTRA_MESSAGE = "dialog.message";
    /**
     * Broadcast action that closes the dialog; hideWaitingDialog limits delivery to this app's
     * package.
     */
    public static String ACTION_HIDEDIALOG = "action.dialog.hide";

    public Dialog mDialog;
    private DialogDismissBroadcastReceiver mDialogDismissBroadcastReceiver;
    /**
     * Set by hideWaitingDialog and cleared by showWaitingDialog; volatile so a value written on
     * one thread is seen on another.
     */
    private static volatile boolean sHideRequested;

    protected WaitingDialogFactory(CustomBrowserActivty activity, int id) {
        super(activity, id);
    }

    protected WaitingDialogFactory(CustomBrowserActivty activity) {
        super(activity);
    }

    /**
     * Empty because onActivityCreate builds its own Dialog instead of an alert builder.
     */
    @Override
    protected void onCreateAlertDialogBuilder() {
    }

    @Override
    protected void onCreateAlertDialogBuilder(int position) {
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);
        Intent intent = mCallerActivity.getIntent();
        // A null or empty message leaves the layout's default text in place.
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        mDialog = new Dialog(mCallerActivity, R.style.MMDialog);
        LinearLayout waitingView = (LinearLayout) mCallerActivity.getLayoutInflater().inflate(
                R.layout.loging_dialog, null);
        TextView messageTextView = (TextView)waitingView.findViewById(R.id.message);
        if(!IschoolUtil.isEmpty(message))
            messageTextView.setText(message);
        // Fixed 120dp square, converted to pixels for the current screen density.
        mDialog.setContentView(waitingView, new LinearLayout.LayoutParams(UItools.dip2px(mCallerActivity,
                120.0F), UItools.dip2px(mCallerActivity, 120.0F)));

        // Finishing here ties the host activity's life to the dialog, so both the broadcast and
        // the early-hide check end the activity.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mCallerActivity.finish();
            }
        });
        final View progressBar = (View) mDialog
                .findViewById(R.id.WaitingProgressBar);

        // The linear interpolator keeps the repeating rotation at a constant speed.
        Animation animation = AnimationUtils.loadAnimation(mCallerActivity,
                R.anim.rotate_360_repeat); // 加载xml中定义的旋转动画
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        progressBar.startAnimation(animation);
        // Back key and outside touches cannot close it; only an explicit dismiss does.
        mDialog.setCancelable(false);
        if (!mDialog.isShowing())
            mDialog.show();
        // The receiver is registered only after show. A hide requested before this point is
        // recorded in sHideRequested and handled here.
        registerDialogDismissBroadcastReceiver();
        if (sHideRequested)
            mDialog.dismiss();
    }
    
    /**
     * The receiver is kept in a field so onActivityDestroy can unregister the same instance.
     */
    private void registerDialogDismissBroadcastReceiver(){
        mDialogDismissBroadcastReceiver = new DialogDismissBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HIDEDIALOG);
        mCallerActivity.registerReceiver(mDialogDismissBroadcastReceiver, filter);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        unregisterDialogDismissBroadcastReceiver();
    }

    private void unregisterDialogDismissBroadcastReceiver(){
        // Skips unregistering when the activity is destroyed before onActivityCreate registered
        // anything.
        if (mDialogDismissBroadcastReceiver != null)
            mCallerActivity.unregisterReceiver(mDialogDismissBroadcastReceiver);
    }

    private class DialogDismissBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent leaves action null, so the equals check below fails and nothing
            // happens.
            String action = null;
            if (intent != null)
                action = intent.getAction();
            if (ACTION_HIDEDIALOG.equals(action)) {
                // The dismiss is posted to the UI thread, where dialog calls must run.
                mCallerActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the host from a non-Activity context; the flag is
     * reset first so a hide left from an earlier dialog does not close this one.
     */
    public static void showWaitingDialog(Context context, String message) {
        Intent intent = CustomBrowserActivty.getLaunchMeIntent(context,
                DialogDelegateCreateFactory.class.getName());
        ISchoolIntent.setFragmentName(intent, WaitingDialogFactory.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MESSAGE, message);
        sHideRequested = false;
        context.startActivity(intent);
    }

    public static void hideWaitingDialog(final Context context) {
        // Setting the flag and sending the broadcast both run on the main thread, in posting
        // order.
        new Handler(context.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                sHideRequested = true;
                Intent intent = new Intent(ACTION_HIDEDIALOG);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: QQ登录的请求码
        if(requestCode == 11101){
            IUiListener listener = LoginHelper.getInstance(mCallerActivity).getIUiListener();
            // A cancelled result with no data gets an empty Intent so the SDK always receives a
            // non-null one.
            if (resultCode == Activity.RESULT_CANCELED&&data == null) {
                data = new Intent();
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // Reached for every request code, including after the Tencent handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
