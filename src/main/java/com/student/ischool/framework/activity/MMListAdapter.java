/*
 * Serves a header row, the data items and a footer row to a list view, and counts the header and
 * footer only while they are VISIBLE. Each item class gets a view type from its place in
 * mItemViewTypes. getView tags each row it builds with that index and reuses a convertView only
 * when the tag matches. With an AbstractListViewRecycler set, Android's recycling is bypassed and
 * rows come from the recycler's cache. The constructor and addDataList drop null items; addItem,
 * removeItem and setViewTypeCount leave notifying to the caller.
 */
package com.student.ischool.framework.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter over a list of items that each build and refill their own row view. When visible, the
 * header takes position 0 and the footer the position after the last data item; neither is
 * recycled as a data row.
 */
public class MMListAdapter<T extends AbstractListItemData> extends BaseAdapter {
	final String TAG = MMListAdapter.class.getSimpleName();

	/**
	 * 默认支持的最大视图类型数
	 */
	public static final int MAX_SUPPORT_VIEWTYPE = 10;

	private View mHeaderView;    //逻辑头部子view，可以用来做下拉刷新
	private View mFooterView;    //逻辑尾部子view，可以用来上拉刷新

	/**
	 * The constructor keeps the caller's own list object, and getDataList hands it back.
	 */
	private List<T> mDataList;
	/**
	 * A class name's index in this table is the view type of its rows.
	 */
	private List<String> mItemViewTypes;

	/**
	 * Reported by getViewTypeCount; a type index at or above it turns off recycling for that row.
	 */
	private int mMaxViewTypeCount = MAX_SUPPORT_VIEWTYPE;
	private AbstractListViewRecycler mListViewRecycler;      //视图view回收处理辅助类

	//过滤掉空数据项后保存数据列表
	public MMListAdapter(List<T> dataList) {
		// The list is copied because it is cleared and refilled in place, so the caller's list
		// keeps only its non-null items: [a, null, b] becomes [a, b].
		if (dataList != null) {
			List<T> dataList2 = new CopyOnWriteArrayList<T>(dataList);
			dataList.clear();
			for (T item : dataList2) {
				if (item != null) {
					dataList.add(item);
				}
			}
		}
		mDataList = dataList;
		mItemViewTypes = new ArrayList<String>();
		// Starting empty, each distinct item class is registered in list order.
		updateItemViewTypes(true);
	}

	/**
	 * 优化项，设置用来辅助view回收使用的外部类对象
	 */
	public void setListViewRecycler(AbstractListViewRecycler listViewRecycler) {
		mListViewRecycler = listViewRecycler;
	}

	public AbstractListViewRecycler getListViewRecycler() {
		return mListViewRecycler;
	}

	public void setHeaderView(View headerView) {
		// Compared by reference, so setting the same view again does not notify.
		boolean notify = (mHeaderView != headerView);
		mHeaderView = headerView;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void setHeaderViewVisible(int visible) {
		if (mHeaderView != null) {
			// Any change of visibility notifies, even INVISIBLE to GONE, which leaves getCount
			// unchanged.
			boolean notify = (mHeaderView.getVisibility() != visible);
			mHeaderView.setVisibility(visible);
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	private boolean headerViewIsVisible() {
		return mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE;
	}

	public View getFooterView() {
		return mFooterView;
	}

	public void setFooterView(View footerView) {
		boolean notify = (mFooterView != footerView);
		mFooterView = footerView;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public void setFooterViewVisible(int visible) {
		if (mFooterView != null) {
			boolean notify = (mFooterView.getVisibility() != visible);
			mFooterView.setVisibility(visible);
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	private boolean footerViewIsVisible() {
		return mFooterView != null && mFooterView.getVisibility() == View.VISIBLE;
	}

	public List<T> getDataList() {
		return mDataList;
	}

	public void addDataList(List<T> dataList, boolean clearLastData) {
		if (mDataList == null) {
			// With no list yet, the given list is used as is, without copying and with nulls kept,
			// or an empty one is made.
			mDataList = (dataList != null) ? dataList : new ArrayList<T>();
		} else if (dataList != mDataList) {
			if (clearLastData) {
				mDataList.clear();
			}
			if (dataList != null) {
				for (T item : dataList) {
					if (item != null) {
						mDataList.add(item);
					}
				}
			}
		}
		// Type indices are kept: the list view's reusable rows are tagged with them.
		updateItemViewTypes(false);
		notifyDataSetChanged();
	}

	/**
	 * A position outside 0..size-1 appends. The caller notifies the list.
	 */
	public void addItem(T data, int position) {
		if (data == null) {
			return;
		}
		if (mDataList == null) {
			mDataList = new ArrayList<T>();
			mDataList.add(data);
		} else if (position >= 0 && position < mDataList.size()) {
			mDataList.add(position, data);
		} else {
			mDataList.add(data);
		}
		updateItemViewTypes(false);
	}

	public void addItem(List<T> data, int position) {
		if (data == null) {
			return;
		}
		if (mDataList == null) {
			mDataList = new ArrayList<T>();
			mDataList.addAll(data);
		} else if (position >= 0 && position < mDataList.size()) {
			mDataList.addAll(position, data);
		} else {
			mDataList.addAll(data);
		}
		updateItemViewTypes(false);
	}

	/**
	 * The caller notifies the list when the count changed.
	 */
	public void removeItem(T data) {
		if (mDataList != null && data != null) {
			// Only the first element equal to data is removed; the list form removes every equal
			// element.
			mDataList.remove(data);
		}
	}

	public void removeItem(List<T> data) {
		if (mDataList != null && data != null) {
			mDataList.removeAll(data);
		}
	}

	public void clearDataList() {
		// Notifies only when items were actually removed.
		if (mDataList != null && mDataList.size() > 0) {
			mDataList.clear();
			notifyDataSetChanged();
		}
		// Type indices are kept: the list view's reusable rows are tagged with them.
		updateItemViewTypes(false);
	}

	//尽可能使用之前的对象：旧列表中与新数据相等的项保留原对象，放到列表最前面
	public void replaceWith(List<T> oldList, List<T> newList) {
		// Every old item is removed, then newList is prepended in its order. For each new item an
		// equal old object is reused if one is left: old [A1, B1] and new [B2, C2] with
		// B1.equals(B2) give [B1, C2, ...rest].
		if (oldList == null || newList == null || mDataList == null) {
			return;
		}
		List<T> deleteList = new ArrayList<T>(oldList);
		for (T temp : deleteList) {
			mDataList.remove(temp);
		}
		List<T> tempList = new ArrayList<T>();
		for (T newItem : newList) {
			T inserted = null;
			for (T old : deleteList) {
				if (old.equals(newItem)) {
					inserted = old;
					// The old object is taken out so a later equal item cannot reuse it; the break
					// stops iterating the list right after this change.
					deleteList.remove(old);
					break;
				}
			}
			tempList.add(inserted != null ? inserted : newItem);
		}
		mDataList.addAll(0, tempList);
		updateItemViewTypes(false);
		notifyDataSetChanged();
	}

	/***********************视图类型设置****************************/
	public void setViewTypeCount(int maxTypeCount) {
		mMaxViewTypeCount = maxTypeCount;
		// Values below 1 are raised to 1, since the list view needs at least one view type.
		if (mMaxViewTypeCount < 1) {
			mMaxViewTypeCount = 1;
		}
	}

	private void updateItemViewTypes(boolean clear) {
		// Only classes not yet present are appended; without clear, indices never shift, so rows
		// already tagged keep matching.
		if (clear) {
			mItemViewTypes.clear();
		}
		if (mDataList != null) {
			for (T data : mDataList) {
				if (data != null && !mItemViewTypes.contains(data.getClass().getName())) {
					mItemViewTypes.add(data.getClass().getName());
				}
			}
		}
	}

	/**
	 * Returns -1 for a class not yet registered.
	 */
	private int getTypeIndex(AbstractListItemData item) {
		return mItemViewTypes.indexOf(item.getClass().getName());
	}

	/**************************adapter视图填充重载函数*************************/
	@Override
	public int getCount() {
		// With a visible header, 5 items and a hidden footer, this gives 6.
		int head = headerViewIsVisible() ? 1 : 0;
		int foot = footerViewIsVisible() ? 1 : 0;
		int count = (mDataList != null ? mDataList.size() : 0);
		return head + foot + count;
	}

	@Override
	public Object getItem(int position) {
		int head = headerViewIsVisible() ? 1 : 0;
		int count = (mDataList != null ? mDataList.size() : 0);
		if (position < head) {
			return mHeaderView;
		} else if (position - head >= count) {
			return footerViewIsVisible() ? mFooterView : null;
		}
		return mDataList.get(position - head);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids change when items are inserted, which is why
		// hasStableIds returns false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object item = getItem(position);
		if (item instanceof AbstractListItemData) {
			return ((AbstractListItemData) item).isEnabled();
		}
		// Header, footer and out-of-range rows are never enabled, so they cannot be selected.
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return mMaxViewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListViewRecycler != null) {
			//优化，使用外部视图回收机制
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		Object item = getItem(position);
		if (!(item instanceof AbstractListItemData)) {
			// header and footer rows are never recycled
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		AbstractListItemData theItem = (AbstractListItemData) item;
		// An item can opt out of recycling by giving a negative view type of its own.
		if (theItem.getItemViewType() < 0) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		int itemtype = getTypeIndex(theItem);
		// A class added without a registration step is registered here on demand.
		if (itemtype < 0) {
			updateItemViewTypes(false);
			itemtype = getTypeIndex(theItem);
		}
		// Android requires a type below getViewTypeCount: with a limit of 10, an eleventh class
		// gets index 10, is logged and is not recycled.
		if (itemtype >= mMaxViewTypeCount) {
			AspLog.e(TAG, "Warning! Please override AbstractListDataFactory.getSupportedViewTypeCount()," +
					"or lead to leak memory!" +
					"(maxtypecount=" + mMaxViewTypeCount + ",index=" + itemtype);
			itemtype = AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
		return itemtype;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		if (!(obj instanceof AbstractListItemData)) {
			// header / footer
			return (View) obj;
		}
		int head = headerViewIsVisible() ? 1 : 0;
		int dataIndex = position - head;
		AbstractListItemData item = (AbstractListItemData) obj;
		int type = getTypeIndex(item);

		View view = null;
		boolean isNew = false;
		// With a recycler, a cached view for this item and index is refreshed through
		// postInvalidate, not updateView.
		if (mListViewRecycler != null) {
			view = mListViewRecycler.getScrapView(item, dataIndex);
			if (view != null) {
				mListViewRecycler.postInvalidate(item, view, parent, dataIndex);
			}
		} else if (convertView != null && convertView != mHeaderView && convertView != mFooterView
				&& convertView.getParent() == null) {
			// A convertView is reused only when it is a detached data row whose viewtype tag
			// equals this item's index.
			Integer tag = (Integer) convertView.getTag(R.id.viewtype);
			if (tag != null && type != -1 && tag == type) {
				view = convertView;
				item.updateView(view, dataIndex, parent);
			}
		}

		if (view == null) {
			// Otherwise the item builds a new view for its data index.
			view = item.getView(dataIndex, parent);
			isNew = true;
		}
		if (view != null) {
			// The tag is cleared for an unregistered class, so such a view never passes a later
			// reuse check.
			view.setTag(R.id.viewtype, type != -1 ? Integer.valueOf(type) : null);
			// Only views built here are handed to the recycler.
			if (isNew && mListViewRecycler != null) {
				//视图创建时候放入缓存
				mListViewRecycler.addScrapView(item, view, dataIndex);
			}
		}
		return view;
	}
}
