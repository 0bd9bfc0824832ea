/*
 * Builds an in-memory list for editing the signed-in user's profile: a header item followed by
 * seven rows filled from the stored user info. Text rows are edited in place, while choice rows
 * open a sex list, a date picker, a grade list or a city-selection activity. Each choice writes
 * both the row text and the shared userinfo object, then refreshes that row. The title bar's
 * submit button sends userinfo through a modify handler. When the screen was opened with score
 * post data, submitting first demands a city and grade, and on success copies them into the post
 * data and opens score analysis.
 */
package com.student.ischool.datafactory.settingdatafactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.CitySelectActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.model.EditData;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.StudentInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.data.score.ScorePostData;
import com.student.ischool.dataitem.EditItemData;
import com.student.ischool.dataitem.HomePageEditHeaderItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.request.ModifyUserInfoHandler;
import com.student.ischool.framework.util.ToastManager;
import com.student.ischool.view.MyDatePickerDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * DESCRIPT : Edit user's info, eg:nick,sex ,cityname, babysex,
 * babybirthday,grade,schoolname.
 * </p>
 */
public class UserInfoEditDataFactory extends AbstractMemListDataFactory
		implements View.OnClickListener, DialogInterface.OnClickListener,
		DatePickerDialog.OnDateSetListener, ModifyUserInfoHandler.ModifyListener {
	/**
	 * Request code for the city picker; onActivityResult matches it to tell city results from
	 * those it forwards to the header item.
	 */
	private final static int REQUEST_CITY_CODE = 21;
	/**
	 * Integer view tags that onClick switches on to choose a picker; they differ from the infos
	 * indices (sex is tag 2 but infos index 1).
	 */
	private static final int BIRTHDAY_INPUT_ID = 4;
	private static final int CITY_INPUT_ID = 3;
	private static final int SEX_INPUT_ID = 2;
	private static final int BABYSEX_INPUT_ID = 5;
	private static final int GRADE_INPUT_ID = 6;
	/**
	 * Row index last tapped in the sex dialog; the positive button reads it, and it keeps its
	 * value between openings, across both user and child sex.
	 */
	private int mSelectedSexIndex;
	/**
	 * True when the sex dialog edits the user's own sex (infos 1), false when it edits the child's
	 * sex (infos 4).
	 */
	private boolean mIsFamilySexShow;
	/**
	 * Shared profile being edited; every picker writes to it directly, and the modify handler is
	 * created with this same object.
	 */
	private UserInfo userinfo;
	private AlertDialog mSexPickerDialog;
	private ImageButton mSubmitBtn;

	private HomePageEditHeaderItemData mHeaderItem;

	private String[] mGradeNames;
	private Resources res;
	private SimpleDateFormat sdf;
	private float scaleRate;
	/**
	 * Only created when score post data came in; it is attached to mScorePostData so onSuccess can
	 * fill it before serializing.
	 */
	private StudentInfo studentinfo;
	private String mCourseName;

	/**
	 * Row models in fixed order: 0 nickname, 1 sex, 2 city, 3 child birthday, 4 child sex, 5
	 * grade, 6 school; the handlers below address rows by these indices.
	 */
	private List<EditData> infos;
	private ScorePostData mScorePostData;
	private ModifyUserInfoHandler mModifyHandler;

	public UserInfoEditDataFactory(Activity caller, Collection dataParams) {
		super(caller, dataParams);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils
				.getRootActivity(mCallerActivity);
		TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
		if (titlebar != null) {
			titlebar.getTextView().setVisibility(View.GONE);
			// The title bar's second right button becomes the submit button; onClick compares
			// views against it by identity.
			mSubmitBtn = titlebar.getRightBtn2();
			mSubmitBtn.setOnClickListener(this);
			mSubmitBtn.setImageResource(R.drawable.sure_icon_enable);
		}

		scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
		initData();
	}

	private void initData() {
		Intent intent = mCallerActivity.getIntent();
		mCourseName = intent.getStringExtra("coursename");

		String postdatastr = intent
				.getStringExtra("score_postdata");
		// Score post data is optional; when present it is parsed from JSON, and a fresh
		// StudentInfo replaces its student info so the saved profile can be copied in later.
		if (!AspireUtils.isEmpty(postdatastr)) {
			mScorePostData = new ScorePostData();
			AspireUtils.readJsonFromStr(mScorePostData, postdatastr);
			studentinfo = new StudentInfo();
			mScorePostData.studentinfo = studentinfo;
		}

		res = mCallerActivity.getResources();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nickname = null, sex = null, cityname = null, grade = null, schoolname = null, classname = null,babysex = null,babybirthday = null;
		userinfo = LoginHelper.getInstance(mCallerActivity).getUserInfo();
		if (userinfo != null) {
			nickname = userinfo.nickname;
			sex = AspireUtils.getSexStr(userinfo.sex);
			cityname = userinfo.cityname;
			babysex = AspireUtils.getSexStr(userinfo.babysex);
			// A birthday of 0 means none is stored, so the row stays empty instead of showing the
			// epoch date.
			if (userinfo.babybirthday != 0) {
				babybirthday = sdf.format(new Date(userinfo.babybirthday));
			}
			grade = AspireUtils.getGradeStr(res, userinfo.grade);
			schoolname = userinfo.schoolname;
			if (userinfo.classname != -1) {
				classname = userinfo.classname + "";
			}
		} else {
			userinfo = new UserInfo();
		}
		infos = new ArrayList<EditData>();
		EditData information = new EditData();
		// An existing nickname goes into the editable field; otherwise only a hint is set and the
		// field content stays unset.
		if (!AspireUtils.isEmpty(nickname)) {
			information.itemEditContent = nickname;
		} else {
			information.hinttext = res.getString(R.string.nick_input_hint);
		}
		information.itemtitle = res.getString(R.string.user_nickname_label);
		// editMode 1 marks a text-input row with no listener; rows with editMode 0 get this
		// factory as their listener.
		information.editMode = 1;
		infos.add(information);
		information = new EditData();
		
		information.itemtitle = res.getString(R.string.user_sex_label);
		if (!AspireUtils.isEmpty(sex)) {
			information.itemTextContent = "" + sex;
		}
		information.listener = this;
		information.editMode = 0;
		infos.add(information);
		information = new EditData();
		if (!AspireUtils.isEmpty(cityname)) {
			information.itemTextContent = cityname;
		}
		information.itemtitle = res.getString(R.string.user_city_label);
		information.listener = this;
		information.editMode = 0;
		infos.add(information);
		information = new EditData();
		if (!AspireUtils.isEmpty(babybirthday)) {
			information.itemTextContent = babybirthday;
		}
		information.itemtitle = res.getString(R.string.user_babybirth_label);
		information.listener = this;
		information.editMode = 0;
		infos.add(information);
		information = new EditData();
		if (!AspireUtils.isEmpty(babysex)) {
			information.itemTextContent = "" + babysex;
		}
		information.itemtitle = res.getString(R.string.user_babysex_label);
		information.listener = this;
		information.editMode = 0;
		infos.add(information);


		information = new EditData();
		if (!AspireUtils.isEmpty(grade)) {
			information.itemTextContent = grade;
		}
		information.itemtitle = res.getString(R.string.user_grade_label);
		information.listener = this;
		information.editMode = 0;
		infos.add(information);
		information = new EditData();
		if (!AspireUtils.isEmpty(schoolname)) {
			information.itemEditContent = schoolname;
		}
		information.itemtitle = res.getString(R.string.user_school_label);
		information.editMode = 1;
		infos.add(information);

		// Grade names are indexed from 0 while stored grades start at 1; see the grade dialog.
		mGradeNames = res.getStringArray(R.array.grade_strs);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// The header takes list position 0, so infos row i sits at position i + 1, which is why
		// the handlers call notifyDataChanged with the infos index plus one.
		datalist.add(mHeaderItem = new HomePageEditHeaderItemData(
				mCallerActivity));
		for (EditData info : infos) {
			datalist.add(new EditItemData(mCallerActivity, info));
		}
		return datalist;
	}

	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void onClick(View view) {
		if (view == mSubmitBtn) {
			modifyInfo();
		} else {
			// Any clicked view other than the submit button must carry an Integer tag; a tag with
			// no matching case is ignored.
			int tag = ((Integer) view.getTag()).intValue();
			switch (tag) {
			case BABYSEX_INPUT_ID:
				mIsFamilySexShow = false;
				showSexPickerDialog();
				break;
			case SEX_INPUT_ID:
				mIsFamilySexShow = true;
				showSexPickerDialog();
				break;
			case BIRTHDAY_INPUT_ID:
				showBirthDayPickerDialog();
				break;
			case CITY_INPUT_ID:
				Intent intent = new Intent(mCallerActivity,
						CitySelectActivity.class);
				mCallerActivity.startActivityForResult(intent,
						REQUEST_CITY_CODE);
				break;
			case GRADE_INPUT_ID:
				showGradePickerDialog();
				break;
			}
		}
	}

	private DatePickerDialog mDatePickerDialog;

	private void showBirthDayPickerDialog() {

		// Dialogs must be shown on the UI thread, so a call from another thread reposts itself
		// there and reruns this method.
		if (((BaseFrameActivity) mCallerActivity).isUIThread()) {
			// The picker opens at today's date each time rather than at the stored birthday; the
			// dialog is built once and reused through updateDate.
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			if (mDatePickerDialog == null) {
				mDatePickerDialog = new MyDatePickerDialog(mCallerActivity,
						this, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
			} else {
				mDatePickerDialog.updateDate(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
			}
			mDatePickerDialog.show();
		} else {
			mCallerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBirthDayPickerDialog();
				}
			});
		}

	}

	private void showGradePickerDialog() {
		if (((BaseFrameActivity) mCallerActivity).isUIThread()) {
			MMAlertDialogBuilder builder = new MMAlertDialogBuilder(
					mCallerActivity);
			builder.setTitle("年级选择");
			builder.setItems(mGradeNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int witch) {
					// Choosing index 2 shows mGradeNames[2] in row 5, stores grade 3, and
					// refreshes list position 6.
					infos.get(5).itemTextContent = mGradeNames[witch];
					userinfo.grade = witch + 1;
					((ListBrowserActivity) mCallerActivity).notifyDataChanged(6);
				}
			});
			builder.create().show();
		} else {
			mCallerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showGradePickerDialog();
				}
			});
		}
	}

	private void showSexPickerDialog() {
		// Built once and reused, so the checked row and mSelectedSexIndex carry over; both start
		// at 0, matching the initially checked item.
		if (mSexPickerDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mCallerActivity);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("性别选择");
			builder.setSingleChoiceItems(R.array.sex, 0, this);

			builder.setPositiveButton(" 确 定 ",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The stored sex code is the array index itself, e.g. picking index 1
							// stores 1 and shows the second entry of R.array.sex.
							String sex = mCallerActivity.getResources()
									.getStringArray(R.array.sex)[mSelectedSexIndex];
							if(mIsFamilySexShow){
								infos.get(1).itemTextContent = sex;
								userinfo.sex = mSelectedSexIndex;
								((ListBrowserActivity) mCallerActivity)
								.notifyDataChanged(2);
							}else{
								infos.get(4).itemTextContent = sex;
								userinfo.babysex = mSelectedSexIndex;
								((ListBrowserActivity) mCallerActivity)
								.notifyDataChanged(5);
							}
						}
					});
			mSexPickerDialog = builder.create();
		}
		mSexPickerDialog.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CITY_CODE) {
				// The city result must carry a numeric citycode string; Integer.parseInt throws on
				// anything else, including null.
				String citycode = data
						.getStringExtra("citycode");
				String cityname = data
						.getStringExtra("cityname");
				infos.get(2).itemTextContent = cityname;
				userinfo.cityname = cityname;
				userinfo.citycode = Integer.parseInt(citycode);
				((ListBrowserActivity) mCallerActivity).notifyDataChanged(3);
			} else {
				// Any other successful result goes to the header item, which handles its own
				// requests.
				mHeaderItem.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only records the tapped sex row; the value is applied when the positive button is
		// pressed.
		mSelectedSexIndex = which;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// set leaves the time-of-day fields at the current time; monthOfYear is zero-based like
		// Calendar's, so 0 is January.
		calendar.set(year, monthOfYear, dayOfMonth);
		infos.get(3).itemTextContent = sdf.format(calendar.getTime());
		userinfo.babybirthday = calendar.getTimeInMillis();
		((ListBrowserActivity) mCallerActivity).notifyDataChanged(4);
	}

	private void modifyInfo() {
		// With score post data, a citycode or grade of -1 (unset) blocks submission with a toast;
		// without post data neither is checked.
		if (mScorePostData != null && (userinfo.citycode == -1||userinfo.grade == -1)) {
			ToastManager.showCommonToast(mCallerActivity, "分析成绩前您必须填写小孩所在的城市和年级", Toast.LENGTH_SHORT);
		} else {
			// Text rows are read only here, on submit, since typed text is not copied into
			// userinfo as it changes.
			userinfo.nickname = infos.get(0).itemEditContent;
			userinfo.schoolname = infos.get(6).itemEditContent;
			// Created once with the shared userinfo; later submits reuse it, sending whatever the
			// pickers have since written into that object.
			if (mModifyHandler == null) {
				mModifyHandler = new ModifyUserInfoHandler(mCallerActivity, userinfo);
				mModifyHandler.setListener(this);
			}
			mModifyHandler.modify();
		}
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// mHeaderItem is assigned in readItems, so this relies on readItems having run.
		mHeaderItem.recycleBitmap();
	}

	@Override
	public void onSuccess() {
		if (mScorePostData != null) {
			// Copies the saved profile into studentinfo, which mScorePostData holds, before
			// serializing it as JSON for the score analysis screen; serialization errors are only
			// printed and no screen opens.
			studentinfo.citycode = userinfo.citycode+"";
			studentinfo.cityname = userinfo.cityname;
			studentinfo.schoolname = userinfo.schoolname;
			studentinfo.grade = userinfo.grade;
			try {
				String poststr = JsonObjectWriter.writeObjectAsString(mScorePostData);
				Intent intent = LaunchActivityManager.getLaunchScoreAnalysisIntent(mCallerActivity, poststr);
				intent.putExtra("coursename", mCourseName);
				mCallerActivity.startActivity(intent);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}

	@Override
	public void onFail() {
		
		
	}

}
