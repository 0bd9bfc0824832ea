/*
 * Grid menu cell that shows an icon and a label: getView inflates the cell layout, then updateView
 * binds the icon, the label and the click handler.
 */
package com.student.ischool.framework.itemdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;

public class GridMenuItemData extends AbstractListItemData {
	private Context mContext;
	private int menuimgid;
	private String menuname;

	private OnClickListener mOnClickListener;

	public GridMenuItemData(Context context, int menuimgid, String menuname,
			OnClickListener listener) {
		this.mContext = context;
		this.menuimgid = menuimgid;
		this.menuname = menuname;
		this.mOnClickListener = listener;
	}

	@Override
	public View getView(int position, ViewGroup container) {
		// Inflated without a parent, so layout params from the root of the layout file are not
		// applied.
		View root = LayoutInflater.from(mContext).inflate(
				R.layout.grid_menu_item_layout, null);
		updateView(root, position, container);
		return root;
	}

	@Override
	public void updateView(View v, int position, ViewGroup container) {
		ImageView menuimage = (ImageView) v.findViewById(R.id.menuimg);
		TextView menunameTextView = (TextView) v.findViewById(R.id.menuname);
		menuimage.setBackgroundResource(menuimgid);
		menunameTextView.setText(menuname);
		// Tagging the view with its position lets one shared listener read getTag() to tell which
		// cell was clicked.
		v.setTag(position);
		v.setOnClickListener(mOnClickListener);
	}
}
