/*
 * Data for a share action: title, description, link, share type, and an image given by URL, bitmap
 * or id at a desired size. It also carries a Weibo SDK response handler; the constructor starts
 * needrecycle as true.
 */
package com.student.ischool.framework.model;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class ShareInfo {
	public	String title; //  比如钢琴课
	public	String descriotion;
	public	String  url;

	public int sharetype;
	public String picurl;
	public  Bitmap bitmap;
	
	public Size desiresize;
	public boolean needrecycle;
	public  int imgid;

	public IWeiboHandler.Response response;

	public ShareInfo(){
		needrecycle = true;
	}

}
