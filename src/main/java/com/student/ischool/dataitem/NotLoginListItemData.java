/*
 * Shows an error message row with one action button whose meaning depends on login state.
 * updateView reads LoginHelper.isLogged once, hides the error code and labels the button, and the
 * click handler uses that saved flag. When not logged in, a BaseFrameActivity host runs its own
 * login flow and refreshes on success, while any other context opens the login screen.
 */
package com.student.ischool.dataitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LoginActivity;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.datafactory.AbstractListItemData;
import com.student.ischool.login.GeneralUserLoginResultHandler;
import com.student.ischool.login.LoginHelper;

public class NotLoginListItemData extends AbstractListItemData
{
    final static int MAX_LOGIN_EXPIRE_TIME = 15;
    Context mContext;
    String mErrorMsg;
    public NotLoginListItemData(Context context, String errmsg)
    {
        mContext = context;
        mErrorMsg = errmsg;
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.error_refresh_layout, null);
        updateView(v, position, parent);
        return v;
    }

    @Override
    public void updateView(View v, int position, ViewGroup parent)
    {
        TextView errmsgview = (TextView)v.findViewById(R.id.errmsg);
        TextView errcodeview = (TextView)v.findViewById(R.id.errcode);
        errmsgview.setText(mErrorMsg);
        errcodeview.setVisibility(View.GONE);
        Button button = (Button)v.findViewById(R.id.refresh);
        // The login state is read once per bind and captured by the listener, so a click acts on
        // the state at bind time; a later login shows only after the row is bound again.
        final boolean islogged = LoginHelper.isLogged();
        // When logged in the button gets the go-back label but is hidden, so only the login label
        // is ever visible.
        button.setText(islogged ? R.string.goback : R.string.menu_unauth_login);
        if (islogged)
        {
            button.setVisibility(View.GONE);
        }
        else
        {
            button.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
                if (!islogged)
                {
                    if (mContext instanceof BaseFrameActivity)
                    {
                        // Before login starts, the error is cleared and a loading indicator shown;
                        // doRefresh runs only from onLoggedSuccess, so a failed login does not
                        // reload.
                        final BaseFrameActivity activity = (BaseFrameActivity)mContext;
                        activity.hideErrorMsg();
                        activity.showLoadingIndicator();
                        activity.ensureLoggedUserUsing(new GeneralUserLoginResultHandler(mContext)
                        {
                            @Override
                            public void onLoggedSuccess()
                            {                        
                                activity.doRefresh();
                            }                            
                        });
                    }
                    else
                    {
                        // A host that is not a BaseFrameActivity cannot refresh itself, so the
                        // login activity is started with no extra arguments.
                        mContext.startActivity(LoginActivity.getLaunchMeActivityIntent(mContext, null, null));
                    }
                }
                else
                {
                    ((BaseFrameActivity)mContext).doRefresh();
                }
            }
        });
    }

}
