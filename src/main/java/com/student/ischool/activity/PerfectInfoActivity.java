/*
 * Lets a newly registered user fill in nickname, parent sex, city, baby birthday and baby sex,
 * then send them to the server. onCreate fills the views from the logged-in UserInfo that
 * LoginHelper returns, or starts from a fresh UserInfo. Raw values are kept as view tags: sex
 * codes as Integer and the city code as String. The date dialog, the shared sex dialog and the
 * city page (result handled in onActivityResult) each update both text and tag. modifyInfo reads
 * the tags and birthday text back into the same userinfo object and hands it to
 * ModifyUserInfoHandler, while the ignore button just finishes.
 */
package com.student.ischool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.model.login.UserInfo;
import com.student.ischool.framework.activity.ActivityRequestCode;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.request.ModifyUserInfoHandler;
import com.student.ischool.view.MyDatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 此页面为注册成功后完善用户个人信息页面
 * @ClassName: PerfectInfoActivity 
 */
public class PerfectInfoActivity extends CustomFrameActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener,DialogInterface.OnClickListener{
	
	private EditText mNickNameEditText;       //昵称编辑框
	private TextView mSexView;                 //家长性别
	private TextView mCityView;               //城市
	private TextView mBabyBirthdayView;            //宝宝生日
	private TextView mBabySexView;            //宝宝性别
	private Button mIgnoreBtn;                //忽略按钮
	private Button mSubmitBtn;                //确定按钮
	
	/**
	 * Created on the first birthday click and reused, and each later show resets it to today's
	 * date.
	 */
	private DatePickerDialog  mDatePickerDialog;
	
	/**
	 * Formats the birthday for display as yyyy-MM-dd, and modifyInfo parses the shown text back
	 * with this same instance, so both sides share one pattern.
	 */
	private SimpleDateFormat sdf;
	
	/**
	 * Never null after onCreate, and modifyInfo writes the form values into this same instance
	 * before each submit.
	 */
	private UserInfo userinfo;               //用户信息，用来上传至服务器 
	
	private ModifyUserInfoHandler mModifyHandler;  //完善或者修改个人信息请求
	
	/**
	 * dialog for select the sex item
	 */
	private AlertDialog   mSexPickerDialog;
	
	/**
	 * 用户选择的性别索引
	 */
	private int mSelectedSexIndex ;
	
	/**
	 * 表示弹窗所展现的性别项是家长性别还是宝宝性别
	 */
	private boolean  mIsFamilySexShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfect_info_layout);
		TitleActionBar titleactionbar = (TitleActionBar)mTitleBar;
		titleactionbar.getLeftBar().setVisibility(View.GONE);   //隐藏左按钮
		titleactionbar.getRightBar().setVisibility(View.GONE);
		titleactionbar.setTitle("完善个人信息");
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		mNickNameEditText = (EditText) findViewById(R.id.nicknameedit);
		
		mSexView = (TextView) findViewById(R.id.sexedit);
		mSexView.setOnClickListener(this);
		
		mCityView = (TextView) findViewById(R.id.cityedit);
		mCityView.setOnClickListener(this);
		
		mBabyBirthdayView = (TextView) findViewById(R.id.babybirthday);
		mBabyBirthdayView.setOnClickListener(this);
		
		mBabySexView = (TextView) findViewById(R.id.babysex);
		mBabySexView.setOnClickListener(this);
		mIgnoreBtn = (Button) findViewById(R.id.ignorebtn);
		mSubmitBtn = (Button) findViewById(R.id.submitbtn);
		mSubmitBtn.setOnClickListener(this);
		mIgnoreBtn.setOnClickListener(this);
		userinfo = LoginHelper.getInstance(this).getUserInfo();  //获取用户登陆的信息
		if(userinfo != null){
			String nickname = userinfo.nickname;
			if(!AspireUtils.isEmpty(nickname)){
				mNickNameEditText.setText(nickname);
			}
			
			// Only codes 0 and 1 get a label; any other value leaves the text unset but is still
			// stored as the tag and sent back on submit.
			if(userinfo.sex == 0){
				mSexView.setText("男");
			}else if(userinfo.sex == 1){
				mSexView.setText("女");
			}
			mSexView.setTag(userinfo.sex);
			
			String city = userinfo.cityname;
			if(!AspireUtils.isEmpty(city)){
				mCityView.setText(city);
			}
			// Concatenating with an empty string stores the code as a String, which is the form
			// onActivityResult sets and modifyInfo parses.
			mCityView.setTag(userinfo.citycode+"");
			
			if(userinfo.babysex == 0){
				mBabySexView.setText("男");
			}else if(userinfo.babysex == 1){
				mBabySexView.setText("女");
			}
			mBabySexView.setTag(userinfo.babysex);
			
			// Zero means no birthday; any other value is epoch milliseconds, shown through sdf as
			// year-month-day.
			if(userinfo.babybirthday != 0){
				mBabyBirthdayView.setText(sdf.format(new Date(userinfo.babybirthday)));
			}
		}else{
			userinfo = new UserInfo();
		}
	}
	
	@Override
	public void onClick(View v){
		if(v == mIgnoreBtn){      //点击此处直接将页面finish
			this.finish();
		}else if(v == mSubmitBtn){      //点击此处表示要将用户的信息进行上传
			modifyInfo();
		}else if(v == mBabyBirthdayView){
			showBirthDayPickerDialog();
		}else if(v == mSexView || v == mBabySexView){     //这里要记录是哪个按钮点击,以便选完后使用
			if(v == mSexView){
				mIsFamilySexShow = true;
			}else{
				mIsFamilySexShow = false;
			}
			showSexPickerDialog();
		}else if(v == mCityView){
			Intent intent = new Intent(this,CitySelectActivity.class);
			// The chosen city comes back in onActivityResult, which fills the city text and tag.
			startActivityForResult(intent, ActivityRequestCode.REQUESTCODE_SELECTCITY);
		}
	}

	private void showBirthDayPickerDialog(){
		// Dialogs must be shown on the UI thread, so calls from other threads re-post this method
		// through runOnUiThread.
		if(isUIThread()){
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			if(mDatePickerDialog == null){
				// Calendar months are zero-based, which is what DatePickerDialog expects, so they
				// pass through unchanged.
				mDatePickerDialog = new MyDatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			}else{
				mDatePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			}
			mDatePickerDialog.show();
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showBirthDayPickerDialog();
				}
			});
		}
	}
	
	private void showSexPickerDialog(){
		// Built once and reused for both parent and baby sex, so the checked item and
		// mSelectedSexIndex persist between openings.
		if(mSexPickerDialog == null){
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("性别选择");
            // Passing this as listener routes each radio tap to onClick(DialogInterface, int),
            // which records the index.
            builder.setSingleChoiceItems(R.array.sex, 0, this);
            builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index picks from the same R.array.sex shown in the dialog and is itself
					// stored as the tag, so the array's order defines the sex codes sent to the
					// server.
					String sex = getResources().getStringArray(R.array.sex)[mSelectedSexIndex];
					if(mIsFamilySexShow){  //表示设置的是家长的性别
						mSexView.setText(sex);
						mSexView.setTag(mSelectedSexIndex);
					}else{
						mBabySexView.setText(sex);
						mBabySexView.setTag(mSelectedSexIndex);
					}
				}
			});
           mSexPickerDialog = builder.create();
		}
		mSexPickerDialog.show();
	}
	
	/**
	 * 修改上传用户的信息
	 */
	private void modifyInfo(){
		userinfo.nickname = mNickNameEditText.getText().toString();
		// Tags are null only when onCreate found no logged-in user and nothing was picked, in
		// which case the fresh UserInfo keeps its defaults.
		if(mSexView.getTag() != null) userinfo.sex = (Integer) mSexView.getTag();  //家长性别
		if(mBabySexView.getTag() != null) userinfo.babysex = (Integer) mBabySexView.getTag();
		// The city tag is a String code; Integer.parseInt throws NumberFormatException if it is
		// not numeric.
		if(mCityView.getTag() != null) userinfo.citycode = Integer.parseInt((String) mCityView.getTag());
		String datestr = mBabyBirthdayView.getText().toString();
		if(!AspireUtils.isEmpty(datestr)){
			try {
				// On a ParseException the stack trace is printed and babybirthday keeps its
				// previous value.
				userinfo.babybirthday = sdf.parse(datestr).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The handler is created once with userinfo and reused, so repeated submits call modify on
		// the same handler.
		if(mModifyHandler == null){
			mModifyHandler = new ModifyUserInfoHandler(this, userinfo);
		}
		
		mModifyHandler.modify();
	}

	@Override
	public void onDateSet(DatePicker arg0, int year, int monthofyear, int dateofmonth) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// The time of day stays at the current time, but sdf formats only the date, so the text
		// parses back cleanly in modifyInfo.
		calendar.set(year, monthofyear, dateofmonth);
		mBabyBirthdayView.setText(sdf.format(calendar.getTime()));
	}

	/**
	 * 记录选择的性别索引
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		mSelectedSexIndex = which;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// REQUESTCODE_SELECTCITY must match the request code passed to startActivityForResult
			// in onClick.
			if(requestCode == ActivityRequestCode.REQUESTCODE_SELECTCITY){  //表示是城市选择页面返回 需要将城市名称展现在显示页
				// Reached only when the city page returns RESULT_OK; a cancelled pick keeps the
				// previous city text and tag.
				String citycode = data.getStringExtra("citycode");
				String cityname = data.getStringExtra("cityname");
				mCityView.setText(cityname);
				mCityView.setTag(citycode);
			}
		}
	}
}
