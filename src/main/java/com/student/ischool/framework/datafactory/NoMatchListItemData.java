/*
 * Placeholder row for an empty result. getView inflates result_empty_layout and calls updateView
 * to fill it. updateView shows the given message resource and logo resource, and -1 for either
 * selects the fallback: a fixed hint text for the message, and a hidden icon for the logo.
 */
package com.student.ischool.framework.datafactory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;

public class NoMatchListItemData extends AbstractListItemData {

	Context mContext;
	int mEmptyLogoId;
	int mEmptyMsgId;
	public NoMatchListItemData(Context context) {
		// Both ids are -1 here, so the row shows the fallback text and no logo.
		this(context, -1, -1);
	}
	public NoMatchListItemData(Context context, int emptymsgid, int emptylogoid) {
		mContext = context;
		mEmptyLogoId = emptylogoid;
		mEmptyMsgId = emptymsgid;
	}

	@Override
	public View getView(int infoIndex, ViewGroup parent) {
		// The context is cast to Activity to reach its layout inflater, so this row must be built
		// with an Activity or the cast throws ClassCastException.
		View convertView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.result_empty_layout, null);
		convertView.setOnClickListener(null);
		// Filling is shared with updateView so a fresh view and a reused one end up identical.
		updateView(convertView, infoIndex, parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int infoIndex, ViewGroup parent) {
		TextView emptymessage = (TextView) convertView.findViewById(R.id.empty_message);
		// -1 selects the built-in hint string; any other value is used as a string resource id.
		if(mEmptyMsgId != -1){
			emptymessage.setText(mEmptyMsgId);
		}else{
			String hintText="暂无数据";
			emptymessage.setText(hintText);
		}
		ImageView emptyicon = (ImageView) convertView.findViewById(R.id.empty_logo);
		if(mEmptyLogoId != -1){
			emptyicon.setImageResource(mEmptyLogoId);
		}else{
			// Without a logo id the icon is removed from layout (GONE), not just made invisible.
			emptyicon.setVisibility(View.GONE);
		}

	}

}
