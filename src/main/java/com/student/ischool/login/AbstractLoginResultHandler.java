/*
 * Decides how a failed login is shown to the user: nothing, a toast, or a full-size error view
 * hosted by a BaseFrameActivity. The constructors normalize the display mode once so that
 * onLoggedFail can trust it later, and subclasses supply onLoggedSuccess.
 */
package com.student.ischool.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.ToastManager;

public abstract class AbstractLoginResultHandler implements LoginResultHandler {

    protected Context mContext;
    protected String mLogfailMessage;
    // 0: show nothing, 1: toast, 2: full error view
    protected int mErrorShowType;
    protected AbstractListItemData mLogfailItemData;

    public AbstractLoginResultHandler(Context context, String logfailMessage, int errorShowType) {
        mContext = context;
        mErrorShowType = errorShowType;
        mLogfailMessage = logfailMessage;
        mLogfailItemData = null;

        // A context that is not a BaseFrameActivity cannot host the error view, so any nonzero
        // mode drops to a toast. For example, a plain Context with mode 2 becomes mode 1.
        if (!(mContext instanceof BaseFrameActivity) && mErrorShowType != 0) {
            mErrorShowType = 1;
        }
        // This check runs last, so it overrides the downgrade above. An empty message always ends
        // at mode 0, because there would be nothing to toast.
        if (TextUtils.isEmpty(mLogfailMessage)) {
            mErrorShowType = 0;
        }
    }

    /**
     * The item-data form starts in full-view mode. Outside a BaseFrameActivity it falls to 0
     * rather than 1, because no message is kept for a toast.
     */
    public AbstractLoginResultHandler(Context context, AbstractListItemData mitemdata) {
        mContext = context;
        mErrorShowType = 2;
        mLogfailMessage = null;
        mLogfailItemData = mitemdata;

        if (!(mContext instanceof BaseFrameActivity) && mErrorShowType != 0) {
            mErrorShowType = 0;
        }
    }

    /**
     * The cast to BaseFrameActivity below relies on the constructors: mode 2 only survives when
     * the context is a BaseFrameActivity.
     */
    @Override
    public void onLoggedFail() {
        if (mErrorShowType == 0) {
            return;
        }
        if (mErrorShowType == 1) {
            ToastManager.showCommonToast(mContext, mLogfailMessage, Toast.LENGTH_SHORT);
        } else if (mErrorShowType == 2) {
            FrameLayout.LayoutParams binglayout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Type 2 with no item data, as the message constructor leaves it, falls back to a toast.
            if (mLogfailItemData != null) {
                ((BaseFrameActivity) mContext).showErrorMsg(mLogfailItemData, binglayout);
            } else if (!TextUtils.isEmpty(mLogfailMessage)) {
                ToastManager.showCommonToast(mContext, mLogfailMessage, Toast.LENGTH_SHORT);
            }
        }
    }

}
