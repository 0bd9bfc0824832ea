/*
 * Reuses the home-page header on an edit screen: after the parent binds it, the login bar stops
 * responding to clicks and the user info block is hidden.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.R;
import com.student.ischool.dataitem.mydataitem.MyHomePageHeaderItemData;

public class HomePageEditHeaderItemData extends MyHomePageHeaderItemData
{

    public HomePageEditHeaderItemData(Activity context)
    {
        super(context);
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        super.updateView(view, position, parent);
        view.findViewById(R.id.loginbar).setOnClickListener(null);
        view.findViewById(R.id.userinfo).setVisibility(View.GONE);
    }

    @Override
    public void onLoadSuccess(String figureurl)
    {
        super.onLoadSuccess(figureurl);
        // Once the head image has loaded, broadcasts the "userimg.update" action so any receivers
        // registered for it can refresh.
        mCallerActivity.sendBroadcast(new Intent("userimg.update"));
    }
}
