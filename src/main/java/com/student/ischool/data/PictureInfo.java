/*
 * Holds two image strings, sImg and bImg, without behavior.
 */
package com.student.ischool.data;

public class PictureInfo {

	public String sImg;
	public String bImg;
}
