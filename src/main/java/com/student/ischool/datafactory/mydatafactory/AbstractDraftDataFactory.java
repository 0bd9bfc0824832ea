/*
 * Lists locally saved drafts of the types a subclass names, reading them from ScoreDBHelper on a
 * queued background task and showing their count in the owning tab's label. It must live inside a
 * TabBrowserActivity: onActivityCreate finds the tab label there and, when the host uses
 * MyDraftTabCreateFactory, joins the shared edit title bar. Edit mode is kept as the intent extra
 * "iseditmode"; title-bar clicks set it, resume re-syncs it, and the list is redrawn on each
 * change. deleteDraft removes one draft from the database and then reloads the whole list.
 */
package com.student.ischool.datafactory.mydatafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.Draft;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.dataitem.mydataitem.MyDraftItemData;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.TabBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractTabCreateFactory;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.NoMatchListItemData;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.scorefollow.ScoreDBHelper;
import com.student.ischool.titlebar.decorate.EditTitleBarDecorate;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDraftDataFactory extends AsyncListDataLoader
		implements View.OnClickListener{

	/**
	 * Tab label prefix set by the subclass constructor; refreshDraftCount appends the draft count
	 * to it.
	 */
	protected String mTitle;
	protected TextView mTabTextView;
	private EditTitleBarDecorate mTitleDecorate;
	protected List<Draft> mDrafts;

	public AbstractDraftDataFactory(Activity activity, ListItemListener listener) {
		super(activity, listener);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		int tabindex = mCallerActivity.getIntent().getIntExtra("tabindex", 0);
		TabBrowserActivity tabactivity = (TabBrowserActivity) mCallerActivity
				.getParent();
		// A dummy tab adds one extra leading tab to the widget, so the index is shifted onto this
		// list's own tab. Example: tabindex 1 with a dummy tab reads tab 2.
		if(tabactivity.hasDummyTab()){
			tabindex++;
		}
		mTabTextView = (TextView) tabactivity.getTabWidget()
				.getTabAt(tabindex).getCustomView().findViewById(R.id.toptab_text);
		AbstractTabCreateFactory factory = tabactivity.getTabCreateFactory();
		if (factory instanceof MyDraftTabCreateFactory) {
			mTitleDecorate = (EditTitleBarDecorate) ((MyDraftTabCreateFactory) factory)
					.getTitleBarDecorate();
			mTitleDecorate.addListener(this);
		}
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		if(mTitleDecorate != null){
			boolean curEditMode = mCallerActivity.getIntent().getBooleanExtra("iseditmode", false);
			// The shared title bar may have been toggled while this tab was paused; only a
			// mismatch copies the mode and redraws.
			if(curEditMode != mTitleDecorate.getEditMode()){
				mCallerActivity.getIntent().putExtra("iseditmode", mTitleDecorate.getEditMode());
				((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void startLoader() {
		AspireUtils.queueWork(new DraftLoaderRunner());
	}

	private class DraftLoaderRunner implements Runnable {

		@Override
		public void run() {
			// The list is emptied before the query so rows from an earlier load don't linger. No
			// drafts, or a null result, leaves a single no-match row.
			mListener.onEmptyListItem();
			List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
			mDrafts = ScoreDBHelper.getInstance(mCallerActivity)
					.getDraftList(getDraftType());
			if (mDrafts != null) {
				// This is skipped when the query returns null, so the tab label keeps its previous
				// count.
				refreshDraftCount();
				for (Draft draft : mDrafts) {
					datas.add(new MyDraftItemData(mCallerActivity,
							AbstractDraftDataFactory.this, draft));
				}
			}
			if (datas.size() == 0) {
				datas.add(new NoMatchListItemData(mCallerActivity));
			}
			mListener.onListItemReady(datas, null);
		}

	}

	protected abstract int[] getDraftType();

	@Override
	public void cancel() {
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	public void deleteDraft(Draft comment) {
		boolean issuccess = ScoreDBHelper.getInstance(mCallerActivity)
				.deleteLocalDraft(comment.id);
		if (issuccess) {
			// A new list replaces mDrafts instead of being edited in place, so a list another
			// thread is iterating stays unchanged. remove goes by equals, so comment must match an
			// element of mDrafts.
			List<Draft> drafts = new ArrayList<Draft>(mDrafts);
			drafts.remove(comment);
			mDrafts = drafts;
		}

		// The reload runs whether or not the delete succeeded and reads the drafts fresh from the
		// database. The count refresh is posted to the UI thread and reads mDrafts only when it
		// runs.
		startLoader();
		refreshDraftCount();
	}

	private void refreshDraftCount() {
		mCallerActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDrafts != null) {
					// Example: mTitle "点评" with 3 drafts shows "点评 (3)".
					mTabTextView.setText(mTitle + " (" + mDrafts.size() + ")");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be a Boolean; it is stored as the edit mode before the list
		// is redrawn.
		mCallerActivity.getIntent().putExtra("iseditmode", (Boolean) v.getTag());
		((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
	}
}
