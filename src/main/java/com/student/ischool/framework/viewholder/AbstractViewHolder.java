/*
 * Declares the two RecyclerView callbacks, creating a holder for a view type and binding it to a
 * position, that subclasses must supply.
 */
package com.student.ischool.framework.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class AbstractViewHolder {
    abstract public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
    abstract public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);
}
