/*
 * Base row for the infoitem_layout form line. getView inflates the layout, and updateView looks up
 * the left icon, title, edit text, centre text and right icon, stores them in protected fields and
 * makes every one of them visible. Subclasses can call updateView first and then hide or fill only
 * the parts they need.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

public class BaseInformationItemData extends AbstractListItemData
{
	protected Activity mContext;
	protected ImageView informationleftlogoview;
	protected TextView informationtitleview;
	protected EditText informationeditexview;
	protected TextView informationtextview;
	protected ImageView informationrightlogoview;
	
	public BaseInformationItemData(Activity context)
	{
		mContext = context;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.infoitem_layout, null);
		updateView(view,position,parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		
		// Visibility is reset on each bind, so a recycled view whose parts a subclass hid starts
		// fully visible again before the subclass applies its own choices.
		informationtitleview =  (TextView)view.findViewById(R.id.lefttitle);
		informationtitleview.setVisibility(View.VISIBLE);
		informationleftlogoview = (ImageView)view.findViewById(R.id.leftico);
		informationleftlogoview.setVisibility(View.VISIBLE);
		
		informationeditexview = (EditText)view.findViewById(R.id.centeredittext);
		informationeditexview.setVisibility(View.VISIBLE);
		
		informationtextview = (TextView)view.findViewById(R.id.centertext);
		informationtextview.setVisibility(View.VISIBLE);
		
		informationrightlogoview = (ImageView)view.findViewById(R.id.rightico);
		informationrightlogoview.setVisibility(View.VISIBLE);
	}

}
