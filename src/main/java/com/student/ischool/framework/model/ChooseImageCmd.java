/*
 * Parameters of an image-picking command: size types, source types and how many images.
 */
package com.student.ischool.framework.model;

public class ChooseImageCmd {
	/**
	 * 可以指定是原图还是压缩图
	 */
	public String []sizeType;
	/**
	 * 可以指定来源是相册还是相机
	 */
	public String [] sourceType;
	public int count;
}
