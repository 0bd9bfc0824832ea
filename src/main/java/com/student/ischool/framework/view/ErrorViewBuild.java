/*
 * Builds the in-page error panels that an activity shows in place of its content. Both methods
 * inflate error_refresh_layout and wire its one button back to the owning activity. buildErrorView
 * turns a message or numeric code into text, and its button either reloads through
 * BaseFrameActivity.doRefresh or goes back. buildLogingView shows a login-required message and,
 * for a user who is not logged in, runs the login flow before reloading. The returned view is not
 * attached to anything; the caller places it.
 */
package com.student.ischool.framework.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.IschoolFrameActivity;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.login.GeneralUserLoginResultHandler;
import com.student.ischool.login.LoginHelper;

public class ErrorViewBuild {
    private static final String TAG = "ErrorViewBuild";

    /**
     * btn_goback chooses the button's role. With false, the layout's own label is kept and a click
     * reloads; with true, the button is relabelled as go back and navigates away.
     */
    public static View buildErrorView(final Activity activity, String errmsg,
            int code, final boolean btn_goback) {
        AspLog.d(TAG, "buildErrorView, code = " + code + ", errmsg = "
                + errmsg);

        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.error_refresh_layout,
                null);

        TextView errmsgView = (TextView) convertView
                .findViewById(R.id.errmsg);
        TextView errcodeView = (TextView) convertView
                .findViewById(R.id.errcode);
        // The code is always shown after the loading-code label, even when a custom message is
        // given.
        errcodeView.setText(activity.getString(R.string.text_loadingcode)
                + code);
        
        // Message priority: a non-empty errmsg is shown as is. Otherwise 404 and 503 share the
        // loading-error text, -101 and -100 map to the timeout and poor-network texts, and 100 to
        // 109 (except 103) map to their own ppserror strings. Any other code, 103 included, gets
        // the generic network-error text.
        if (!TextUtils.isEmpty(errmsg)) {
            errmsgView.setText(errmsg);
        }
        else if (code == 404 || code == 503) {
            errmsgView.setText(R.string.text_loadingerror);
        }
        else {
            switch (code) {
            case -101:
                errmsgView.setText(R.string.text_networktimeout);
                break;

            case -100:
                errmsgView.setText(R.string.text_networkpoor);
                break;

            case 100:
                errmsgView.setText(R.string.text_ppserror_100);
                break;
            case 101:
                errmsgView.setText(R.string.text_ppserror_101);
                break;
            case 102:
                errmsgView.setText(R.string.text_ppserror_102);
                break;
            case 104:
                errmsgView.setText(R.string.text_ppserror_104);
                break;
            case 105:
                errmsgView.setText(R.string.text_ppserror_105);
                break;
            case 106:
                errmsgView.setText(R.string.text_ppserror_106);
                break;
            case 107:
                errmsgView.setText(R.string.text_ppserror_107);
                break;
            case 108:
                errmsgView.setText(R.string.text_ppserror_108);
                break;
            case 109:
                errmsgView.setText(R.string.text_ppserror_109);
                break;
            default:
                    if (TextUtils.isEmpty(errmsg)) {
                        errmsgView.setText(R.string.text_networkerror);
                    }
                    else {
                        if (AspLog.isPrintLog) {
                            errmsgView.setText(errmsg);
                        }
                        else {
                            errmsgView.setText(R.string.text_networkerror);
                        }
                    }
                break;
            }
        }

        Button btn_refresh = (Button) convertView.findViewById(R.id.refresh);
        if (btn_goback) {
        	btn_refresh.setText(R.string.goback);
        }
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks from an activity that is not a BaseFrameActivity do nothing.
                if (activity instanceof BaseFrameActivity) {
                    if (!btn_goback)
                        ((BaseFrameActivity) activity).doRefresh();
                    else {
                        // When this activity is the task root, the go-back click does nothing.
                        if (!activity.isTaskRoot()) {
                            Activity mActivity = IschoolUtil.getRootActivity(activity);
                            // 没有父Activity时直接finish，否则向根Activity发送返回键事件
                            if (activity.getParent() == null)
                                activity.finish();
                            else {
                                // For an activity embedded in a parent, a down event and then an
                                // up event, one complete back press, are sent to the root
                                // activity, so its own back handling decides what closes.
                                mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                            }
                        }
                    }
                }

            }

        });

        return convertView;
    }

    /**
     * Login-required panel: the code label is hidden and errmsg is shown exactly as given.
     */
    public static View buildLogingView(final Activity activity, String errmsg) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.error_refresh_layout,
                null);

        TextView errmsgView = (TextView) convertView.findViewById(R.id.errmsg);
        TextView errcodeView = (TextView) convertView
                .findViewById(R.id.errcode);
        ImageView errImage = (ImageView) convertView
                .findViewById(R.id.imageView1);
        errmsgView.setText(errmsg);
        errcodeView.setVisibility(View.GONE);
        
        Button btn_refresh = (Button) convertView.findViewById(R.id.refresh);
        // Login state is read once, when the view is built. The click handler uses this captured
        // value even if the user logs in later.
        final boolean islogged = LoginHelper.getInstance(activity).isLogged();// 已登陆则goback，未登陆就登陆
        btn_refresh.setText(islogged ? R.string.goback : R.string.menu_unauth_login);
        // A logged-in user gets no button, only the message. Otherwise the label becomes the login
        // text and the network-error logo replaces the default image.
        if (islogged) {
            btn_refresh.setVisibility(View.GONE);
        }
        else {
            errImage.setImageResource(R.drawable.net_error_logo);
        }
        
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!islogged) {
                    if (activity instanceof BaseFrameActivity) {
                        final IschoolFrameActivity baseactivity = (IschoolFrameActivity)activity;
                        // The error panel is hidden and the loading indicator shown before login
                        // starts. On success, doRefresh reloads the content. On failure, the
                        // default handling runs, the indicator is hidden and the login panel is
                        // shown again with a fixed message.
                        baseactivity.hideErrorMsg();
                        baseactivity.showLoadingIndicator();
                        baseactivity.ensureLoggedUserUsing(new GeneralUserLoginResultHandler(activity) {
                            @Override
                            public void onLoggedSuccess() {
                                baseactivity.doRefresh();
                            }
                            @Override
                            public void onLoggedFail() {                          
                                super.onLoggedFail();
                                baseactivity.hideLoadingIndicator();
                                baseactivity.showLoginMsg("该功能需要登录后使用");
                            }
                        });
                    }
                    
                }
                else {
                    ((BaseFrameActivity) activity).doRefresh();
                }

            }

        });

        return convertView;
    }

}
