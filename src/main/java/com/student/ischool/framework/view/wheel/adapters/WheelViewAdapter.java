package com.student.ischool.framework.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item view. If convertView is not null this view
     * should be reused.
     * @param index the item index
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets an empty item view. If convertView is not null this view
     * should be reused.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
	/**
	 * Removes an observer added through registerDataSetObserver so it no longer hears of data
	 * changes.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
	/**
	 * Observers added here are told when the adapter's items change.
	 */
	void registerDataSetObserver(DataSetObserver observer);
}
