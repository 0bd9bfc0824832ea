/*
 * Base for the "my" collection lists: each JSON page is read into a MyCommentSchool, and each
 * Comment in it becomes a row of the item class a subclass names, built by reflection. Edit mode
 * comes from an EditTitleBarDecorate. A standalone activity installs its own, while inside a tab
 * host built by MyCollectionTabCreateFactory the shared one is reused and this factory listens to
 * it. Title-bar clicks and resumes copy the mode into the comments of the loaded rows and redraw,
 * and getPageInfo reports paging from the last parsed page.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.student.ischool.data.Comment;
import com.student.ischool.data.MyCommentSchool;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.mydataitem.MyItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.ReflectHelper;
import com.student.ischool.titlebar.decorate.EditTitleBarDecorate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractMyDataFactory extends AbstractJsonListDataFactory
		implements View.OnClickListener {

	protected TextView mRightTextView;
	private MyCommentSchool mCollection;
	private EditTitleBarDecorate mTitleDecorate;
	/**
	 * Mode last applied to the rows; onActivityResume compares it with the title bar to catch
	 * changes made while paused.
	 */
	private boolean mIsEdittextMode;

	public AbstractMyDataFactory(Activity activity, Collection list) {
		super(activity, list);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// No parent means the activity stands alone rather than inside a tab host.
		if (mCallerActivity.getParent() == null) {
			mTitleDecorate = new EditTitleBarDecorate(this);
			mTitleDecorate.setup(mCallerActivity);
		} else {
			TabBrowserActivity tabactivity = (TabBrowserActivity) mCallerActivity
					.getParent();
			AbstractTabCreateFactory factory = tabactivity
					.getTabCreateFactory();
			if (factory instanceof MyCollectionTabCreateFactory) {

				mTitleDecorate = (EditTitleBarDecorate) ((MyCollectionTabCreateFactory) factory)
						.getTitleBarDecorate();
				mTitleDecorate.addListener(this);
			}
		}
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// The shared title bar can be toggled from another tab, and on return the new mode is
		// pushed into the comment of each MyItemData row.
		if (mTitleDecorate != null
				&& mIsEdittextMode != mTitleDecorate.getEditMode()) {
			mIsEdittextMode = mTitleDecorate.getEditMode();
			ListAdapter adapter = ((ListBrowserActivity) mCallerActivity)
					.getListAdapter();
			if (adapter == null)
				return;
			for (int i = 0; i < adapter.getCount(); i++) {
				Object itemdata = adapter.getItem(i);
				if (itemdata instanceof MyItemData) {
					((MyItemData) itemdata).getComment().isedittextmode = mIsEdittextMode;
				}
			}
			((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
		}
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		// With a null reader the previous mCollection is kept, so its items are turned into rows
		// again.
		if (reader != null) {
			mCollection = new MyCommentSchool();
			reader.readObject(mCollection);
		}
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		if (mCollection == null || mCollection.items == null)
			return datalist;

		for (Comment cb : mCollection.items) {
			// New rows start in the title bar's current mode, so a page loaded during editing
			// matches the rows already shown.
			cb.isedittextmode = mTitleDecorate.getEditMode();
			// item class is chosen by the subclass and built reflectively
			AbstractListItemData data = (MyItemData) ReflectHelper.newInstance(getItemName(),
					new Class[] { Activity.class, Comment.class, ViewImageLoader.class },
					new Object[] { mCallerActivity, cb, mBitmapLoader });
			// The reflected class must extend MyItemData and offer an (Activity, Comment,
			// ViewImageLoader) constructor. Example: MyCollectSpeakDataFactory names
			// MyCollectionItemData.
			datalist.add(data);
		}

		return datalist;
	}

	@Override
	public List<AbstractListItemData> readItems() {
		return null;
	}

	@Override
	public PageInfo getPageInfo() {
		return mCollection == null ? null : mCollection.pageinfo;
	}

	@Override
	public void onClick(View v) {
		// Clicks before any page has loaded are ignored, and the mode is not recorded.
		if (mCollection == null)
			return;
		mIsEdittextMode = (Boolean) v.getTag();
		ListAdapter adapter = ((ListBrowserActivity) mCallerActivity)
				.getListAdapter();
		if (adapter == null)
			return;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			AbstractListItemData itemdata = (AbstractListItemData) adapter
					.getItem(i);
			if (itemdata instanceof MyItemData) {
				MyItemData myitemdata = ((MyItemData) itemdata);
				// Only comments already in the adapter change; readItems applies the mode to pages
				// loaded later.
				myitemdata.getComment().isedittextmode = mIsEdittextMode;
			}
		}
		((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
	}

	protected abstract String getItemName();

}
