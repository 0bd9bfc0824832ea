/*
 * Turns server error responses into a reaction for the user, chosen by error code and by which
 * request failed. Codes 2 and 402 clear the stored login and start a re-login. Code 2000 opens the
 * account-binding screen. Code 2001, which only the stream overload checks, reads conflict details
 * from the response body into a dialog, and all other codes just show the message. Whether a
 * message appears as a toast or through the host screen depends on showAsToast matching the
 * request against a fixed list, and every reaction runs against the one Context and optional
 * Fragment bound at construction.
 */
package com.student.ischool.errorhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.datafactory.setting.AccountConfictDialogFactory;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.IschoolFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.fragment.BaseFragment;
import com.student.ischool.framework.fragment.IschoolFragment;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.login.GeneralUserLoginResultHandler;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.model.setting.AccountConflictInfo;

import java.io.InputStream;

//用户对登录人 相关错误处理
public class DefaultUniformErrorHandler implements UniformErrorHandler {
    //当网络请求错误时，需要用toast 显示的url
    final String[] NEED_SHOW_TOAST_REQUESTID = {
            NetRequestGlobal.UPLOAD_IMG_REQUESTID,
            NetRequestGlobal.GET_COUNT_REQUESTID,
            NetRequestGlobal.LOGOUT_REQUESTID,
            NetRequestGlobal.REGISTER_REQUESTID,
            NetRequestGlobal.GET_SCHOOL_LIST_REQUESTID,
            NetRequestGlobal.MODIFY_USERINFO_REQUESTID,
            NetRequestGlobal.SCHOOLCOMPARE_REQUESTID,
            NetRequestGlobal.JOIN_FAMILY_REQUESTID,
            NetRequestGlobal.OUT_FAMILY_REQUESTID,
            NetRequestGlobal.PUBLISH_COMMENT_REQUESTID,
            NetRequestGlobal.UPDATE_COMMENT_REQUESTID,
            NetRequestGlobal.CORRECT_SCHOOLINFO_REQUESTID,
            NetRequestGlobal.ADD_COMMENT_REQUESTID,
            NetRequestGlobal.ADD_COLLECTION_REQUESTID,
            NetRequestGlobal.DELETE_COLLECTION_REQUESTID,
            NetRequestGlobal.DELETE_MY_REQUESTID,
            NetRequestGlobal.COOPERATE_REQUESTID,
            NetRequestGlobal.CHECK_UPDATE_REQUESTID,
            NetRequestGlobal.GIVE_SUGGESTION_REQUESTID,
            NetRequestGlobal.REPORT_SCHOOL_REQUESTID,
            NetRequestGlobal.GET_WX_TOKEN_REQUESTID,
            NetRequestGlobal.GET_ASSIGN,
            NetRequestGlobal.LOGIN_REQUESTID,
            NetRequestGlobal.GET_RECOMMENDSCHOOL_REQUESTID,
            NetRequestGlobal.FINDPASSWORD_REQUESTID,
            NetRequestGlobal.ADD_COUPON_REQUESTID,
            NetRequestGlobal.UPLOAD_INTERVIEWPACKAGE,
            NetRequestGlobal.DELETE_INTERVIEWPACKAGE,




            "https://user.app.example/account/BindMobile",
            "https://user.app.example/account/ChangePSW",
            "https://user.app.example/login/ForgetPSW",
            "https://user.app.example/login",
            "https://user.app.example/account/Logout",
            "https://user.app.example/login",
            "https://user.app.example/login/QQAuthToken",
            "https://user.app.example/login/WXAuth",
            "https://user.app.example/info/UpdateNickname",
            "https://user.app.example/info/UploadHeadImg",
            "https://user.app.example/login/getrndcode",
    };

    /**
     * Suffixes matched by ignorelogin; a URL ending with any of them makes that method return
     * true.
     */
    final String[] IGNORE_LOGIN_URL = {
            "/ApiUser/GetMydynamic"
    };

    /**
     * Set by both constructors; every handling path shows UI or starts activities through this
     * context.
     */
    Context mContext;
    /**
     * Null when built from a Context, and each fragment branch checks for null first, so
     * context-only callers skip fragment cancel, login-message and refresh handling.
     */
    Fragment mFragment;

    public DefaultUniformErrorHandler(Context context) {
        mContext = context;
    }

    /**
     * fragment.getContext() is null while the fragment is detached, so build this handler while it
     * is attached.
     */
    public DefaultUniformErrorHandler(Fragment fragment) {
        mContext = fragment.getContext();
        mFragment = fragment;
    }

    //获取统一错误
    //url
    //UniformErrorResponse
    @Override
    public void handle(String url, UniformErrorResponse error) {
        // errorCode is unboxed by these comparisons, so it must be non-null. Codes other than 2,
        // 402 and 2000 all fall to the general branch, e.g. 105, which
        // UniformErrorResponse.checkTokenIfExpired counts as expired, still only shows its message
        // here.
        if (error.errorCode == 2 || error.errorCode == 402) {       //token已经失效
            handleExpiredToken(url, error);
        } else if (error.errorCode == 2000) { //没有绑定用户
            handleNoBind();
        } else {
            handleGeneralError(url, error);          //其他错误
        }
    }

    //获取统一错误
    //url
    //UniformErrorResponse
    //流数据
    @Override
    public void handle(String url, UniformErrorResponse error, InputStream stream) {
        // Only this overload reacts to 2001, because it alone has the response body; the
        // two-argument handle sends 2001 to the general branch.
        if(error.errorCode == 2001)    //账号冲突
        {
            handleAccountConfilct(stream);
        }
        else
        {
            // For any other code the stream is left unread.
            handle(url, error);
        }
    }

    /**
     * The lookup key is the requestid query parameter when present and non-empty, otherwise the
     * whole URL, compared by exact equality against NEED_SHOW_TOAST_REQUESTID, which holds both
     * request ids and full URLs. Example: a URL ending in "?requestid=X" is looked up as X, while
     * a full-URL entry matches only a URL with no requestid and exactly the same text, so an added
     * query string breaks the match.
     */
    boolean showAsToast(String url) {
        String requestId = Uri.parse(url).getQueryParameter("requestid");
        if (!IschoolUtil.isEmpty(requestId))
            url = requestId;

        for (String id : NEED_SHOW_TOAST_REQUESTID) {
            if (id.equals(url))
                return true;
        }
        return false;
    }

    /**
     * Suffix match rather than equality, so any host or path before an IGNORE_LOGIN_URL entry
     * still matches, but a trailing query string does not.
     */
    boolean ignorelogin(String url) {
        for (String item : IGNORE_LOGIN_URL) {
            if (url.endsWith(item))
                return true;
        }
        return false;
    }

    void handleAccountConfilct(InputStream stream)
    {
        // The whole body is read as UTF-8 text first, then its JSON fields are filled into a fresh
        // AccountConflictInfo that the dialog displays.
        String data = IschoolUtil.getInputStreamText(stream, "utf-8");
        AccountConflictInfo conflictInfo = new AccountConflictInfo();
        IschoolUtil.readJsonFromStr(conflictInfo, data);
        AccountConfictDialogFactory.showDialog(mContext, conflictInfo);
    }

    void handleNoBind() {
        Intent intent = LaunchActivityManager.getBindAccountLaunchIntent(mContext);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * A toast-listed request always toasts; otherwise a BaseFrameActivity host shows the message
     * with its code in its own error display, and any other context falls back to a toast.
     */
    void handleGeneralError(String url, UniformErrorResponse response) {
        if (showAsToast(url)) {
            ToastManager.showCommonToast(mContext, response.errorMessage, Toast.LENGTH_SHORT);
        } else {
            if (mContext instanceof BaseFrameActivity) {
                ((BaseFrameActivity) mContext).showErrorMsg(response.errorMessage,response.errorCode,false);
            } else {
                ToastManager.showCommonToast(mContext, response.errorMessage, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Runs in three steps: show the message, clear the stored login, then re-login. Toast-listed
     * requests toast, cancel the pending list or fragment load, and always open LoginActivity.
     * Other requests show a login message through the host and re-login through an
     * IschoolFrameActivity or IschoolFragment when one is available, refreshing on success, and
     * otherwise fall back to LoginActivity.
     */
    void handleExpiredToken(String url, UniformErrorResponse response) {
        //先弹出提示，然后重新登录
        if (showAsToast(url)) {
            ToastManager.showCommonToast(mContext, response.errorMessage, Toast.LENGTH_SHORT);
            // The activity check comes first, so when a ListBrowserActivity context and an
            // IschoolFragment are both present, only the activity is cancelled.
            if(mContext instanceof ListBrowserActivity) //当localList时
            {
                ((ListBrowserActivity)mContext).cancel();
            }
            else if(mFragment != null && mFragment instanceof IschoolFragment)
            {
                ((IschoolFragment)mFragment).cancel();
            }
        } else {
            if (mContext instanceof BaseFrameActivity) {
                ((BaseFrameActivity) mContext).showLoginMsg(response.errorMessage);
            } else if(mFragment != null && mFragment instanceof BaseFragment){
                ((BaseFragment) mFragment).showLoginMsg(response.errorMessage);
            } else {
                ToastManager.showCommonToast(mContext, response.errorMessage, Toast.LENGTH_SHORT);
            }
        }

        //清除登录信息
        LoginHelper.getInstance(mContext).clearLoginInfo(false);

        //重新登录，重新登录结束后继续加载
        if (!showAsToast(url) && mContext instanceof IschoolFrameActivity) {
            // Login info is already cleared here, so the re-login starts from a logged-out state;
            // on success doRefresh reloads the host screen.
            final IschoolFrameActivity baseactivity = (IschoolFrameActivity) mContext;
            baseactivity.ensureLoggedUserUsing(new GeneralUserLoginResultHandler(mContext) {
                @Override
                public void onLoggedSuccess() {
                    baseactivity.doRefresh();
                }
            });
        } else if (!showAsToast(url) && mFragment != null && mFragment instanceof IschoolFragment) {
            final IschoolFragment baseFragment = (IschoolFragment) mFragment;
            baseFragment.ensureLoggedUserUsing(new GeneralUserLoginResultHandler(mContext) {
                @Override
                public void onLoggedSuccess() {
                    baseFragment.doRefresh();
                }
            });
        } else {
            // Reached for every toast-listed request and for hosts that are neither
            // IschoolFrameActivity nor IschoolFragment; the two extra arguments are passed as
            // null.
            Intent intent = LoginActivity.getLaunchMeActivityIntent(mContext, null, null);
            // Same new-task rule as in handleNoBind.
            if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

        }
    }
}
