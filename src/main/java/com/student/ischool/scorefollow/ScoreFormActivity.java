/*
 * Plots one course's scores for one school year and term as a line chart, and builds a
 * score-report request from the same records. onCreate takes the course, year and term from a
 * ScoreRecord in the launching intent, then builds the title-bar course menu, the views and the
 * chart before the first load. Each change of course, term or year goes through startLoader, which
 * queries ScoreDBHelper on a worker thread into mAllRecords and then redraws the chart on the UI
 * thread. The report button serializes that same mAllRecords. Methods that touch views call
 * runOnUiThread to re-post themselves when they are called off the UI thread.
 */
package com.student.ischool.scorefollow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.PopupMenu;
import com.student.ischool.data.StudentInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.data.score.ScorePostData;
import com.student.ischool.data.score.ScoreRecord;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.titlebar.decorate.PopupMenuTitleBarDecorate;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.LineChartView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ScoreFormActivity extends CustomFrameActivity implements
		View.OnClickListener {

	private View mReportBtn;

	private View mDownTermBtn;
	private View mUpTermBtn;

	private LinearLayout mFormBar;

	private View mHandlerView;
	private TextView mSchoolYearTextView;
	private ImageView mHandlerLogoView;
	private ListView mSchoolYearListView;
	private View mBottomDividerView;
	private LineChartView mChartView;

	private XYSeriesRenderer mCurrentRenderer;
	private XYSeries mCurrentSeries;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

	// 0 = first term, 1 = second term
	private int mCurTermType = 0;
	/**
	 * Index into FollowScoreGlobalData.COURSE_NAMES; it is also the popup menu index and the
	 * course key passed to ScoreDBHelper.
	 */
	private int mCurCourseType = 0;

	/**
	 * Stays 0 unless the launching record supplies a year; a value of 0 or less hides the year
	 * handle and makes the chart labels plain month numbers.
	 */
	private int mCurSchoolYear;
	private ImageButton mImageButton2;
	private SimpleDateFormat mSdf;

	// months belonging to each term, in chart order
	private List<Integer> UP_TERM;
	private List<Integer> DOWN_TERM;
	private ScoreRecord mRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.student.ischool.R.layout.score_form_layout);
		mSdf = new SimpleDateFormat("yy/MM");
		mRecord = (ScoreRecord) IntentExtraDataHelper.fromIntent(getIntent(),
				ScoreRecord.class.getName());
		// Without a record, course, term and year keep their defaults of 0 and mYearStr stays
		// unset, which is fine because generateYearMonthStr returns before reading it when the
		// year is not positive.
		if (mRecord != null) {
			mCurCourseType = mRecord.coursetype;
			mCurSchoolYear = mRecord.schoolyear;
			generateYearStr();
			mCurTermType = mRecord.termtype;
		}

		// These lists must be filled before initView, because initLineView reads them to build the
		// x labels; list position is the chart slot, so September is slot 1 of term 0 and March is
		// slot 1 of term 1.
		Integer[] upterm = { 9, 10, 11, 12, 1, 2 };
		Integer[] downterm = { 3, 4, 5, 6, 7, 8 };
		UP_TERM = Arrays.asList(upterm);
		DOWN_TERM = Arrays.asList(downterm);

		PopupMenuTitleBarDecorate titledecorate = new PopupMenuTitleBarDecorate(
				generateMenuDatas());
		titledecorate.setup(this);
		// The course index from the record selects both the title text and the highlighted menu
		// entry.
		titledecorate.setCenterText(FollowScoreGlobalData.COURSE_NAMES[mCurCourseType]);
		titledecorate.setSelectedMenuIndex(mCurCourseType);

		mImageButton2 = (ImageButton) getTitleBar().findViewById(
				R.id.right_button2);
		mImageButton2.setImageResource(R.drawable.information_ico);
		mImageButton2.setOnClickListener(this);

		initView();
		setSchoolYearBar();
		startLoader();
	}

	private List<PopupMenu> generateMenuDatas() {
		List<PopupMenu> menus = new ArrayList<PopupMenu>();
		for (int i = 0; i < FollowScoreGlobalData.COURSE_NAMES.length; i++) {
			PopupMenu menu = new PopupMenu();
			menu.menuname = FollowScoreGlobalData.COURSE_NAMES[i];
			menu.clicklistener = mPopMenuListener;
			menu.menuindex = i;
			menus.add(menu);
		}

		return menus;
	}

	private View.OnClickListener mPopMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The clicked view's tag is read as the course index; reselecting the current course
			// does nothing, and a new course always restarts at term 0 with the current school
			// year.
			int index = (Integer) view.getTag();
			if (index != mCurCourseType) {
				mCurCourseType = index;
				mCurTermType = 0;
				startLoader();
			}
		}
	};

	private void startLoader() {
		// The runner reads course, year and term when it executes, not when it is queued.
		AspireUtils.queueWork(new ScoreLoaderRunner());
	}

	private class ScoreLoaderRunner implements Runnable {

		@Override
		public void run() {
			// mAllRecords is written here on the worker thread and read later on the UI thread by
			// refreshLineViewData and generatePostData.
			mAllRecords = ScoreDBHelper.getInstance(ScoreFormActivity.this)
					.getScoreRecord(mCurCourseType, mCurSchoolYear,
							mCurTermType, -1);

			refreshLineViewData();
		}

	}

	private void setSchoolYearBar() {
		if (isUIThread()) {
			mSchoolYearListView.setVisibility(View.GONE);
			mBottomDividerView.setVisibility(View.GONE);
			// The handle is shown only for a positive year, and it is enabled with its arrow only
			// when ScoreDBHelper reports more than one year for the course, because with a single
			// year there is nothing to switch to.
			if (mCurSchoolYear > 0) {
				mHandlerView.setVisibility(View.VISIBLE);
				mSchoolYearTextView.setText(mCurSchoolYear + "");

				List<Integer> years = ScoreDBHelper.getInstance(this).getYear(
						mCurCourseType);
				if (years.size() > 1) {
					mHandlerView.setEnabled(true);
					mHandlerLogoView.setVisibility(View.VISIBLE);
					mHandlerLogoView
							.setImageResource(R.drawable.school_year_up);
				} else {
					mHandlerView.setEnabled(false);
					mHandlerLogoView.setVisibility(View.GONE);
				}
			} else {
				mSchoolYearTextView.setText("");
				mHandlerView.setVisibility(View.GONE);
				mBottomDividerView.setVisibility(View.VISIBLE);
			}
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setSchoolYearBar();
				}
			});
		}
	}

	private void hideSchoolYearList() {
		// Acts only while the list is open, so onClick can call it after every click and nothing
		// changes when the list is already closed.
		if (mSchoolYearListView.getVisibility() == View.VISIBLE) {
			if (isUIThread()) {
				mHandlerView.setVisibility(View.VISIBLE);
				mSchoolYearListView.setVisibility(View.GONE);
				mBottomDividerView.setVisibility(View.GONE);
				mHandlerLogoView.setImageResource(R.drawable.school_year_up);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideSchoolYearList();

					}
				});
			}
		}

	}

	private List<AbstractListItemData> datalist;
	MMListAdapter<AbstractListItemData> adapter;

	private void showSchoolYearList() {
		// Acts only while the list is hidden, and it rebuilds the rows from the years stored for
		// the current course each time the list opens.
		if (mSchoolYearListView.getVisibility() == View.GONE) {
			if (isUIThread()) {
				mSchoolYearListView.setVisibility(View.VISIBLE);
				mHandlerView.setVisibility(View.VISIBLE);
				mHandlerLogoView.setImageResource(R.drawable.school_year_down);
				mBottomDividerView.setVisibility(View.VISIBLE);

				List<Integer> years = ScoreDBHelper.getInstance(this).getYear(
						mCurCourseType);
				// The same datalist is cleared and refilled rather than replaced, because the
				// adapter is created once around it and notifyDataSetChanged only reflects changes
				// to that list.
				if (datalist == null) {
					datalist = new ArrayList<AbstractListItemData>();
				} else {
					datalist.clear();
				}
				for (int year : years) {
					// Each row gets this activity as its click listener, so row clicks reach the
					// final branch of onClick.
					datalist.add(new SchoolYearItemData(ScoreFormActivity.this,
							year, this));
				}
				if (adapter == null) {
					adapter = new MMListAdapter<AbstractListItemData>(datalist);
					mSchoolYearListView.setAdapter(adapter);
				}

				adapter.notifyDataSetChanged();
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSchoolYearList();
					}
				});
			}

		}
	}

	private void initView() {
		mFormBar = (LinearLayout) findViewById(R.id.formbar);

		mHandlerView = findViewById(R.id.handler);
		mHandlerView.setOnClickListener(this);
		mHandlerLogoView = (ImageView) findViewById(R.id.handlerlogo);
		mSchoolYearListView = (ListView) findViewById(R.id.schoolyear_list);
		mSchoolYearTextView = (TextView) findViewById(R.id.schoolyear);

		mBottomDividerView = findViewById(R.id.bottomdivider);

		mUpTermBtn = findViewById(R.id.upterm);
		mUpTermBtn.setOnClickListener(this);

		mDownTermBtn = findViewById(R.id.downterm);
		mDownTermBtn.setOnClickListener(this);

		mReportBtn = findViewById(R.id.report);
		mReportBtn.setOnClickListener(this);
		initLineView();
	}

	private void initLineView() {
		mChartView = new LineChartView(this);
		// The x axis spans six month slots with one step each; the y axis runs to 100 in steps of
		// 20.
		mChartView.setXMaxStep(6);
		mChartView.setXStep(1);
		mChartView.setYStep(20);
		mChartView.setYMaxStep(100);

		String[] ylabel = new String[10];
		// Only the first six of the ten label slots are filled, with 20, 40 and so on up to 120.
		for (int k = 0; k <= 5; k++) {
			ylabel[k] = ((k + 1) * 20) + "";
		}

		List<Integer> temp = null;
		if (mCurTermType == 0) {
			temp = UP_TERM;
		} else {
			temp = DOWN_TERM;
		}
		String[] xlabel = new String[temp.size()];
		// Months in a term list are distinct, so indexOf gives each month its own slot; with
		// school year 2014 and term 0 the labels are 14/09, 14/10, 14/11, 14/12, 15/01 and 15/02.
		for (int i : temp) {
			xlabel[temp.indexOf(i)] = generateYearMonthStr(i);
		}

		mChartView.SetInfo(xlabel, ylabel);
		mFormBar.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void refreshLineViewData() {
		if (isUIThread()) {
			List<Integer> temp = null;
			if (mCurTermType == 0) {
				temp = UP_TERM;
			} else {
				temp = DOWN_TERM;
			}
			String[] xlabel = new String[temp.size()];
			for (int i : temp) {
				xlabel[temp.indexOf(i)] = generateYearMonthStr(i);
			}
			// The x labels are rebuilt because a term or year change alters them; only the x
			// labels are supplied here.
			mChartView.SetInfo(xlabel, null);
			mChartView.clearPoint();
			// Records are added from last to first; each point takes its x from the record's own
			// date and term, and its y is the raw score.
			for (int i = mAllRecords.size() - 1; i >= 0; i--) {
				int pointcolor = 0;
				ScoreRecord record = mAllRecords.get(i);

				// point color depends on the test type
				if (record.testtype == 0) {
					pointcolor = 0xff57db77;
				} else if (record.testtype == 1) {
					pointcolor = 0xff0091ff;
				} else {
					// Any test type other than 0 or 1 uses this third color.
					pointcolor = 0xfffc4f8b;
				}

				mChartView.addPoint(getXValueByRecord(record), record.score,
						pointcolor);
			}
			mChartView.invalidate();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					refreshLineViewData();

				}
			});
		}

	}

	private List<ScoreRecord> mAllRecords;
	private String mYearStr;

	@Override
	public void onClick(View view) {
		// Opening the list returns early so the trailing hideSchoolYearList does not close it
		// again; a click on the handle while the list is open falls through and closes it.
		if (view == mHandlerView) {
			if (mSchoolYearListView.getVisibility() == View.GONE) {
				showSchoolYearList();
				return;
			}

		} else if (view == mUpTermBtn) {
			if (mCurTermType != 0) {
				mCurTermType = 0;
				startLoader();
			}
		} else if (view == mDownTermBtn) {
			if (mCurTermType != 1) {
				mCurTermType = 1;
				startLoader();
			}
		} else if (view == mReportBtn) {
			String postdatastr = generatePostData();
			// generatePostData returns null when mAllRecords is null or empty or when
			// serialization throws; the string is checked with AspireUtils.isEmpty before any
			// report is built.
			if (!AspireUtils.isEmpty(postdatastr)) {
				UserInfo userinfo = LoginHelper.getInstance(this).getUserInfo();
				// A report needs a city code and grade other than -1 and non-empty city and school
				// names; if any is missing, the user is sent to the profile editor instead.
				if (userinfo != null && userinfo.citycode != -1
						&& (!AspireUtils.isEmpty(userinfo.cityname))
						&& (!AspireUtils.isEmpty(userinfo.schoolname))
						&& userinfo.grade != -1) {
					ScorePostData scorePostData = new ScorePostData();
					// The records JSON is parsed back into a new ScorePostData so that the student
					// info can be attached; the whole object is then serialized again for the
					// analysis screen.
					AspireUtils.readJsonFromStr(scorePostData, postdatastr);
					StudentInfo studentinfo = new StudentInfo();
					studentinfo.citycode = userinfo.citycode + "";
					studentinfo.cityname = userinfo.cityname;
					studentinfo.schoolname = userinfo.schoolname;
					studentinfo.grade = userinfo.grade;

					try {
						scorePostData.studentinfo = studentinfo;
						String poststr = JsonObjectWriter
								.writeObjectAsString(scorePostData);
						Intent intent = LaunchActivityManager
								.getLaunchScoreAnalysisIntent(this, poststr);
						intent.putExtra("coursename",
								FollowScoreGlobalData.COURSE_NAMES[mCurCourseType]);
						startActivity(intent);

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					ToastManager
							.showCommonToast(this,
									"请您填写小孩的城市，学校和年级信息,我们才能精确分析孩子的成绩",
									Toast.LENGTH_SHORT);
					Intent intent = LaunchActivityManager
							.getLaunchUserInfoEditIntent(this);
					// The editor gets the records JSON without student info, plus the course name.
					intent.putExtra("score_postdata", postdatastr);
					intent.putExtra("coursename",
							FollowScoreGlobalData.COURSE_NAMES[mCurCourseType]);
					startActivity(intent);

				}

			} else {
				ToastManager.showCommonToast(this, "成绩为空，无法为您分析",
						Toast.LENGTH_SHORT);
			}

		} else if (view == mImageButton2) {
			finish();
		} else {
			// Any other clicked view is treated as a school-year row whose tag must be an Integer
			// year; mYearStr is refreshed before loading so the new chart labels use it.
			mCurSchoolYear = (Integer) view.getTag();
			generateYearStr();
			startLoader();
			mSchoolYearTextView.setText(mCurSchoolYear + "");
		}

		// Every branch except the one that opens the list ends here, which closes the year list if
		// it is open.
		hideSchoolYearList();
	}

	private void generateYearStr() {
		// Keeps the last two digits, so 2014 gives "14"; this becomes the year prefix of the chart
		// labels.
		mYearStr = String.valueOf(mCurSchoolYear);
		mYearStr = mYearStr.substring(mYearStr.length() - 2);
	}

	private String generateYearMonthStr(int month) {
		// Without a school year the label is only the month number, so month 9 gives "9".
		if (mCurSchoolYear <= 0) {
			return month + "";
		}
		String temp = mYearStr;
		// months after the new year belong to the following calendar year
		if ((mCurTermType == 0 && month <= 2)
				|| mCurTermType == 1) {
			temp = String.valueOf(mCurSchoolYear + 1);
			temp = temp.substring(temp.length() - 2);
		}

		if (month < 10) {
			return temp + "/0" + month;
		} else {
			return temp + "/" + month;
		}

	}

	// x position: 1-based month slot within the term plus the fraction of the month
	private float getXValueByRecord(ScoreRecord record) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(record.time);
		// Calendar months are 0-based, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The slot list follows the record's termtype, not the displayed term; 16 October in term
		// 0 is index 1, giving 1 + 1 + 16/32 = 2.5. A month that is not in the list makes indexOf
		// return -1, which puts the point between 0 and 1.
		if (record.termtype == 0) {
			return UP_TERM.indexOf(month) + 1 + day / 32.0f;
		} else {
			return DOWN_TERM.indexOf(month) + 1 + day / 32.0f;
		}
	}

	private String generatePostData() {
		String postdatastr = null;
		if (mAllRecords != null && mAllRecords.size() > 0) {
			ScorePostData postdata = new ScorePostData();
			// The records are copied into the array in list order.
			postdata.items = new ScoreRecord[mAllRecords.size()];
			for (int i = 0; i < mAllRecords.size(); i++) {
				postdata.items[i] = mAllRecords.get(i);
			}

			try {
				postdatastr = JsonObjectWriter.writeObjectAsString(postdata);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return postdatastr;
	}

}
