/*
 * Extends the imported TextItem with background and icon resources, padding values and a position
 * for one row.
 */
package com.student.ischool.data;

import com.student.ischool.R;
import com.student.ischool.model.TextItem;

public class InfoItem extends TextItem {

	public int backgroupres = R.drawable.infoitem;
	/**
	 * Starts at -1, while righticonresid starts at a real drawable resource.
	 */
	public int lefticonresid = -1;
	public float[] mPaddings;// 分别对应上（0），右（1），下（2），左（3）四个内边距
	public static final int PADDING_TOP = 0;
	public static final int PADDING_BOTTOM = 2;
	public static final int PADDING_LEFT = 3;
	public static final int PADDING_RIGHT = 1;
	public int righticonresid = R.drawable.more_ico;
	public int mIndex;// 标记其在界面上的位置

	public int centertextcolor = -1;

}
