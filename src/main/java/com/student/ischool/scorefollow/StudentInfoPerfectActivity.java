/*
 * Collects the student's city, grade and school name to complete a score-report request. onCreate
 * parses the records JSON passed as "score_postdata" into mScorePostData and attaches a new
 * StudentInfo to it, then prefills the fields from the logged-in user's profile or from the device
 * location. The city field's tag holds the city code and the grade field's tag holds the grade
 * number, and submit will not continue while either tag is null. On submit the same StudentInfo is
 * filled in, the whole post data is serialized, and the analysis screen is started with the course
 * name before this activity finishes.
 */
package com.student.ischool.scorefollow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.CitySelectActivity;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.StudentInfo;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.data.score.ScorePostData;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.MMAlertDialogBuilder;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.request.LocationHelper;
import com.student.ischool.framework.util.ToastManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StudentInfoPerfectActivity extends CustomFrameActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/**
	 * The position of the chosen entry plus one becomes the grade number stored in mGradeView's
	 * tag.
	 */
	private String[] mGradeNames = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级" };

	private Button mSubmitBtn;

	private EditText mSchoolNameView;
	private TextView mGradeView;
	private SimpleDateFormat sdf;
	private TextView mCityNameEditText;
	private DatePickerDialog mDatePickerDialog;
	private ScorePostData mScorePostData;
	private String mCourseName;
	private StudentInfo studentinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_info_layout);

		mCourseName = getIntent().getStringExtra("coursename");
		String postdatastr = getIntent().getStringExtra("score_postdata");
		mScorePostData = new ScorePostData();
		// With missing or empty records JSON, mScorePostData carries only the student info.
		if (!AspireUtils.isEmpty(postdatastr)) {
			AspireUtils.readJsonFromStr(mScorePostData, postdatastr);
		}
		studentinfo = new StudentInfo();
		// mScorePostData holds this same StudentInfo object, so filling its fields in onClick is
		// what places them in the serialized request.
		mScorePostData.studentinfo = studentinfo;

		TitleActionBar titleactionbar = (TitleActionBar) mTitleBar;
		titleactionbar.getLeftBar().setVisibility(View.GONE);
		titleactionbar.getRightBar().setVisibility(View.GONE);
		titleactionbar.setTitle("完善个人信息");
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		mCityNameEditText = (TextView) findViewById(R.id.citynameedit);
		mCityNameEditText.setOnClickListener(this);
		mGradeView = (TextView) findViewById(R.id.gradeedit);
		mGradeView.setOnClickListener(this);
		mSchoolNameView = (EditText) findViewById(R.id.schoolnameedit);

		mSubmitBtn = (Button) findViewById(R.id.submitbtn);
		mSubmitBtn.setOnClickListener(this);
		initData();
	}

	private void initData() {
		UserInfo userinfo = LoginHelper.getInstance(this).getUserInfo();
		// With no logged-in user nothing is prefilled and both tags stay null, so submit shows the
		// city-required toast.
		if (userinfo != null) {
			// The tag always holds the city code as a String, taken from the location when the
			// profile has -1; onClick casts it back to String.
			mCityNameEditText
					.setTag(userinfo.citycode == -1 ? LocationHelper
							.getCityCode(this) + "" : userinfo.citycode + "");
			String cityname = userinfo.cityname;
			if (AspireUtils.isEmpty(cityname)) {
				cityname = LocationHelper.getCityName(this);
			}
			mCityNameEditText.setText(cityname);
			// A grade of -1 on the profile leaves the tag null, so the user must pick a grade.
			if (userinfo.grade != -1) {
				mGradeView.setText(AspireUtils.getGradeStr(getResources(),
						userinfo.grade));
				mGradeView.setTag(userinfo.grade);
			}
			if (!AspireUtils.isEmpty(userinfo.schoolname)) {
				mSchoolNameView.setText(userinfo.schoolname);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmitBtn) {
			String cityname = mCityNameEditText.getText().toString();
			String citycode;
			// The city is checked before the grade, so with both missing only the city toast
			// appears; the school name is not checked and may be empty.
			if (mCityNameEditText.getTag() != null) {
				citycode = (String) mCityNameEditText.getTag();

				if (mGradeView.getTag() != null) {
					int grade = (Integer) mGradeView.getTag();
					String schoolname = mSchoolNameView.getText().toString();

					studentinfo.citycode = citycode;
					studentinfo.cityname = cityname;
					studentinfo.schoolname = schoolname;
					studentinfo.grade = grade;
					try {
						String poststr = JsonObjectWriter
								.writeObjectAsString(mScorePostData);
						Intent intent = LaunchActivityManager
								.getLaunchScoreAnalysisIntent(this, poststr);
						intent.putExtra("coursename", mCourseName);
						startActivity(intent);
						// The form finishes only after the analysis screen has been started; on a
						// serialization error the exception is only printed and the form stays
						// open.
						finish();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					ToastManager.showCommonToast(this, "年级不能为空",
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastManager.showCommonToast(this, "城市不能为空",
						Toast.LENGTH_SHORT);

			}

		} else if (v == mGradeView) {
			// This opens the grade list dialog, not a date picker.
			showBirthDayPickerDialog();
		} else if (v == mCityNameEditText) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			// Request code REQUESTCODE_SELECTCITY must match the check in onActivityResult.
			startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_SELECTCITY);
		}
	}

	private void showBirthDayPickerDialog() {
		if (isUIThread()) {
			MMAlertDialogBuilder builder = new MMAlertDialogBuilder(this);
			builder.setTitle("年级选择");
			builder.setItems(mGradeNames, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mGradeView.setText(mGradeNames[which]);
					// Choosing the third entry, index 2, stores grade 3.
					mGradeView.setTag(which + 1);
				}
			});

			builder.create().show();
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showBirthDayPickerDialog();
				}
			});
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthofyear,
			int dateofmonth) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.set(year, monthofyear, dateofmonth);
		mGradeView.setText(sdf.format(calendar.getTime()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the city request updates the field; the name and code are
		// replaced together so that the text and the tag stay a matching pair.
		if (resultCode == Activity.RESULT_OK && requestCode == ActivityRequestCode.REQUESTCODE_SELECTCITY) {
			String citycode = data.getStringExtra("citycode");
			String cityname = data.getStringExtra("cityname");
			mCityNameEditText.setText(cityname);
			mCityNameEditText.setTag(citycode);
		}
	}
}
