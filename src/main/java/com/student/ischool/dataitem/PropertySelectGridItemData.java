/*
 * Binds a GridView of selectable tags, one TagItemData per KeyValue. Each KeyValue's listener is
 * pointed at this object, so a tap on a tag arrives in onClick carrying that KeyValue. onClick
 * passes it to the GridItemListener given to setListener. The grid stores its bound array in its
 * tag, so binding the same array again skips rebuilding.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class PropertySelectGridItemData extends CommonGridItemData implements View.OnClickListener {

    public interface GridItemListener {
        void onclick(PropertySelectGridItemData caller, KeyValue value);
    }

    private KeyValue[] interests;

    private GridItemListener listener;

    public PropertySelectGridItemData(Activity callerActivity, KeyValue[] interests) {
        super(callerActivity);
        this.interests = interests;
        this.paddings = new int[]{0, UItools.dip2px(mCallerActivity, 17), UItools.dip2px(mCallerActivity, 12), UItools.dip2px(mCallerActivity, 24)};
    }

    @Override
    protected int getHorizontalSpacing() {
        return UItools.dip2px(mCallerActivity, 12);
    }

    @Override
    protected int getVerticalSpacing() {
        return UItools.dip2px(mCallerActivity, 12);
    }

    /**
     * Subclasses can override this to render each KeyValue with another item type.
     */
    protected AbstractListItemData getTagItemData(KeyValue interest){
        return new TagItemData(mCallerActivity,interest);
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
        // Identity check against the array last bound to this grid. A new or recycled grid gets a
        // fresh adapter, while the same array only redraws, so changed selected flags show.
        // convertView must be a GridView.
        if (interests != convertView.getTag()) {
            AbstractListItemData itemdata;
            for (KeyValue interest : interests) {
                interest.listener = this;
                itemdata = getTagItemData(interest);
                datalist.add(itemdata);
            }
            MMListAdapter adapter = new MMListAdapter(datalist);
            ((GridView) convertView).setAdapter(adapter);
            convertView.setTag(interests);
        } else {
            ((MMListAdapter) ((GridView) convertView).getAdapter()).notifyDataSetChanged();
        }
    }

    protected int getColumn() {
        return 4;
    }

    public void setListener(GridItemListener listener) {
        this.listener = listener;
    }

    public void onClick(View v) {
        // TagItemData stores its KeyValue as the tag of each tag view. With no listener set, the
        // tap is ignored.
        KeyValue tag = (KeyValue) v.getTag();
        if (listener != null)
            listener.onclick(this, tag);
    }
}
