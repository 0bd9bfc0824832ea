/*
 * Screen for creating or editing one score record: the user picks a course and a test type from
 * two drop-down popups, enters a score, picks a date and submits. An optional ScoreRecord from the
 * intent seeds the choices. mCurCourseType, mCurTestType and mCurTime hold the current selections;
 * the popup listeners and onDateSet update them, and submission copies them into the record.
 * Submission validates the score, derives the school year and term from the date, stores the
 * record through ScoreDBHelper and returns it to the caller as the result.
 */
package com.student.ischool.scorefollow;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.data.InfoItem;
import com.student.ischool.data.score.ScoreRecord;
import com.student.ischool.dataitem.SchoolInfoItemData;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.BookOrdersContentView;
import com.student.ischool.view.MyDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 新建成绩类
 */
public class ScoreCreateActivity extends CustomFrameActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {
	/** 新建成绩学科选择布局 */
	private View mCourseBar;
	/** 新建成绩考试类型选择布局 */
	private View mTestTypeBar;
	/** 科目名称 */
	private TextView mCourseTextView;
	/** 考试类型 */
	private TextView mTestTypeTextView;
	/** 科目类型popupwindow的下拉图标 */
	private ImageView mCourseIndicator;
	/** 考试类型popupwindow的下拉图标 */
	private ImageView mTestTypeIndicator;
	/** 分数的eidttext控件 */
	private EditText mScoreEditTextView;
	/** 日期控件*/
	private TextView mDateTextView;
	/** 提交按钮 */
	private Button mSubmitBtn;
	/** 日期格式化类 */
	private SimpleDateFormat mSdf;
	/** 科目类型popupwindow */
	private PopupWindow mCoursePopupWindow;
	/** 考试类型popupwindow */
	private PopupWindow mTestTypePopupWindow;

	private BaseAdapter mCourseAdapter;
	private BaseAdapter mTestTypeAdapter;
	/** 当前选中科目类型 */
	private int mCurCourseType = 0;
	private TitleActionBar mTitleBar;
	/** 当前选中的考试类型 */
	private int mCurTestType = 0;
	private View mContentView;
	/** 当前选中的时间值 */
	private long mCurTime;
	private BookOrdersContentView mCourseContentView;
	private PopupWindowManager mCoursePopupWindowManager;
	private PopupWindowManager mTestTypePopupWindowManager;
	/** 当前编辑的成绩 */
	private ScoreRecord mRecord;

	private DatePickerDialog mDatePickerDialog;
	private BookOrdersContentView mTestTypeContentView;

	/**
	 * Handles a tap on a course row: it closes the popup, takes the row's tag as the course index
	 * and shows that course in both the bar and the title. The tag must be an Integer within the
	 * bounds of COURSE_NAMES.
	 */
	private View.OnClickListener mCourseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mCoursePopupWindowManager.dismissPopupWindow();
			int value = (Integer) v.getTag();
			mCurCourseType = value;
			mCourseTextView
					.setText(FollowScoreGlobalData.COURSE_NAMES[mCurCourseType]);
			mTitleBar.setTitle(FollowScoreGlobalData.COURSE_NAMES[mCurCourseType]);

		}
	};

	/**
	 * Same pattern for test types: the tag indexes TEST_NAMES, and only the bar text changes, not
	 * the title.
	 */
	private View.OnClickListener mTestTypeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mTestTypePopupWindowManager.dismissPopupWindow();
			int value = (Integer) v.getTag();
			mCurTestType = value;
			mTestTypeTextView
					.setText(FollowScoreGlobalData.TEST_NAMES[mCurTestType]);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_scoreitem_layout);
		// A record passed in means editing; null means a new record with defaults of course 0,
		// test type 0 and the current time.
		mRecord = (ScoreRecord) IntentExtraDataHelper.fromIntent(getIntent(),ScoreRecord.class.getName());
		mCurTime = System.currentTimeMillis();
		mSdf = new SimpleDateFormat("yyyy/MM/dd");
		mTitleBar = (TitleActionBar) getTitleBar();
		// 隐藏对应的科目名称
		mTitleBar.getTextView().setVisibility(View.GONE);
		mTitleBar.getRightBtn2().setVisibility(View.GONE);
		if (mRecord != null) {
			mCurCourseType = mRecord.coursetype;
			// A test type of -1, or a time of 0 or less, counts as unset, so the default is kept.
			if (mRecord.testtype!=-1) {
				mCurTestType = mRecord.testtype;
			}
			if (mRecord.time>0) {
				mCurTime = mRecord.time;
			}
		}
		// The title is set after the record is read so that an edited record shows its own course
		// name.
		mTitleBar.setTitle(FollowScoreGlobalData.COURSE_NAMES[mCurCourseType]);
		initView();

	}

	private void initView() {
		mContentView = findViewById(R.id.contentbar);
		mCourseBar = findViewById(R.id.toptab_course);
		mTestTypeBar = findViewById(R.id.toptab_testtype);

		mCourseTextView = (TextView) findViewById(R.id.course);
		mCourseTextView
				.setText(FollowScoreGlobalData.COURSE_NAMES[mCurCourseType]);

		mTestTypeTextView = (TextView) findViewById(R.id.testtype);
		mTestTypeTextView
				.setText(FollowScoreGlobalData.TEST_NAMES[mCurTestType]);
		mCourseIndicator = (ImageView) findViewById(R.id.course_indicator);
		mTestTypeIndicator = (ImageView) findViewById(R.id.testtype_indicator);

		mScoreEditTextView = (EditText) findViewById(R.id.score_edit);
		// The score is pre-filled only for a record with a non-empty id, which marks one already
		// stored.
		if (mRecord != null && !AspireUtils.isEmpty(mRecord.id)) {
			mScoreEditTextView.setText(mRecord.score + "");
		}
		mDateTextView = (TextView) findViewById(R.id.date_edit);
		mDateTextView.setText(mSdf.format(new Date(mCurTime)));
		mSubmitBtn = (Button) findViewById(R.id.submitbtn);
		mSubmitBtn.setOnClickListener(this);
		mDateTextView.setOnClickListener(this);
		mCourseBar.setOnClickListener(this);
		mTestTypeBar.setOnClickListener(this);
		// Both popup managers are created here, so the bar branches in onClick can show them.
		initCoursePopupWindow();
		initTestTypePopupWindow();
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			float score;
			// Any parse failure, including empty input, ends with a toast and nothing is saved.
			try {
				score = Float.parseFloat(mScoreEditTextView.getText()
						.toString());
			} catch (Exception e) {
				ToastManager.showCommonToast(this, "分数必须是数字", Toast.LENGTH_SHORT);
				return;
			}
			// The bounds are inclusive: 0 and 150 pass, while -1 or 150.5 are rejected.
			if (score < 0 || score > 150) {
				ToastManager.showCommonToast(this, "分数必须是0~150分",Toast.LENGTH_SHORT);
				return;
			}

			// An edited record is updated in place; otherwise a new one is created before the
			// fields are copied.
			if (mRecord == null) {
				mRecord = new ScoreRecord();
			}
			mRecord.coursetype = mCurCourseType;
			mRecord.testtype = mCurTestType;
			mRecord.time = mCurTime;
			mRecord.score = score;
			// School year and term come from the chosen date: element 0 is the school year and
			// element 1 the term type.
			int[] result = AspireUtils.getSchoolYear(mCurTime);
			mRecord.schoolyear = result[0];
			mRecord.termtype = result[1];
			// On success the record goes back to the caller in the result intent and the screen
			// closes; on failure the screen stays open so the user can retry.
			boolean res = ScoreDBHelper.getInstance(this)
					.insertScoreRecord(mRecord);
			if (res) {
				Intent resultintent = new Intent();
				IntentExtraDataHelper.putObject(resultintent, mRecord);
				this.setResult(RESULT_OK, resultintent);
				finish();
			}else {
				ToastManager.showCommonToast(this, "创建成绩记录失败，请重试", Toast.LENGTH_SHORT);
			}
		} else if (v == mDateTextView) {
			showDayPickerDialog();
		} else if (v == mCourseBar) {
			mCoursePopupWindowManager.showPopupWindow(mCourseBar);
		} else if (v == mTestTypeBar) {
			mTestTypePopupWindowManager.showPopupWindow(mTestTypeBar);
		}
	}

	/**
	 * 
	 * 创建日期对话框，进行日期的选择
	 * 
	 */
	private void showDayPickerDialog() {
		// When called off the UI thread, the method reposts itself to the UI thread and runs there
		// instead.
		if (isUIThread()) {
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			// The dialog is created once and reused, and each time it opens on today's date rather
			// than on mCurTime.
			if (mDatePickerDialog == null) {
				mDatePickerDialog = new MyDatePickerDialog(this, this, 
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			} else {
				mDatePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
			mDatePickerDialog.show();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showDayPickerDialog();
				}
			});
		}

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// Only the date fields change, so the stored time keeps the current time of day;
		// monthOfYear is zero-based in both DatePicker and Calendar.
		calendar.set(year, monthOfYear, dayOfMonth);
		mCurTime = calendar.getTimeInMillis();
		mDateTextView.setText(mSdf.format(calendar.getTime()));
	}

	/**
	 * 初始化科目类型的popupwindow
	 */
	private void initCoursePopupWindow() {
		List<AbstractListItemData> coursedatalist = new ArrayList<AbstractListItemData>();

		InfoItem sortinfo;
		SchoolInfoItemData sortitem;
		// One row per course name, with index i as the row's index; icon ids of -1 and a
		// background of 0 are passed for each row.
		for (int i = 0; i < FollowScoreGlobalData.COURSE_NAMES.length; i++) {
			sortinfo = new InfoItem();
			sortinfo.mText = FollowScoreGlobalData.COURSE_NAMES[i];
			sortinfo.mListener = mCourseListener;
			sortinfo.lefticonresid = -1;
			sortinfo.righticonresid = -1;

			sortinfo.mIndex = i;
			sortinfo.backgroupres = 0;
			sortitem = new SchoolInfoItemData(this, sortinfo);
			coursedatalist.add(sortitem);
		}
		mCoursePopupWindowManager = new PopupWindowManager(this, coursedatalist);
		mCoursePopupWindowManager
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Closing the popup resets the course arrow to the down icon.
						mCourseIndicator.setImageResource(R.drawable.down_icon);
					}
				});
	}

	/**
	 * 初始化考试类型的popupwindow
	 */
	private void initTestTypePopupWindow() {
		List<AbstractListItemData> testtypedatalist = new ArrayList<AbstractListItemData>();

		SchoolInfoItemData sortitem;
		InfoItem sortinfo;
		// Same row setup for the test names, each row wired to mTestTypeListener.
		for (int i = 0; i < FollowScoreGlobalData.TEST_NAMES.length; i++) {
			sortinfo = new InfoItem();
			sortinfo.mText = FollowScoreGlobalData.TEST_NAMES[i];
			sortinfo.mListener = mTestTypeListener;
			sortinfo.lefticonresid = -1;
			sortinfo.righticonresid = -1;

			sortinfo.mIndex = i;
			sortinfo.backgroupres = 0;
			sortitem = new SchoolInfoItemData(this, sortinfo);

			testtypedatalist.add(sortitem);
		}
		mTestTypePopupWindowManager = new PopupWindowManager(this,
				testtypedatalist);

		mTestTypePopupWindowManager.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mTestTypeIndicator.setImageResource(R.drawable.down_icon);
			}
		});

	}

}
