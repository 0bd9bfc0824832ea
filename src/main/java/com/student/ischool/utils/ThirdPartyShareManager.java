/*
 * Shows a bottom grid menu of share targets. On a tap, it shares the current ShareInfo to the
 * chosen target, then dismisses the menu. setShareInfo must be called before any tap.
 */
package com.student.ischool.utils;

import android.app.Activity;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.framework.util.AspireUtils;

/**
 * Third party app share manager, share content to other app
 * 
 */
public class ThirdPartyShareManager implements View.OnClickListener
{
    private Activity mContext;

    private ShareInfo mShareInfo;

    /**
     * Parallel to mMenuImgIds: entry i of each array describes menu item i, and i is what becomes
     * sharetype.
     */
    private static String[] mMenuNames =
    {
        "微信好友", "微信朋友圈", "新浪微博"
    };

    private static int[] mMenuImgIds =
    {
        R.drawable.weixin_logo, R.drawable.friendcircle_logo, R.drawable.sina_logo
    };

    public ThirdPartyShareManager(Activity context)
    {
        mContext = context;
    }

    public void setShareInfo(ShareInfo shareinfo)
    {
        mShareInfo = shareinfo;
    }

    public void showShareDialog()
    {
        BottomMenuManager.showGridMenu(mContext, mMenuNames, mMenuImgIds, this);
    }

    @Override
    public void onClick(View view)
    {
        // The tapped view's tag must be an Integer item index.
        int index = (Integer) view.getTag();
        mShareInfo.sharetype = index;
        AspireUtils.share(mContext, mShareInfo);
        BottomMenuManager.dismissBottomMenu(mContext);
    }

}
