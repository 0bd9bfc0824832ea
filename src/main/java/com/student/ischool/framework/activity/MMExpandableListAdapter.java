/*
 * Adapts a list of expandable group items, each holding its own list of child items, to an
 * ExpandableListView, with an optional header and footer view shown as extra groups before and
 * after the data. Every position-based method maps a group position back to the data list the same
 * way: it subtracts one when the header is visible, and treats any position past the data as the
 * footer. Views come from an optional external recycler, from a detached convertView, from the
 * list's own scrap views read by reflection, or from the item itself. Each view is tagged with an
 * index derived from its item's class name, so a view is refilled only by an item of the same
 * class. The class-name table is rebuilt after each data change; addDataList, clearDataList and
 * replaceWith notify the list, but the addItem overloads do not.
 */
package com.student.ischool.framework.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractExpandableListItemData;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ReflectHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Groups are items of type T; each group's getDataList supplies its children, and both levels
 * build and refill their own views through getView and updateView.
 */
public class MMExpandableListAdapter<T extends AbstractExpandableListItemData>  extends BaseExpandableListAdapter {
	final String TAG = MMExpandableListAdapter.class.getSimpleName();
	
	private View mHeaderView;    //逻辑头部子view，可以用来做下拉刷新
	private View mFooterView;    //逻辑尾部子view，可以用来上拉刷新
	
	/**
	 * Holds the very list object passed to the constructor, or to addDataList when this field is
	 * null, so the caller and the adapter see each other's changes.
	 */
	private List<T> mDataList;
	/**
	 * Holds class names in order of first appearance; a name's index is the tag stored under
	 * R.id.viewtype and compared before any view is reused.
	 */
	private List<String> mItemViewTypes;   //总视图索引和类名对应表

	//子项和组项的视图索引与类名的对应表
	private List<String> mChildViewTypes;
	/**
	 * These tables are filled lazily by getChildType and getGroupType and are emptied on every
	 * updateItemViewTypes, so their numbering restarts after each data change.
	 */
	private List<String> mGroupViewTypes;
	
	private ExpandableListView mListView = null;
	/**
	 * Built in getGroupView the first time the parent is an ExpandableListView, and rebuilt
	 * whenever the parent changes.
	 */
	private Recycler mRecycler = null;      //多类视图回收器 
	
	/**
	 * The same limit serves as both the group and the child type count; setViewTypeCount keeps it
	 * at 3 or more.
	 */
	private int mMaxViewTypeCount = MMListAdapter.MAX_SUPPORT_VIEWTYPE;     //默认的最大视图支持数
	private AbstractListViewRecycler mListViewRecycler;      //视图view回收处理辅助类
	
	//过滤掉空数据项后保存数据列表
	public MMExpandableListAdapter(List<T> dataList) {
		
		// The snapshot copy lets the caller's list be cleared and refilled while iterating,
		// dropping nulls in place; for example, [a, null, b] becomes [a, b] in the same list
		// object, and a null list leaves mDataList null.
		if (dataList != null) {
			List<T> dataList2 = new CopyOnWriteArrayList<T>(dataList);
			dataList.clear();
			for (T item : dataList2) {
				if (item != null) {
					dataList.add(item);
				}
			}
		}
		
		mListViewRecycler = null;
		mDataList = dataList;
		mItemViewTypes = new ArrayList<String>();
		mChildViewTypes = new ArrayList<String>();
		mGroupViewTypes = new ArrayList<String>();
		// Fills the class-name table before any view is requested, so the first views get tags.
		updateItemViewTypes(true);
	}

	/**
	 * 优化项，设置用来辅助view回收使用的外部类对象
	 * @param listViewRecycler
	 */
	public void setListViewRecycler(AbstractListViewRecycler listViewRecycler) {
		mListViewRecycler = listViewRecycler;
	}
	
	public AbstractListViewRecycler getListViewRecycler(){
		return mListViewRecycler;
	}
	
	public void setHeaderView(View headerView) {
		// Only a different view reference triggers a refresh; setting the same header view again
		// does nothing visible.
		boolean notifyDataSetChanged = (mHeaderView != headerView);
		mHeaderView = headerView;
        if (notifyDataSetChanged) {
        	notifyDataSetChanged();
        }
	}
	
	public void setHeaderViewVisible(int visisble) {
		if (mHeaderView != null) {
			// The header counts as a group only when VISIBLE, so INVISIBLE and GONE both remove it
			// and shift every data position down by one.
			boolean notifyDataSetChanged = (mHeaderView.getVisibility() != visisble);
			mHeaderView.setVisibility(visisble);
            if (notifyDataSetChanged) {
            	notifyDataSetChanged();
            }
		}
	}
	
	private boolean headerViewIsVisible() {
		if (mHeaderView == null || mHeaderView.getVisibility() != View.VISIBLE) {
			return false;
		}
		return true;
	}
	
	public View getFooterView() {
		return mFooterView;
	}
	
	public void setFooterView(View footerView) {
		boolean notifyDataSetChanged = (mFooterView != footerView);
		mFooterView = footerView;
        if (notifyDataSetChanged) {
        	notifyDataSetChanged();
        }
	}
	
	public void setFooterViewVisible(int visisble) {
		if (mFooterView != null) {
			boolean notifyDataSetChanged = (mFooterView.getVisibility() != visisble);
			mFooterView.setVisibility(visisble);
            if (notifyDataSetChanged) {
            	notifyDataSetChanged();
            }
		}
	}
	
	private boolean footerViewIsVisible() {
		if (mFooterView == null || mFooterView.getVisibility() != View.VISIBLE) {
			return false;
		}
		return true;
	}
	
	public void addDataList(List<T> dataList, boolean clearLastData) {
		// With no current list the incoming list is adopted as is, so the caller's list becomes
		// the adapter's storage.
		if (mDataList == null) {
			mDataList = dataList;
		} else if (dataList != mDataList) {
			// The existing list is cleared only when a different list is passed; passing mDataList
			// itself skips clearing and merging.
			if (clearLastData) {
				mDataList.clear();
			}
			
			if (dataList != null) {
				// Each existing item absorbs at most one incoming item through mergeFrom, and that
				// incoming item is removed from the caller's list. For example, existing [A] and
				// incoming [A2, B] where A merges A2 leave incoming [B] and give [A, B]. The break
				// right after the removal ends the inner iteration before it can continue over the
				// changed list.
				for (T olddata : mDataList) {
					if (dataList.size() == 0) {
						break;
					}
					
					for (T newdata : dataList) {
						if (olddata.mergeFrom(newdata)) {
							dataList.remove(newdata);
							break;
						}
					}
				}
				
				if (dataList.size() > 0) {
					mDataList.addAll(dataList);
				}
			}
		}
		
		// Without clearing, known class names keep their indices, so tags already set on views
		// stay valid.
		updateItemViewTypes(clearLastData);
		notifyDataSetChanged();
	}
	
	public void addItem(T data, int position) {
		if (mDataList == null) {
			mDataList = new ArrayList<T>();
			mDataList.add(data);
		} else if (position >=0 && position < mDataList.size()) {
			mDataList.add(position, data);
		} else {
			mDataList.add(data);
		}
		
		// Refreshes the type tables only; the list is not notified here.
		updateItemViewTypes(false);
	}
	
	public void addItem(List<T> data, int position) {
		if (mDataList == null) {
			mDataList = new ArrayList<T>();
			mDataList.addAll(data);
		} else if (position >=0 && position < mDataList.size()) {
			mDataList.addAll(position, data);
		} else {
			mDataList.addAll(data);
		}
		
		updateItemViewTypes(false);
	}
	
	public void clearDataList() {
		if (mDataList != null && mDataList.size() > 0) {
			mDataList.clear();
			notifyDataSetChanged();
		}

		// Runs even when the list was already empty, which resets the table of class names.
		updateItemViewTypes(true);
	}
	
	/**********************刷新视图类型列表********************************/
	private void updateItemViewTypes(boolean clear) {
		if (clear) {
			mItemViewTypes.clear();
		}
		
		//两级子数据复合，刷新时一起更新
		if (mDataList != null) {
			for (T data : mDataList) {
				
				if (!mItemViewTypes.contains(data.getClass().getName())) {
					mItemViewTypes.add(data.getClass().getName());
				}
				
				List<AbstractListItemData> listItems = data.getDataList();
				if (listItems != null) {
					for (AbstractListItemData item : listItems) {
						if (!mItemViewTypes.contains(item.getClass().getName())) {
							mItemViewTypes.add(item.getClass().getName());
						}
					}
				}
			}
		}
		
		// Clearing both lazy tables makes the next getGroupType and getChildType calls number
		// types afresh.
		mGroupViewTypes.clear();
		mChildViewTypes.clear();
	}
	
	private int getItemViewType(AbstractListItemData item) {
		// Returns -1 for a class added after the last refresh, and such views are tagged null.
		int itemType = mItemViewTypes.indexOf(item.getClass().getName());
		if (itemType < 0) {
			//有可能对应的类型没有更新
			itemType = -1;
		} 
		
		return itemType;
	}
	
	
	/**************************adapter视图填充重载函数*************************/
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	// With the header visible and three items, position 0 is the header, 1 to 3 map to items 0
    	// to 2, and position 4 or higher returns the footer view even when the footer is hidden.
    	if (groupPosition < head) {
    		//头部显示
        	return mHeaderView;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return mFooterView;
    	} else {
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		if (glid == null ) {
    			return null;
    		}
    		
    		List<AbstractListItemData> childList = glid.getDataList();
    		return (childList != null && childPosition < childList.size() && childPosition >=0) ? childList.get(childPosition) : null;
    	}
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	if (groupPosition < head) {
    		//头部显示
        	return -1;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return -1;
    	} else {
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		if (glid == null ) {
    			return -1;
    		}
    		
    		List<AbstractListItemData> childList = glid.getDataList();
    		// The id is the child's index within its group, so ids repeat across groups; -1 stands
    		// for the header, the footer or an index out of range.
    		return (childList != null && childPosition < childList.size() && childPosition >=0) ? childPosition : -1;
    	}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	

    	View view = null;
    	if (groupPosition < head) {
    		//头部显示
        	return null;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return null;
    	} else {
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		if (glid == null ) {
    			return null;
    		}
    		
    		//获取所有子items
    		AbstractListItemData childItem = (AbstractListItemData) glid.getDataList().get(childPosition);
    		boolean invalidateView = true;
    		boolean isNew = false;
    		// With an external recycler a view it finds is redrawn later through postInvalidate;
    		// without one, convertView is reused only if no parent still holds it, and any reused
    		// view is refilled at once through updateView.
    		if (mListViewRecycler != null) {
    			view = mListViewRecycler.getScrapView(childItem, childPosition);
    			invalidateView = (view != null);
    		} else {
    			if (convertView != null) {
    				if (convertView.getParent() == null) {
    					view = convertView;
    				} else {
    					view = null;
    				}
    			}
    			invalidateView = false;
    		}
    		
    		// A fresh view gets the current class index as its tag, or a null tag when the class
    		// is unknown, so that later reuse checks can recognize it.
    		if (view == null) {
    			view = childItem.getView(childPosition, parent);
    			isNew = true;
    			
    			//设置视图类型标签
    			Integer integer = getItemViewType(childItem);
    			if (integer != -1) {
    				view.setTag(R.id.viewtype, integer);
    			} else {
    				view.setTag(R.id.viewtype, null);
    			}
    			
    		} else {
    			
    			//TODO 这里旧式视图无法识别，如果不予直接填充，极容易视图混乱，带来很多莫名问题
    			Integer integer = (Integer) view.getTag(R.id.viewtype);
    			// A view is refilled in place only when its tag equals the child's current class
    			// index; an untagged or mismatched view is dropped in favor of another source.
    			if (integer != null 
    				&& integer == getItemViewType(childItem) 
    				&& integer != -1) {
    				//视图类型匹配
    				if (!invalidateView) {
                        childItem.updateView(view, childPosition, parent);
    				} else {
    					if (mListViewRecycler != null) {
    						mListViewRecycler.postInvalidate(childItem, view, parent, childPosition);
    					}
    				}
    			} else {
    				//用之前的视图试着填充，如果不行则重新创建
    				View view2 = null; 
    				
    				// The fallback order is the external recycler, then a scrap view with a
    				// matching tag taken from the list's own recycler, then a new view from the
    				// item.
    				if (mListViewRecycler != null) {
    					view2 = mListViewRecycler.getScrapView(childItem, childPosition); 
    					invalidateView = (view2 != null);
    	    		}
    				
    				if (view2 == null) {
    					if (mRecycler != null) {
        					view2 = mRecycler.getScrapView(childItem, false);
        					if (view2 != null) {
        						if (!invalidateView) {
			    					childItem.updateView(view2, childPosition, parent);
        						} else {
        	    					if (mListViewRecycler != null) {
        	    						mListViewRecycler.postInvalidate(childItem, view2, parent, childPosition);
        	    					}
        	    				}
        					} else {
        						view2 = childItem.getView(childPosition, parent);
        						isNew = true;
        					}
        				} else {
        					//不支持视图缓存机制
        					view2 = childItem.getView(childPosition, parent);
        					isNew = true;
        				}
    				} else {
    					if (!invalidateView) {
			    			childItem.updateView(view2, childPosition, parent);
    					} else {
    						if (mListViewRecycler != null) {
    							mListViewRecycler.postInvalidate(childItem, view2, parent, childPosition);
    						}
    						
    					}
    				}
    				
    				// Retags whichever view was chosen, since a scrap view or a new view may carry
    				// a stale tag or none.
    				Integer integer2 = getItemViewType(childItem);
    				if (integer2 != -1) {
    					view2.setTag(R.id.viewtype, integer2);
    				} else {
    					view2.setTag(R.id.viewtype, null);
    				}
    				
    				view = view2;
    			}
    		}
    		
    		// Only views created in this call are handed to the external recycler, so reused views
    		// are not registered twice.
    		if (isNew) {
    			//视图创建时候放入缓存
    			if (mListViewRecycler != null) {
    				mListViewRecycler.addScrapView(childItem, view, childPosition);
    			}
    		} 
    		
    		return view;
    	}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	if (groupPosition < head) {
    		//头部显示
        	return 0;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return 0;
    	} else {
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		if (glid == null ) {
    			return 0;
    		}
    		
    		List<AbstractListItemData> childList = glid.getDataList();
    		// The header, the footer and a null child list all yield no children, so those groups
    		// never expand.
    		return (childList == null) ? 0 : childList.size();
    	}

	}

	@Override
	public Object getGroup(int groupPosition) {
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	if (groupPosition < head) {
    		//头部显示
        	return mHeaderView;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return mFooterView;
    	} else {
    		// No null check is done; a data slot returns its item as stored.
    		return mDataList.get(groupPosition - head);
    	}

	}
	
	//尽可能使用之前的对象
	public void replaceWith(List<T> oldList, List<T> newList) {
		// All old groups are removed from mDataList; the new groups are then inserted at its front
		// in newList order. For example, [X, O, Y] with old [O] and new [N], where N equals O,
		// gives [N, X, Y].
		if (oldList == null || newList == null || mDataList == null) {
			return;
		}
		
		//先移除所有旧的的，重新构造列表
		List<T> deleteList = new ArrayList<T>();
		deleteList.addAll(oldList);
		
		for (T temp : deleteList) {
			mDataList.remove(temp);
		}

		List<T> tempList = new ArrayList<T>();
		for (T temp2 : newList) {
			T inserted = null;
			// The new group object is the one kept; an equal old group only donates its child
			// instances.
			for (T old : deleteList) {
				if (old.equals(temp2)) {
					inserted = old;
					deleteList.remove(old);
					break;
				}
			}
			
			//用旧的填补对应的位置
			List<AbstractListItemData> temp2List = temp2.getDataList();
			tempList.add(temp2);
			if (inserted != null && temp2List != null) {
				List<AbstractListItemData> insertedList = inserted.getDataList();
				// Each child of the new group that equals an old child is replaced by the old
				// instance, keeping its position. The matched old child is removed from the old
				// group's list, so it is reused at most once.
				for (int i=0; i<temp2List.size(); i++) {
					AbstractListItemData temp = temp2List.get(i);
					for (int j=0; j<insertedList.size(); j++) {
						AbstractListItemData old = insertedList.get(j);
						if (temp.equals(old)) {
							temp2List.remove(i);
							temp2List.add(i, old);
							insertedList.remove(j);
							break;
						}
					}
				}
			}
		}
		mDataList.addAll(0, tempList);
		
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        final boolean footerIsVisible = footerViewIsVisible();
        int foot = (footerIsVisible ? 1 : 0);
        final int count = (mDataList != null ? mDataList.size() : 0);
        
        // With a visible header, a visible footer and five items, the count is 7; hidden views add
        // nothing.
        return (head + foot + count);
        
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	View view = null;
    	// The reflective recycler is tied to the current list, so a new parent list gets a new
    	// Recycler.
    	if (parent instanceof ExpandableListView) {
    		if (mListView == null || mListView != parent ) {
    			mListView = (ExpandableListView) parent;
    			mRecycler = new Recycler(mListView);
    		}
    	}
    	
    	if (groupPosition < head) {
    		//头部显示
        	return mHeaderView;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return mFooterView;
    	} else {
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		boolean invalidateView = true;
    		boolean isNew = false;
			Integer integer = -1;
			if (mListViewRecycler != null) {
    			view = mListViewRecycler.getScrapView(glid, groupPosition);
    			invalidateView = (view != null);
    		} else {
    			if (convertView != null) {
    				if (convertView.getParent() == null) {
    					view = convertView;
    				} else {
    					view = null;
    				}
    			}
    			invalidateView = false;
    		}
    		
    		// The header and footer views are never reused as a data group view, even if a
    		// recycler or convertView returns one.
    		if(view == null || view == mHeaderView || view == mFooterView) {
	    		//避免header和footer误用
	    		view = glid.getView(groupPosition, parent);
	    		isNew = true;
	    		
	    		//设置视图类型标签
    			integer = getItemViewType(glid);
    			if (integer != -1) {
    				view.setTag(R.id.viewtype, integer);
    			} else {
    				view.setTag(R.id.viewtype, null);
    			}
	    		
    		} else {
    			
    			//TODO 这里旧式视图无法识别，如果不予直接填充，极容易视图混乱，带来很多莫名问题
    			Integer integer2 = (Integer) view.getTag(R.id.viewtype);
    			// The same tag check as for children: only a view whose tag matches the group's
    			// class index is refilled in place.
    			if (integer2 != null 
    				&& integer2 == getItemViewType(glid) 
    				&& integer2 != -1) {
    				//视图类型匹配
    				if (!invalidateView) {
			    		glid.updateView(view, groupPosition, parent);
    				} else {
    					if (mListViewRecycler != null) {
    						mListViewRecycler.postInvalidate(glid, view, parent, groupPosition);
    					}
    					
    				}
    			} else {
    				//用之前的视图试着填充，如果不行则重新创建
	    			if (mListViewRecycler != null) {
	    				view = mListViewRecycler.getScrapView(glid, groupPosition);  
	    				invalidateView = (view != null);
	    			} else {
	    				view = null;
	    			}
	    			
    				if (view == null) {
	    				view = (mRecycler != null) ? mRecycler.getScrapView(glid, true) : null;
	    				if (view != null) {
	    					if (!invalidateView) {
				    			glid.updateView(view, groupPosition, parent);
	        				} else {
	        					if (mListViewRecycler != null) {
	        						mListViewRecycler.postInvalidate(glid, view, parent, groupPosition);
	        					}
	        					
	        				}
	    				} else {
	    					view = glid.getView(groupPosition, parent);
	    					isNew = true;
	    				}
    				} else {
    					if (!invalidateView) {
			    			glid.updateView(view, groupPosition, parent);
        				} else {
        					if (mListViewRecycler != null) {
        						mListViewRecycler.postInvalidate(glid, view, parent, groupPosition);
        					}
        					
        				}
    				}
    				
	    			Integer integer3 = getItemViewType(glid);
    				if (integer3 != -1) {
    					view.setTag(R.id.viewtype, integer3);
    				} else {
    					view.setTag(R.id.viewtype, null);
    				}
    				
    			}
    			
    		}
    		
    		if (isNew) {
    			//视图创建时候放入缓存
    			if (mListViewRecycler != null) {
    				mListViewRecycler.addScrapView(glid, view, groupPosition);
    			}
    		}
    		
    		//可展开的组视图设为不可点击
    		boolean isExpandable = isGroupdExpandable(groupPosition);
    		view.setClickable(!isExpandable);
    		view.setEnabled(!isExpandable);

    		return view;
    	}
    }

	@Override
	public long getGroupId(int groupPosition) {
		// The raw position serves as the id, so showing or hiding the header shifts the id of
		// every group.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
		
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	if (groupPosition < head) {
    		//头部显示
        	return false;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return false;
    	} else {
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		if (glid == null ) {
    			return false;
    		}
    		
    		List<AbstractListItemData> childList = glid.getDataList();
    		if (childList == null) {
    			return false;
    		}
    		
    		AbstractListItemData childItem = childList.get(childPosition);
    		return childItem.isEnabled();
    	}
	}
	
	
	/***********************视图类型重利用（不推荐）****************************/
	@Override
	public int getChildType (int groupPosition, int childPosition) { 
		
		// With an external recycler every child reports type -1, which leaves view reuse to that
		// recycler.
		if (mListViewRecycler != null) {
			//优化，使用外部视图回收机制
			return -1;
		}
		
    	Object item = getChild(groupPosition, childPosition);
    	if (item != null && item instanceof AbstractListItemData) {
    		// Child classes are numbered in the order they are first requested here; an item whose
    		// own getItemViewType is negative gets -1 and adds no entry.
    		int itemtype = mChildViewTypes.indexOf(item.getClass().getName());
    		if (itemtype < 0) {
    			//type为-1，不需要构建新的类型
    			AbstractListItemData theItem = (AbstractListItemData) item;
        		if (theItem.getItemViewType() >= 0) {
        			itemtype = mChildViewTypes.size();       //新类型加入
        			mChildViewTypes.add(theItem.getClass().getName());
        		} else {
        			itemtype = -1;     
        		}   
    		} 
    		
    		// With a limit of 3, the fourth distinct class gets index 3, which is logged and
    		// replaced by -1.
    		if (itemtype >= mMaxViewTypeCount) {
    			//该视图索引超过支持的视图类型数
    			AspLog.e(TAG, "Warning! Please override AbstractExpandableListDataFactory.getSupportedViewTypeCount()," +
    					"or lead to leak memory!" +
    					"(maxtypecount=" + mMaxViewTypeCount + ",index=" + itemtype);
    			itemtype = -1;
    		}
    		
    		return itemtype;
    	}
		
		return -1;
	}  
	
	@Override
	public int getChildTypeCount() {
		return mMaxViewTypeCount;
	}
	
	@Override
	public int getGroupType (int groupPosition) { 
		
    	// The header and footer are Views rather than item data, so they always report -1.
    	Object item = getGroup(groupPosition);
    	if (item != null && item instanceof AbstractExpandableListItemData) {
    		int itemtype = mGroupViewTypes.indexOf(item.getClass().getName());
    		if (itemtype < 0) {
    			//type为-1，不需要构建新的类型
    			AbstractExpandableListItemData theItem = (AbstractExpandableListItemData) item;
        		if (theItem.getItemViewType() >= 0) {
        			itemtype = mGroupViewTypes.size();   //新类型加入
        			mGroupViewTypes.add(theItem.getClass().getName());
        		} else {
        			itemtype = -1;     
        		}   
    		} 
    		
    		// Same limit as for child types: an index at or past mMaxViewTypeCount is logged and
    		// becomes -1.
    		if (itemtype >= mMaxViewTypeCount) {
    			//该视图索引超过支持的视图类型数
    			AspLog.e(TAG, "Warning! Please override AbstractExpandableListDataFactory.getSupportedViewTypeCount()," +
    					"or lead to leak memory!" +
    					"(maxtypecount=" + mMaxViewTypeCount + ",index=" + itemtype);
    			itemtype = -1;
    		}
    		
    		return itemtype;
    	}
		
		return -1;
	}  

	@Override
	public int getGroupTypeCount() {
		return mMaxViewTypeCount;
	}

	/***********************视图类型设置****************************/
	public void setViewTypeCount (int maxTypeCount) {
		// A value below 3, such as 1, is raised to 3.
		mMaxViewTypeCount = maxTypeCount;     //指定最大视图类型数
		if (mMaxViewTypeCount < 3) {          //最少保留3个视图类型
			mMaxViewTypeCount = 3;
		}
	}

	//组数据项是否可用（可用的组视图不可点击）
	public boolean isGroupdExpandable(int groupPosition) {		
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	if (groupPosition < head) {
    		//头部显示
        	return false;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return false;
    	} else {
    		// A group counts as expandable exactly when its item reports isEnabled; the header and
    		// footer never do.
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		if (glid == null ) {
    			return false;
    		}
    		
    		return glid.isEnabled();
    	}
	}	
	
	//是否需要展开该组
	public boolean needExpandGroup(int groupPosition) {
        final boolean headerIsVisible = headerViewIsVisible();
        int head = (headerIsVisible ? 1 : 0);
        final int listDataCount = (mDataList != null ? mDataList.size() : 0);        	
        
    	if (groupPosition < head) {
    		//头部显示
        	return false;
    	} else if (groupPosition - head >= listDataCount) {
    		//尾部显示
        	return false;
    	} else {
    		AbstractExpandableListItemData glid = mDataList.get(groupPosition - head);
    		if (glid == null ) {
    			return false;
    		}
    		
    		// The header and footer are never expanded; a data group is expanded when its item's
    		// needExpandMe says so.
    		return glid.needExpandMe();
    	}
		
	}
	
	
	

	//内部使用，通过反射读取AbsListView的回收器，该类可能不兼容，容易数据异常
	final class Recycler {
        /**
         * Reads the list's private recycler and its scrap array through ReflectHelper; if either
         * can't be read, mScrapViews stays null and getScrapView returns null, so callers create a
         * new view.
         */
        Object mRecyclerObj; 
		ArrayList<View>[] mScrapViews;
			  
		Recycler (ExpandableListView listView) {
			Object obj = ReflectHelper.getDeclaredFieldValue(listView, "android.widget.AbsListView", "mRecycler");
			mRecyclerObj = obj;
			if (obj != null) {
				Object obj2 = ReflectHelper.getDeclaredFieldValue(mRecyclerObj, "mScrapViews");
				if (obj2 != null && obj2 instanceof ArrayList[]) {
					mScrapViews = (ArrayList<View>[]) obj2;
				}
			}
			
		}
		
		
		/**
		 * Scans every scrap list of the list's recycler, whatever its type slot, and takes the
		 * first view whose tag equals the item's class index. isGroup only appears in the log
		 * message.
		 */
		View getScrapView(AbstractListItemData item, boolean isGroup) {
			
			View view = null;
			if (mScrapViews == null || mScrapViews.length == 0) {
				return view;
			}
			
			int viewtype = getItemViewType(item);
			//取第一个视图类型匹配的回收视图
			for (ArrayList<View> temp: mScrapViews) {
				if (temp != null) {
					for (View view2 : temp) {
						// Untagged views are skipped; for an item with index 2 and scrap lists
						// [[tag 0], [tag 2]], the second view is returned.
						Integer integer = (Integer) view2.getTag(R.id.viewtype);
						if (integer != null && integer == viewtype) {
							view = view2;
							AspLog.i(TAG, "getScrapView for class=" + item.getClass().getSimpleName() + ",isgroup=" + isGroup);
							// Removing the view from the list's scrap keeps the list from handing
							// out the same view again; returning right after stops the loop over
							// the changed list.
							temp.remove(view2);
							return view;
						}
					}
				}
			}
			
			return view;
		}
		
	}

}
