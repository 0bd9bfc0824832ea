/*
 * Carries the display data for one settings row: left and right text, logo or image URLs, colors,
 * size, padding, check state and the click, long-click and checked-change listeners. It has no
 * behavior; the text and background colors default to white.
 */
package com.student.ischool.model;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

public class Setting {
	public String url;
	public boolean redpoint;
	public String text;
	public String logo;
	
	public int textcolor=Color.WHITE;
	public int righttextcolor=0xFF666666;
	
	public int textsize;
	public String righttext;
	public String rightimgurl;
	public int[]  paddings;
	public boolean isbold;
	
	public boolean ischecked;
	
	public int lineheight;
	
	public int bgcolor=Color.WHITE;
	
	public View.OnClickListener onClickListener;
	public View.OnLongClickListener onLongClickListener;
	public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	
}
