/*
 * Renders one tag chip for a KeyValue, switching its background, text color and corner mark on the
 * selected flag. The view's tag is the KeyValue, and its click listener is the KeyValue's
 * listener.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.model.KeyValue;

public class TagItemData extends AbstractListItemData {
    protected Activity mCallerActivity;
    protected KeyValue mInterest;

    public TagItemData(Activity callerActivity, KeyValue interest) {
        mCallerActivity = callerActivity;
        mInterest = interest;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View retView = LayoutInflater.from(mCallerActivity).inflate(R.layout.tag_item, null);
        updateView(retView, position, parent);
        return retView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        convertView.setBackgroundResource(mInterest.selected ? R.drawable.tag_item_selected : R.drawable.tag_item);
        View corner = convertView.findViewById(R.id.corner);
        TextView textView = convertView.findViewById(R.id.tagtext);
        textView.setTextColor(mInterest.selected ? 0xFF1EA0F1 : 0xFF666666);
        textView.setText(mInterest.Value);
        convertView.setTag(mInterest);
        // PropertySelectGridItemData sets this listener to itself before creating the item. Taps
        // therefore reach its onClick, which reads the KeyValue back from the tag.
        convertView.setOnClickListener(mInterest.listener);
        // INVISIBLE rather than GONE keeps the corner's space in the layout.
        corner.setVisibility(mInterest.selected ? View.VISIBLE : View.INVISIBLE);
    }
}
