/*
 * Shows a filterable list of stored score records and keeps the filter bar and title in step with
 * the current filter. Filter state (course, school year, term, test type) lives in fields that the
 * click handlers, the popup menus and onActivityResult change before calling startLoader.
 * ScoreLoaderRunner then reads the rows through ScoreDBHelper, wraps each as a ScoreItemData and
 * passes them to the list listener. setViewStyle repaints the filter widgets from the same fields
 * on the UI thread. Views must be bound in onActivityCreate before any load runs, since the loader
 * and handlers dereference them.
 */
package com.student.ischool.scorefollow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.InfoItem;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.PopupMenu;
import com.student.ischool.data.score.ScoreRecord;
import com.student.ischool.dataitem.EmptyItemData;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.titlebar.decorate.PopupMenuTitleBarDecorate;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.view.BookOrdersContentView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreDataFactory extends AsyncListDataLoader implements OnClickListener{
	private TextView mSchoolYearTextView;
	private ListView mSchoolYearListView;
	MMListAdapter<AbstractListItemData> adapter;
	private List<AbstractListItemData> datalist;
	private View mTopDividerView;
	private View mBottomDividerView;
//pop视图
	private ImageView mIndicatorView;
	private TextView mTestTypeTextView;
	private PopupWindow mTestTypePopupWindow;
	private View mTestTypeBar;
	BookOrdersContentView contentview;
	private TextView mUpTermView;
	private TextView mDownTermView;
	private TextView mEditTextView;
//控制
	
	private ListView mScoreListView;
	private BaseAdapter mTestTypeAdapter;
	private PopupMenuTitleBarDecorate titledecorate;

	private View mHandlerView;
	private ImageView mHandlerLogoView;
	private View mAddScoreBtn;
	/**
	 * Rows from the most recent load; the right title button reads the first entry, so it stays
	 * null until a load completes.
	 */
	private List<ScoreRecord> mAllRecords;
	/**
	 * Toggled by the edit label; ScoreItemData.updateView reads it to show delete buttons and
	 * enable row clicks.
	 */
	private boolean mIsEditMode;
	private ImageButton mRightButton;
	
	public ScoreDataFactory(Activity context, ListItemListener listItemListener) {
		super(context, listItemListener);
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// The title bar menu lists one entry per course name, wired to mPopMenuListener.
		titledecorate = new PopupMenuTitleBarDecorate(generateMenuDatas());
		titledecorate.setup(mCallerActivity);
		TitleActionBar titlebar = getTitleActionBar();
		titlebar.getTextView().setVisibility(View.GONE);
		mRightButton = titlebar.getRightBtn2();
		mRightButton.setImageResource(R.drawable.form_icon);
		mRightButton.setOnClickListener(this);
		// The caller must be a ListBrowserActivity, or this cast throws.
		ListBrowserActivity listactivity = (ListBrowserActivity)mCallerActivity;
		listactivity.setErrorViewFillType(1);
		listactivity.setIndicatorLoadingViewFillType(1);
		// initView must run before the popup setup and any load, because setViewStyle and the
		// popup's dismiss listener use the views it binds.
		initView();
		initCommentTypePopupWindow();
	}
	private void initTopBottomBar(){
	}
	
	private void initView(){
		mHandlerLogoView = (ImageView)mCallerActivity.findViewById(R.id.handlerlogo);
		mHandlerView = mCallerActivity.findViewById(R.id.handler);
		mSchoolYearListView = (ListView)mCallerActivity.findViewById(R.id.schoolyear_list);
		mSchoolYearTextView = (TextView)mCallerActivity.findViewById(R.id.schoolyear);
		mTopDividerView = mCallerActivity.findViewById(R.id.topdivider);
		mBottomDividerView = mCallerActivity.findViewById(R.id.bottomdivider);
		mIndicatorView = (ImageView) mCallerActivity.findViewById(R.id.indicator);
		mTestTypeTextView = (TextView)mCallerActivity.findViewById(R.id.testtypeview);
		mTestTypeBar = mCallerActivity.findViewById(R.id.testtypebar);
		mEditTextView = (TextView)mCallerActivity.findViewById(R.id.editbtn);
		mScoreListView = (ListView)mCallerActivity.findViewById(android.R.id.list);
		mUpTermView = (TextView) mCallerActivity.findViewById(R.id.upterm);
		mUpTermView.setOnClickListener(this);
		mDownTermView = (TextView) mCallerActivity.findViewById(R.id.downterm);
		mDownTermView.setOnClickListener(this);
		mAddScoreBtn = mCallerActivity.findViewById(R.id.addscorebtn);
		mAddScoreBtn.setOnClickListener(this);
		mTestTypeBar.setOnClickListener(this);
		mHandlerView.setOnClickListener(this);
		mEditTextView.setOnClickListener(this);
	}

	/**
	 * Each menu entry's menuindex is its position in COURSE_NAMES, which is also the course type
	 * passed to the database queries.
	 */
	private List<PopupMenu> generateMenuDatas(){
		List<PopupMenu> menus = new ArrayList<PopupMenu>();
		for(int i = 0; i < FollowScoreGlobalData.COURSE_NAMES.length; i++){
			PopupMenu menu = new PopupMenu();
			menu.menuname = FollowScoreGlobalData.COURSE_NAMES[i];
			menu.clicklistener = mPopMenuListener;
			menu.menuindex = i;
			menus.add(menu);
		}
		return menus;
	}

	@Override
	public void startLoader() {
		// Each filter change queues a fresh runner; the runner reads the filter fields when it
		// runs, not when it is queued.
		AspireUtils.queueWork(new ScoreLoaderRunner());
	}
	
	private final int COURSE_SELECTMODE = 0;
	private final int SCHOOLYEAR_SELECTMODE = 1;
	private final int TERM_SELECTMODE = 2;
	private final int TEST_SELECTMODE = 3;
	/**
	 * mSchoolYear 0 means no year chosen, so the runner fills in the latest year; mTestType -1
	 * means all test types; mTermType 0 is the upper term and 1 the lower.
	 */
	private int mSelectMode = COURSE_SELECTMODE;
	private int mCurrentCourseType = 0;
	private int mSchoolYear;
	private int mTestType = -1;
	private int mTermType = 0;
	private OnClickListener mPopMenuListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			// Picking another course resets year, term and test type, so the next load starts from
			// that course's latest year with all tests.
			int selectindex = (Integer)view.getTag();
			if(selectindex != mCurrentCourseType){
				mCurrentCourseType = selectindex;
				mSchoolYear = 0;
				mTermType = 0;
				mTestType = -1;
				startLoader();
			}
		}
		
	};
	
	private class ScoreLoaderRunner implements Runnable{
		@Override
		public void run() {
			// The list is emptied first so stale rows don't stay visible while the query runs.
			mListener.onEmptyListItem();
			ArrayList<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
			if(mSchoolYear == 0){
				mSchoolYear = ScoreDBHelper.getInstance(mCallerActivity).getLastestYear(mCurrentCourseType);
			}
			// setViewStyle may post itself to the UI thread, so the bar can repaint while the
			// query below still runs.
			setViewStyle();
			mAllRecords = ScoreDBHelper.getInstance(mCallerActivity).getScoreRecord(mCurrentCourseType, mSchoolYear, mTermType, mTestType);
			for(ScoreRecord record : mAllRecords){
				datas.add(new ScoreItemData(record));
			}
			// A single EmptyItemData row stands in when no record matches, so the list is never
			// empty.
			if(datas.size() == 0){
				datas.add(new EmptyItemData(mCallerActivity));
			}
			mListener.onListItemReady(datas, null);
		}
	}
	
	private void hideSchoolYearList(){
		// The visibility check makes a repeat call a no-op, which matters because onClick calls
		// this after almost every branch.
		if(mSchoolYearListView.getVisibility() == View.VISIBLE){
			mCallerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mHandlerView.setVisibility(View.VISIBLE);
					mSchoolYearListView.setVisibility(View.GONE);
					mBottomDividerView.setVisibility(View.GONE);
					mHandlerLogoView.setImageResource(R.drawable.school_year_up);
				}
			});
		}
	}
	
	private void showSchoolYearList(){
		if(mSchoolYearListView.getVisibility() == View.GONE){
			mCallerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					mSchoolYearListView.setVisibility(View.VISIBLE);
					mHandlerView.setVisibility(View.VISIBLE);
					mHandlerLogoView.setImageResource(R.drawable.school_year_down);
					mBottomDividerView.setVisibility(View.VISIBLE);
					// Years are reread each time the list opens, so it reflects records added or
					// deleted since the last open.
					List<Integer> years = ScoreDBHelper.getInstance(mCallerActivity).getYear(mCurrentCourseType);
					if(datalist == null){
						datalist = new ArrayList<AbstractListItemData>();
					} else {
						datalist.clear();
					}
					for(int year : years){
						datalist.add(new SchoolYearItemData(year));
					}
					// The adapter is built once over datalist; later opens refill the same list
					// object and only notify the adapter.
					if(adapter == null){
						adapter = new MMListAdapter<AbstractListItemData>(datalist);
						mSchoolYearListView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private void setSchoolYearBar(){
		mCallerActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mSchoolYearListView.setVisibility(View.GONE);
				mBottomDividerView.setVisibility(View.GONE);
				// A positive year shows the year handler; a year of 0 (no record for this course)
				// hides it and shows the bottom divider.
				if(mSchoolYear > 0){
					mHandlerView.setVisibility(View.VISIBLE);
					mSchoolYearTextView.setText(new StringBuilder().append(mSchoolYear).toString());
					List<Integer> years = ScoreDBHelper.getInstance(mCallerActivity).getYear(mCurrentCourseType);
					// With only one year there is nothing to switch to, so the handler is disabled
					// and its arrow hidden.
					if(years.size() > 1){
						mHandlerView.setEnabled(true);
						mHandlerLogoView.setVisibility(View.VISIBLE);
						mHandlerLogoView.setImageResource(R.drawable.school_year_up);
					} else {
						mHandlerView.setEnabled(false);
						mHandlerLogoView.setVisibility(View.GONE);
					}
				} else {
					mSchoolYearTextView.setText("");
					mHandlerView.setVisibility(View.GONE);
					mBottomDividerView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void cancel() {
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}
	
	@Override
	public void onClick(View view) {
		// The handler branch returns early so the final hideSchoolYearList call cannot undo the
		// toggle.
		if(view == mHandlerView){
			if(mSchoolYearListView.getVisibility() == View.GONE){
				showSchoolYearList();
			} else {
				hideSchoolYearList();
			}
			return;
		} else if(view == mAddScoreBtn){
			// The new record is prefilled with the current course and test type; a test type of -1
			// is passed through as is.
			ScoreRecord scorerecord = new ScoreRecord();
			scorerecord.coursetype = mCurrentCourseType;
			scorerecord.testtype = mTestType;
			Intent intent = LaunchActivityManager.getLaunchCreateScoreIntent(mCallerActivity,scorerecord);
			// Request code REQUESTCODE_CREATESCORE must match the check in onActivityResult, or the
			// list will not jump to the saved record.
			mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_CREATESCORE);
		}else if(view == mUpTermView){
			// Term taps reload only when the term actually changes.
			if(mTermType != 0){
				mTermType = 0;
				startLoader();
			}
		}else if(view == mDownTermView){
			if(mTermType != 1){
				mTermType = 1;
				startLoader();
			}
		}else if(view == mTestTypeBar){
			showTestTypePopupWindow();
		}else if(view == mEditTextView){
			// Flipping the mode only redraws existing rows through the activity, with no reload;
			// updateView picks up the new mode.
			mIsEditMode = !mIsEditMode;
			mEditTextView.setText(mIsEditMode ? "完成" : "编辑");
			ListBrowserActivity listactivity = (ListBrowserActivity)mCallerActivity;
			listactivity.notifyDataSetChanged();
		}else if(view == mRightButton){
			// The form screen opens with the first loaded record and does nothing when the list is
			// empty.
			List<ScoreRecord> records = mAllRecords;
			if(records != null && records.size() > 0){
				Intent intent = LaunchActivityManager.getLaunchScoreFormIntent(mCallerActivity,
						records.get(0));
				mCallerActivity.startActivity(intent);
			}
		}else {
			// Any other view is a test-type popup row whose Integer tag is its position: tag 0
			// ("全部") becomes -1, and tag 3 becomes test type 2.
			int index = (Integer)view.getTag();
			hideTestTypePopupWindow();
			if(index - 1 != mTestType){
				mTestType = index - 1;
				startLoader();
			}
		}
		// Every branch except the handler closes the year list.
		hideSchoolYearList();
	}
	
	private final class SchoolYearItemData extends AbstractListItemData {
		int schoolyear;
		public SchoolYearItemData(int schoolyear) {
			this.schoolyear = schoolyear;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.schoolyear_item_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			TextView schoolyeartextview = (TextView)view;
			schoolyeartextview.setText(new StringBuilder().append(schoolyear).append("学年").toString());
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Choosing a year reloads with the term and test type kept and updates the
					// year label right away.
					mSchoolYear = schoolyear;
					startLoader();
					mSchoolYearTextView.setText(new StringBuilder().append(mSchoolYear).toString());
					hideSchoolYearList();
				}
			});
		}
	}
	
	private void initCommentTypePopupWindow() {
		//屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		mCallerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		contentview = (BookOrdersContentView)AspireUtils.getRootActivity(mCallerActivity).getLayoutInflater().inflate(R.layout.testtype_popup_layout, null);		
		// The content view is sized to the full screen width in pixels, while the popup itself
		// matches its parent's width.
		contentview.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView listview = (ListView)contentview.findViewById(R.id.menulistView);
		listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTestTypePopupWindow = new PopupWindow(contentview,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTestTypePopupWindow.setOutsideTouchable(true);
		mTestTypePopupWindow.setFocusable(true);
		mTestTypePopupWindow.setFocusable(true);
		contentview.setPopWindow(mTestTypePopupWindow);
		// Any touch on the content view dismisses the popup; returning false lets the touch still
		// reach child rows.
		contentview.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideTestTypePopupWindow();
				return false;
			}
		});
		// Dismissal from any path, including outside touches, turns the indicator arrow back down.
		mTestTypePopupWindow.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				upDateImage(false);
			}
			
		});
		// Row 0 is the "全部" entry with mIndex 0, and each test name follows at mIndex i + 1;
		// onClick relies on this offset.
		List<AbstractListItemData> testtypedatalist = new ArrayList<AbstractListItemData>();
		InfoItem sortinfo = new InfoItem();
		sortinfo.mText = "全部";
		sortinfo.mListener = this;
		sortinfo.lefticonresid = -1;
		sortinfo.righticonresid = -1;
		sortinfo.mIndex = 0;
		sortinfo.backgroupres = 0;
		SchoolInfoItemData sortitem = new SchoolInfoItemData(mCallerActivity,sortinfo);
		testtypedatalist.add(sortitem);
		for(int i = 0; i < FollowScoreGlobalData.TEST_NAMES.length; i++){
			InfoItem sortinfo1 = new InfoItem();
			sortinfo1.mText = FollowScoreGlobalData.TEST_NAMES[i];
			sortinfo1.mListener = this;
			sortinfo1.lefticonresid = -1;
			sortinfo1.righticonresid = -1;
			sortinfo1.mIndex = i + 1;
			sortinfo1.backgroupres = 0;
			SchoolInfoItemData sortitem1 = new SchoolInfoItemData(mCallerActivity,sortinfo1);
			testtypedatalist.add(sortitem1);
		}
		listview.setAdapter(mTestTypeAdapter = new MMListAdapter(testtypedatalist));
	}
	
	private void upDateImage(boolean isshow) {
		mIndicatorView.setImageResource(isshow ? R.drawable.up_icon : R.drawable.down_icon);
	}
	
	private void showTestTypePopupWindow() {
		if (!mTestTypePopupWindow.isShowing()) {
			upDateImage(true);
			mTestTypePopupWindow.showAsDropDown(mTestTypeBar, 0, 0);
		}
	}
	
	private void hideTestTypePopupWindow() {
		if (mTestTypePopupWindow != null && mTestTypePopupWindow.isShowing()) {
			mTestTypePopupWindow.dismiss();
		}
	}

	/**
	 * One formatter instance shared by all score rows, showing the month and day only.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
	public class ScoreItemData extends AbstractListItemData implements OnClickListener{
		private ScoreRecord mRecord;
		public ScoreItemData(ScoreRecord record) {
			mRecord = record;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.scoreitem_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			TextView datetextview = (TextView)view.findViewById(R.id.date);
			TextView scoretextview = (TextView)view.findViewById(R.id.score);
			datetextview.setText(sdf.format(new Date(mRecord.time)));
			scoretextview.setText(new StringBuilder().append(mRecord.score).toString());
			View deletebtn = view.findViewById(R.id.deletebtn);
			// In edit mode both the delete button and the whole row route to onClick; otherwise
			// row clicks are cleared so recycled rows don't keep an old listener.
			if(mIsEditMode){
				deletebtn.setVisibility(View.VISIBLE);
				deletebtn.setOnClickListener(this);
				view.setOnClickListener(this);
			} else {
				deletebtn.setVisibility(View.INVISIBLE);
				view.setOnClickListener(null);
			}
		}

		@Override
		public void onClick(View view) {
			// Deletion writes straight to the database and reloads with the current filters.
			if(view.getId() == R.id.deletebtn){//删除成绩
				ScoreDBHelper.getInstance(mCallerActivity).deleteScoreRecord(mRecord);
				startLoader();
			}else{//修改成绩
				Intent intent = LaunchActivityManager.getLaunchCreateScoreIntent(mCallerActivity,mRecord);
				mCallerActivity.startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_CREATESCORE);
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a create or edit returns, the filters jump to the saved record's course, year and
		// term with all test types, so that record is in the reloaded list.
		if(resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.REQUESTCODE_CREATESCORE){
			ScoreRecord record = (ScoreRecord)IntentExtraDataHelper.fromIntent(data, ScoreRecord.class.getName());
			mSchoolYear = record.schoolyear;
			mTermType = record.termtype;
			mTestType = -1;
			mCurrentCourseType = record.coursetype;
			hideSchoolYearList();
			startLoader();
		}
	}

	private void setViewStyle(){
		// Off the UI thread this reposts itself, so the widget updates below only ever run on the
		// UI thread.
		if(((BaseFrameActivity)mCallerActivity).isUIThread()){
			setSchoolYearBar();
			Resources res = mCallerActivity.getResources();
			if(mTermType == 0){
				mUpTermView.setTextColor(res.getColor(R.color.blue));
				mDownTermView.setTextColor(res.getColor(R.color.onelevel_text_color));
			} else {
				mDownTermView.setTextColor(res.getColor(R.color.blue));
				mUpTermView.setTextColor(res.getColor(R.color.onelevel_text_color));
			}
			titledecorate.setCenterText(FollowScoreGlobalData.COURSE_NAMES[mCurrentCourseType]);
			titledecorate.setSelectedMenuIndex(mCurrentCourseType);
			// mTestType -1 shows "全部"; any other value indexes TEST_NAMES directly.
			if(mTestType == -1){
				mTestTypeTextView.setText("全部");
			} else {
				mTestTypeTextView.setText(FollowScoreGlobalData.TEST_NAMES[mTestType]);
			}
		} else {
			mCallerActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					setViewStyle();
				}
			});
		}
	}

}
