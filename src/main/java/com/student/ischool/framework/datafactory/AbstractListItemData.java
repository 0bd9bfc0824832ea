/*
 * Base for one row of a list: subclasses create a row's view and refill an existing one, and rows
 * count as enabled with view type 0 unless overridden.
 */
package com.student.ischool.framework.datafactory;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractListItemData {

    /**
     * 创建显示此数据的view
     * 
     * @param infoIndex
     * @param parent
     * @return
     */
    public abstract View getView(int infoIndex, ViewGroup parent);

    public abstract void updateView(View convertView, int infoIndex,
            ViewGroup parent);

    public boolean isEnabled() {
        return true;
    }

    public int getItemViewType() {
        return 0;
    }
}
