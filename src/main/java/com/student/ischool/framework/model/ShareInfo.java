package com.student.ischool.framework.model;

import android.graphics.Bitmap;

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

	public ShareInfo(){
		needrecycle = true;
	}

}
