/*
 * Base for a list row that is a single GridView. getView creates the grid at full width, applies
 * bgcolor and the paddings array, and takes the column count and spacings from the subclass. It
 * then calls updateView, left to the subclass, to fill the grid.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.student.ischool.framework.itemdata.AbstractListItemData;

public abstract class CommonGridItemData extends AbstractListItemData {
    protected Activity mCallerActivity;

    /**
     * Order is {top, right, bottom, left}. Subclasses may replace the whole array after calling
     * super, before getView runs.
     */
    public int[] paddings;
    public int bgcolor;

    public CommonGridItemData(Activity caller) {
        mCallerActivity = caller;
        paddings = new int[] {
                0,0,0,0
        };

        bgcolor = Color.WHITE;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        GridView gridView = new GridView(mCallerActivity);

        gridView.setBackgroundColor(Color.RED);

        gridView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        gridView.setBackgroundColor(bgcolor);

        // Remaps to setPadding's (left, top, right, bottom). For example {0, 33, 17, 16} gives
        // left 16, top 0, right 33, bottom 17.
        gridView.setPadding(paddings[3],paddings[0],paddings[1],paddings[2]);

        gridView.setNumColumns(getColumn());

        gridView.setHorizontalSpacing(getHorizontalSpacing());
        gridView.setVerticalSpacing(getVerticalSpacing());

        updateView(gridView,position,parent);

        return gridView;
    }

    protected abstract int getColumn();

    protected abstract int getHorizontalSpacing();

    protected abstract int getVerticalSpacing();
}
