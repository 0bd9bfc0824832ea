/*
 * Adapter in which each list element is a holder that creates and binds its own row, one element
 * per row. Each position's view type equals its index, and onCreateViewHolder uses that type to
 * pick the element that builds the view.
 */
package com.student.ischool.framework.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.student.ischool.framework.viewholder.AbstractViewHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IschoolRecyclerAdapter<T extends AbstractViewHolder> extends RecyclerView.Adapter {
    private List<T> mDataList;

    public IschoolRecyclerAdapter(List<T> dataList) {
        // The caller's own list is cleaned in place from a snapshot and then kept by reference:
        // for [A, null, B] it becomes [A, B] and getItemCount returns 2.
        if (dataList != null) {
            // 去掉列表中的null项
            List<T> copy = new CopyOnWriteArrayList<T>(dataList);
            dataList.clear();

            for (T holder : copy) {
                if (holder != null) {
                    dataList.add(holder);
                }
            }
        }

        mDataList = dataList;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mDataList.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        mDataList.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView reuses a holder only for the same
        // position, never across rows.
        return position;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

}
