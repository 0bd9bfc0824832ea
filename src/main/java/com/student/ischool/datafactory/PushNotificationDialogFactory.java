/*
 * Shows a push notification as a non-cancelable alert inside a CustomBrowserActivty. showDialog
 * starts that activity in a new task, with DialogDelegateCreateFactory as its launch target, this
 * class as the fragment name, and the notification parcelled under "notification.info".
 * onActivityCreate reads the same key back, builds the dialog from the title, content, button
 * texts and urls, and keeps it in mDialog. The resume, pause and destroy callbacks then show,
 * dismiss and cancel that one dialog, and either button finishes the host activity.
 */
package com.student.ischool.datafactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.student.ischool.framework.activity.BrowserLauncher;
import com.student.ischool.framework.activity.CustomBrowserActivty;
import com.student.ischool.framework.activity.ISchoolIntent;
import com.student.ischool.framework.datafactory.AbstractDialogFactory;
import com.student.ischool.framework.datafactory.DialogDelegateCreateFactory;
import com.student.ischool.receiver.PushNotification;

public class PushNotificationDialogFactory extends AbstractDialogFactory {
  private AlertDialog mDialog = null;
  private PushNotification notification;

  protected PushNotificationDialogFactory(CustomBrowserActivty activity) {
    super(activity);
  }

  protected PushNotificationDialogFactory(CustomBrowserActivty activity, int gravity) {
    super(activity, gravity);
  }

  public static void showDialog(Context mContext, PushNotification notification) {
    Intent intent = CustomBrowserActivty.getLaunchMeIntent(mContext,
        DialogDelegateCreateFactory.class.getName());
    ISchoolIntent.setFragmentName(intent, PushNotificationDialogFactory.class.getName());
    intent.putExtra("notification.info", notification);
    // The flag is needed because the caller passes a plain Context, which need not be an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(intent);
  }

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    notification = mCallerActivity.getIntent().getParcelableExtra("notification.info");
    // With no button texts, the negative label keeps this default and positiveText stays null, so
    // AlertDialog shows no positive button. With one text, that text becomes the positive label.
    // With two or more, e.g. {"Open","Later","Skip"}, the first is positive, the last ("Skip") is
    // negative, and middle entries are ignored.
    String negativeText = "取消", positiveText = null;
    if (notification.buttontexts != null && notification.buttontexts.length > 0) {
      if (notification.buttontexts.length == 1) {
        positiveText = notification.buttontexts[0];
      } else {
        negativeText = notification.buttontexts[notification.buttontexts.length - 1];
        if (notification.buttontexts.length > 1) {
          positiveText = notification.buttontexts[0];
        }
      }
    }
    mAlertDialogBuilder.setTitle(notification.title);
    mAlertDialogBuilder.setMessage(notification.content);
    mAlertDialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        mCallerActivity.finish();
      }
    });
    mAlertDialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Only the first url is used, and the browser opens only when it is non-empty; the
        // activity finishes either way.
        mCallerActivity.finish();
        String url = null;
        if (notification.urls != null && notification.urls.length > 0) {
          url = notification.urls[0];
        }
        if (!TextUtils.isEmpty(url)) {
          new BrowserLauncher(mCallerActivity).launchBrowser("", url, false);
        }
      }
    });
    // Back presses and outside touches leave the dialog open, so only its two buttons end this
    // screen.
    mAlertDialogBuilder.setCancelable(false);
    mDialog = mAlertDialogBuilder.create();
    mDialog.show();
  }

  @Override
  public void onActivityResume() {
    // Re-shows the dialog that pause dismissed; mDialog is null only until onActivityCreate has
    // built it.
    if (mDialog != null)
      mDialog.show();
  }

  @Override
  public void onActivityPause() {
    if (mDialog != null)
      mDialog.dismiss();
  }

  @Override
  public void onActivityDestroy() {
    super.onActivityDestroy();
    if (mDialog != null)
      mDialog.cancel();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }
}
