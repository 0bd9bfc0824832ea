/*
 * Login result handler for features limited to logged-in users. Success does nothing. On failure,
 * the base class shows the only_for_logged_user text, either as a NotLoginListItemData error view
 * or as a message, depending on which constructor was used.
 */
package com.student.ischool.login;

import android.content.Context;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.itemdata.NotLoginListItemData;

public class GeneralUserLoginResultHandler extends AbstractLoginResultHandler {

    public GeneralUserLoginResultHandler(Context context, AbstractListItemData mitemdata) {
        super(context, mitemdata);
    }

    /**
     * This constructor requests the full error view. The base class turns that into no display at
     * all when the context is not a BaseFrameActivity.
     */
    public GeneralUserLoginResultHandler(Context context) {
        super(context, new NotLoginListItemData(context, context.getString(R.string.only_for_logged_user)));
    }

    public GeneralUserLoginResultHandler(Context context, int errorShowType) {
        super(context, context.getString(R.string.only_for_logged_user), errorShowType);
    }

    public GeneralUserLoginResultHandler(Context context, String logfailMessage, int errorShowType) {
        super(context, logfailMessage, errorShowType);
    }

    @Override
    public void onLoggedSuccess() {
        //do nothing
    }

}
