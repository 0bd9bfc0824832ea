/*
 * A LocalActivityManager that records the ids of started child activities in start order. When a
 * child is destroyed with finish, it also removes that child from the superclass's private
 * mActivities map and mActivityArray list, which it reaches by reflection in the constructor.
 * dispatchDestroy destroys every recorded child in that order before delegating to the superclass.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Binder;
import android.view.Window;

import com.student.ischool.framework.util.ReflectHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalActivityManagerBugFixed extends LocalActivityManager {
	private Map<String, Binder> mInnerActivities = null;
	private ArrayList<Binder> mInnerActivityArray = null;
	private List<String> mActivityIdList = new ArrayList<String>();
	
	public LocalActivityManagerBugFixed(Activity parent, boolean singleMode) {
		super(parent, singleMode);
		
		try
		{
			// If reflection throws, the exception is swallowed and both fields stay null;
			// destroyActivity checks each for null and then skips the extra cleanup.
			mInnerActivities = (Map<String, Binder>) ReflectHelper.getDeclaredFieldValue(this, LocalActivityManager.class.getName(), "mActivities");
			mInnerActivityArray = (ArrayList<Binder>) ReflectHelper.getDeclaredFieldValue(this, LocalActivityManager.class.getName(), "mActivityArray");
		}
		catch (Exception e)
		{
		}
	}
	
	private void addActivityId(String id)
	{
		// Removing first means a restarted id moves to the end instead of appearing twice.
		removeActivityId(id);
		mActivityIdList.add(id);
	}
	private void removeActivityId(String id)
	{
		Iterator<String> iter = mActivityIdList.iterator();
		while (iter.hasNext())
		{
			String s = iter.next();
			if (s.equals(id))
			{
				// The loop breaks right after the list is modified, so the iterator is never
				// advanced again on the changed list.
				mActivityIdList.remove(s);
				break;
			}
		}
	}
	

    public Window destroyActivity(String id, boolean finish) {
    	if (finish)
    		removeActivityId(id);
    	
    	Object o = null;
    	if ( mInnerActivities != null )
    		o = ReflectHelper.callMethod(mInnerActivities, "get", new Class[] { Object.class }, new Object[] { id });
    	
    	Window win = super.destroyActivity(id, finish);
    	// Without finish the id stays tracked and both inner collections are left as they are.
    	if (finish) {
    		if ( mInnerActivities != null )
    			mInnerActivities.remove(id);
    		if ( mInnerActivityArray != null && o != null )
    			mInnerActivityArray.remove(o);
    	}
    	return win;
    }
    
    public void dispatchDestroy(boolean finishing)
    {
    	List<String> cpyList = new ArrayList<String>();
    	// The ids are drained into a copy because destroyActivity with finish removes ids from
    	// mActivityIdList during the loop. Draining also empties the list when not finishing.
    	while(mActivityIdList.size()>0)
    	{
    		cpyList.add(mActivityIdList.remove(0));
    	}
    	Iterator<String> iter = cpyList.iterator();
    	while (iter.hasNext())
    	{
    		destroyActivity(iter.next(), finishing);
    	}
    	
    	super.dispatchDestroy(finishing);
    }

    public Window startActivity(String id, Intent intent) 
    {
    	Window w = super.startActivity(id, intent);
    	addActivityId(id);
    	return w;
    }
}
