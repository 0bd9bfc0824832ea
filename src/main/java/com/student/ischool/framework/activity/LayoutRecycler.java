/*
 * Keeps detached views per layout id for reuse. addLayout stores a view at most once per id, and
 * getViewFromScrap hands back the oldest stored view and forgets it, or returns null if there is
 * none. The map is created on the first add.
 */
package com.student.ischool.framework.activity;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutRecycler
{
	private Map<Integer,List<View>> mRecycledLayouts; 
	
	public void addLayout(int layoutid,View scrapview)
	{
		if ( mRecycledLayouts == null )
			mRecycledLayouts = new HashMap<Integer,List<View>>();
		
		List<View> scrapViews = mRecycledLayouts.get(layoutid);
		if ( scrapViews == null )
		{
			scrapViews = new ArrayList<View>();
			scrapViews.add(scrapview);
			mRecycledLayouts.put(layoutid, scrapViews);
		}
		else
		{
			// The same view is stored only once, so it cannot be handed out twice.
			if ( ! scrapViews.contains(scrapview) )
				scrapViews.add(scrapview);
		}
	}
	public View getViewFromScrap(int layoutid)
	{
		View view = null;
		if ( mRecycledLayouts != null )
		{
			List<View> scrapViews = mRecycledLayouts.get(layoutid);
			// Removing index 0 returns views in the order they were added.
			if ( scrapViews != null && scrapViews.size()!=0 )
				view = scrapViews.remove(0);
		}
		
		return view;
	}
}
