/*
 * Carries the content of one share to AspireUtils.share; sharetype receives the menu index chosen
 * in ThirdPartyShareManager.
 */
package com.student.ischool.utils;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class ShareInfo
{
    public String title;

    public String descriotion;

    public String picurl;

    public int imgid;

    public String url;

    public int sharetype;

    public Bitmap bitmap;
    
    public String actionurl;
    
    public IWeiboHandler.Response response;
}
