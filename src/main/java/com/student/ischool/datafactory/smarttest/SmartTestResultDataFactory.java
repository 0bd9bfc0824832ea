/*
 * Turns a smart-test JSON reply into the rows of a result list screen. readItems parses a
 * SmartTestResult and, when its result is present, emits a header row, a pillar chart row when
 * scores exist, a center summary row, and one row per analysis group, in that order. The parsed
 * result is kept in mResult, which both the center row (collect state) and share() read later.
 * share() runs from the title bar button and from the center row's share button. When collecting
 * succeeds, the new state is written back into mResult and the activity is asked to rebind the
 * list.
 */
package com.student.ischool.datafactory.smarttest;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.data.smarttest.RecommendCourse;
import com.student.ischool.data.smarttest.SmartTestAnalysisResult;
import com.student.ischool.data.smarttest.SmartTestAnalysisResultGroup;
import com.student.ischool.data.smarttest.SmartTestResult;
import com.student.ischool.data.smarttest.SmartTestScoreItem;
import com.student.ischool.datafactory.SchoolTabCreateFactory;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.request.CollectHandler;
import com.student.ischool.request.FamilyHandlerListener;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.util.ThirdPartyShareManager;
import com.student.ischool.view.PillarChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SmartTestResultDataFactory extends AbstractJsonListDataFactory
implements OnClickListener{

	/**
	 * The prefix and suffix wrap the percentage in blue font markup, which the center row renders
	 * through Html.fromHtml.
	 */
	private final static String STYLE_PREFIX = "<font color=#0091ff>";
	private final static String STYLE_SUFFIX = "</font>";
	
	private String mTestName;
	private SmartTestAnalysisResult mResult;
	/**
	 * Legend swatches, in the same order as mPillarColors, so legend slot j and pillar j both use
	 * index j % 8 and share a color.
	 */
	private int[] mRectResIds = new int[8];
	private int[] mPillarColors;
	private ThirdPartyShareManager mShareManager;
	/**
	 * Taken from the "contentid" query parameter of the content URL and handed to each
	 * CollectHandler the center row creates.
	 */
	private String mContentid;

	public SmartTestResultDataFactory(Activity callerActivity, Collection list) {
		super(callerActivity, list);
		// Used in the header title, the center lead text and the share text; if the extra is
		// absent, the concatenations print "null".
		mTestName = mCallerActivity.getIntent().getStringExtra("smarttest.name");
		mRectResIds[0] = R.drawable.smarttest_rose;
		mRectResIds[1] = R.drawable.smarttest_orange;
		mRectResIds[2] = R.drawable.smarttest_yellow;
		mRectResIds[3] = R.drawable.smarttest_green;
		mRectResIds[4] = R.drawable.smarttest_purple;
		mRectResIds[5] = R.drawable.smarttest_darkgreen;
		mRectResIds[6] = R.drawable.smarttest_pink;
		mRectResIds[7] = R.drawable.smarttest_blue;
		Resources res = mCallerActivity.getResources();
		mPillarColors = new int[]{res.getColor(R.color.smarttest_rose),res.getColor(R.color.smarttest_orange),
				res.getColor(R.color.smarttest_yellow),res.getColor(R.color.smarttest_green),
				res.getColor(R.color.smarttest_purple),res.getColor(R.color.smarttest_darkgreen),
				res.getColor(R.color.smarttest_pink),res.getColor(R.color.smarttest_blue)};
		mShareManager = new ThirdPartyShareManager(mCallerActivity);
		String url = MMIntent.getContentUrl(mCallerActivity.getIntent());
		Uri uri = Uri.parse(url);
		// getQueryParameter returns null when the URL has no contentid parameter.
		mContentid = uri.getQueryParameter("contentid");
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		TitleActionBar titlebar = getTitleActionBar();
		// The title text is hidden, and right button 2 becomes a share button routed to this
		// factory's onClick.
		titlebar.getTextView().setVisibility(View.GONE);
		titlebar.getRightBtn2().setImageResource(R.drawable.information_detail);
		titlebar.getRightBtn2().setOnClickListener(this);
	}

	public List<AbstractListItemData> readItems(JsonObjectReader jr) throws Exception {
		SmartTestResult sr = new SmartTestResult();
		jr.readObject(sr);
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// A reply without a result yields an empty list and leaves mResult unchanged.
		if(sr.result != null){
			// Stored before any row is built, because the center row and share() read mResult
			// later rather than a copy.
			mResult = sr.result;
			SmartTestHeaderResultItemData headeritem = new SmartTestHeaderResultItemData(mCallerActivity, mResult.childrenage, mResult.time);
			datalist.add(headeritem);
			// Null scores drop the chart row; an empty array still adds it, showing only the "not
			// tested" tip.
			if(mResult.scores != null){
				SmartTestPillarchartItemData pillarchartitem = new SmartTestPillarchartItemData(mCallerActivity, mResult.scores);
				datalist.add(pillarchartitem);
			}
			SmartTestCenterResultGroupItemData centeritem = new SmartTestCenterResultGroupItemData(mCallerActivity, mResult.percent);
			datalist.add(centeritem);
			if(mResult.items != null && mResult.items.length > 0){
				for(SmartTestAnalysisResultGroup group:mResult.items){
					SmartTestAnalysisResultGroupItemData groupitem = new SmartTestAnalysisResultGroupItemData(mCallerActivity, group);
					datalist.add(groupitem);
				}
			}
		}
		return datalist;
	}
	
	@Override
	public List<AbstractListItemData> readItems() {return null;}
	
	@Override
	public PageInfo getPageInfo() {return null;}

	private class SmartTestHeaderResultItemData extends AbstractListItemData{
		
		private int mChildrenAage;
		private SimpleDateFormat mSdf;
		private long mTime;
		private Activity mCallerActivity;
		
		public SmartTestHeaderResultItemData(Activity activity, int age, long time) {
			mChildrenAage = age;
			mTime = time;
			mCallerActivity = activity;
			// Formats as year-month-day with Chinese unit characters; mTime goes through new Date,
			// so it is read as epoch milliseconds.
			mSdf = new SimpleDateFormat("yyyy年MM月dd日");
		}
		
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_header_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			TextView testnameview = (TextView)view.findViewById(R.id.testname);
			TextView testinfoview = (TextView)view.findViewById(R.id.testinfo);
			testnameview.setText(mTestName +"测评结果报告");
			testinfoview.setText("孩子年龄 : " + mChildrenAage + "岁  日期 : " + mSdf.format(new Date(mTime)));
		}
	}
	
	private class SmartTestPillarchartItemData extends AbstractListItemData{
		
		private Activity mCallerActivity;
		private SmartTestScoreItem[] mScores;
		
		public SmartTestPillarchartItemData(Activity activity, SmartTestScoreItem[] scores) {
			mCallerActivity = activity;
			mScores = scores;
		}
		
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.pillarchart_item_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			LinearLayout tipbar = (LinearLayout)view.findViewById(R.id.tipbar);
			// Clears tips left from an earlier bind so a reused view does not pile up rows.
			tipbar.removeAllViews();
			// five tips per row; one extra slot for the "not tested" tip
			int row = 0;
			// Row count is ceil((n + 1) / 5) for n scores plus the "not tested" slot: 4 scores
			// give 5 slots and 1 row, 5 scores give 6 slots and 2 rows.
			if((mScores.length + 1)%5 == 0){
			     row = (mScores.length + 1)/5;
			}else{
			     row = (mScores.length + 1)/5 + 1;
			}
			for(int i = 0; i<row; i++){
			    LinearLayout linecontainer = new LinearLayout(mCallerActivity);
			    // Each row fills exactly five slots. For j past the last score, mScores[j] throws
			    // and is caught. Slot j == n becomes the transparent "not tested" tip, and later
			    // slots keep a null name and become blank spacers. For example, 7 scores give 8
			    // slots in 2 rows: slot 7 is "not tested" and slots 8 and 9 are blank.
			    for(int j = i*5; j<(i+1)*5; j++){
			    	String name = null;
			    	int rectid = mRectResIds[j%mRectResIds.length];
			    	try{
			    		name = mScores[j].name;
			    	}catch(Exception e){
			    		if(j == mScores.length){
			    		    rectid = R.drawable.smarttest_transparent;
			    		    name =  "未测评";
			    		}
			    	}
			    	// Zero width with weight 1 splits each row into five equal columns, including
			    	// the blank spacers, so columns line up across rows.
			    	LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			    	lp.weight = 1;
			    	
			    	if(!AspireUtils.isEmpty(name)){
			    	    View rectcontainer = mCallerActivity.getLayoutInflater().inflate(R.layout.chart_tip_layout, null);
			    	    ImageView rectlogoview = (ImageView)rectcontainer.findViewById(R.id.rectlogo);
			    	    TextView rectnameview = (TextView)rectcontainer.findViewById(R.id.rectname);
			    	    rectlogoview.setBackgroundResource(rectid);
			    	    rectnameview.setText(name);
			    	    linecontainer.addView(rectcontainer, lp);
			    	}else{
			    		View emptyview = new View(mCallerActivity);
			    		linecontainer.addView(emptyview, lp);
			    	}
			    }
			    android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes raw pixels, so the 10 is not converted from dip like the other
				// sizes here.
				lp.setMargins(0, 10, 0, 0);
			    // Inserting at index i keeps the rows in loop order.
			    tipbar.addView(linecontainer, i, lp);
			}
			PillarChartView chartview = (PillarChartView)view.findViewById(R.id.pillarcharview);
			chartview.clearAllPillar();
			// The y axis runs from 0 to 100 in steps of 20, and the loop adds the six matching
			// labels "0" to "100".
			chartview.setYMaxStep(100);
			chartview.setYStep(20);
			for(int k = 0; k<=5; k++){
				int value = k*20;
				chartview.addYLabel(value+"");
			}
			for(int j = 0; j<mScores.length; j++){
				SmartTestScoreItem score = mScores[j];
				// Pillar j uses color j % 8, the same index as legend swatch j above.
				chartview.addPillar(score.score, score.name, mPillarColors[j%mPillarColors.length]);
			}
		}
	}
	
	private class SmartTestAnalysisResultGroupItemData extends AbstractListItemData
	implements OnClickListener{
		
		private Activity mCallerActivity;
		private SmartTestAnalysisResultGroup mGroupData;
		/**
		 * Defaults to false, so expandable groups start collapsed; it is kept on the item so a
		 * rebind restores the last state.
		 */
		private boolean isexpand;
		/**
		 * These view fields are overwritten on every bind, so onClick acts on the most recently
		 * bound view of this item.
		 */
		private ImageView expandcontrolview;
		private ViewGroup expandbar;
		
		public SmartTestAnalysisResultGroupItemData(Activity activity, SmartTestAnalysisResultGroup groupdata) {
			mCallerActivity = activity;
			mGroupData = groupdata;
		}
		
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_result_message, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			// Clears listeners a reused view may carry from another item; the title bar gets its
			// listener back only for expandable groups.
			view.setOnClickListener(null);
			TextView titleview = (TextView)view.findViewById(R.id.title);
			titleview.setText(mGroupData.title);
			View titlebar = view.findViewById(R.id.titlebar);
			titlebar.setOnClickListener(null);
			// The tag carries the current state, and onClick reads it from the clicked title bar.
			titlebar.setTag(isexpand);
			expandcontrolview = (ImageView)view.findViewById(R.id.expandcontroller);
			expandcontrolview.setTag(isexpand);
			expandbar = (LinearLayout)view.findViewById(R.id.messagebar);
			// Rebuilt on each bind so the subtitle and result texts are not duplicated.
			expandbar.removeAllViews();
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if(mGroupData.results != null && mGroupData.results.length > 0){
				for(int i = 0; i<mGroupData.results.length; i++){
					String subtitle = mGroupData.results[i].subtitle;
					String result = mGroupData.results[i].result;
					// Empty subtitles or results are skipped, so a group entry may add zero, one
					// or two lines.
					if(!AspireUtils.isEmpty(subtitle)){
						TextView subtitleview = new TextView(mCallerActivity);
						subtitleview.setTextColor(mCallerActivity.getResources().getColor(R.color.onelevel_text_color));
						subtitleview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						subtitleview.setText(subtitle);
						expandbar.addView(subtitleview, lp);
					}
					if(!AspireUtils.isEmpty(result)){
						TextView resultview = new TextView(mCallerActivity);
						resultview.setTextColor(mCallerActivity.getResources().getColor(R.color.secondlevel_text_color));
						resultview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						resultview.setText(result);
						expandbar.addView(resultview, lp);
					}
				}
			}
			// Course buttons sit in one right-aligned row, each 100 by 35 dip, with a 10 dip gap
			// after every button except the last.
			if(mGroupData.recommendcourses != null && mGroupData.recommendcourses.length > 0){
				LinearLayout coursebar = new LinearLayout(mCallerActivity);
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = UItools.dip2px(mCallerActivity, 10);
				coursebar.setGravity(Gravity.RIGHT);
				expandbar.addView(coursebar, lp);
				for(int i = 0; i<mGroupData.recommendcourses.length; i++){
					final RecommendCourse course = mGroupData.recommendcourses[i];
					LayoutParams lp2 = new LinearLayout.LayoutParams(UItools.dip2px(mCallerActivity, 100), UItools.dip2px(mCallerActivity, 35));
					if(i != mGroupData.recommendcourses.length - 1){
						lp2.rightMargin = UItools.dip2px(mCallerActivity, 10);
					}
					TextView courseview = new TextView(mCallerActivity);
					courseview.setBackgroundResource(R.drawable.btn_bg_selector);
					ColorStateList csl = mCallerActivity.getResources().getColorStateList(R.color.btn_textcolor_selector);
					courseview.setTextColor(csl);
					courseview.setText(course.name);
					courseview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					courseview.setGravity(Gravity.CENTER);
					// Opens the school tab screen filtered by the course's id (as category id) and
					// type.
					courseview.setOnClickListener(new OnClickListener() {@Override
						public void onClick(View view) {
     	        	            SchoolSelector selector = new SchoolSelector();
     	        	            selector.categoryid = course.id;
     	        	            selector.type = course.type;
     	        	            Intent intent = SchoolTabCreateFactory.getLaunchMeIntent(mCallerActivity, selector);
     	        	            mCallerActivity.startActivity(intent);
    						}
					});
					coursebar.addView(courseview, lp2);
				}
			}
			// Non-expandable groups hide the arrow and always show their content; expandable ones
			// follow isexpand.
			if(mGroupData.expanable){
				expandcontrolview.setVisibility(View.VISIBLE);
				titlebar.setOnClickListener(this);
				if(isexpand){
					expandcontrolview.setBackgroundResource(R.drawable.up_icon);
					expandbar.setVisibility(View.VISIBLE);
				}else{
					expandcontrolview.setBackgroundResource(R.drawable.down_icon);
					expandbar.setVisibility(View.GONE);
				}
			}else{
				expandcontrolview.setVisibility(View.GONE);
				expandbar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View view) {
			// Flips the state stored in the clicked view's tag and saves it in isexpand, so the
			// next updateView shows the same state.
			isexpand = !(Boolean)view.getTag();
			if(isexpand){
				expandbar.setVisibility(View.VISIBLE);
				expandcontrolview.setBackgroundResource(R.drawable.up_icon);
			}else{
				expandcontrolview.setBackgroundResource(R.drawable.down_icon);
				expandbar.setVisibility(View.GONE);
			}
			// Writes the new state back to the tag so the next click flips it again.
			view.setTag(isexpand);
		}
	}
	
	private class SmartTestCenterResultGroupItemData extends AbstractListItemData
	implements OnClickListener,FamilyHandlerListener{
		
		private Activity mCallerActivity;
		private float mPercent;
		private CollectHandler mSmartTestCollectHandler;
		private float mScaleRate;
		
		public SmartTestCenterResultGroupItemData(Activity activity, float percent) {
			mCallerActivity = activity;
			mPercent = percent;
			// Computed once per row; updateView scales the views only when this rate is not
			// exactly 1.0.
			mScaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
		}
		
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_result_center_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			ProgressBar progressbar = (ProgressBar)view.findViewById(R.id.scoreProgressBar);
			TextView leadtextview = (TextView)view.findViewById(R.id.leadtextview);
			// The fraction is scaled to a percent and truncated, for example 0.876 gives 87.
			int progress = (int)(mPercent * 100);
			progressbar.setProgress(progress);
			StringBuffer sb = new StringBuffer();
			sb.append("您的孩子"+mTestName+"领先全国");
			sb.append(STYLE_PREFIX+progress+"%"+STYLE_SUFFIX);
			sb.append("的同龄孩子");
			leadtextview.setText(Html.fromHtml(sb.toString()));
			View othertestview = view.findViewById(R.id.othertestbtn);
			Button collectview = (Button)view.findViewById(R.id.collectbtn);
			Resources resource = mCallerActivity.getResources();
			// An already collected result gets the reversed button background and text colors.
			if(!mResult.iscollected){
				collectview.setBackgroundResource(R.drawable.btn_bg_selector);
				ColorStateList csl = resource.getColorStateList(R.color.btn_textcolor_selector);
				collectview.setTextColor(csl);
			}else{
				collectview.setBackgroundResource(R.drawable.btn_bg_selector_reverse);
				ColorStateList csl = resource.getColorStateList(R.color.btn_textcolor_selector_reverse);
				collectview.setTextColor(csl);
			}
			// A fresh handler is made on every bind from the current collected state, so after a
			// toggle and rebind the next click acts on the new state.
			mSmartTestCollectHandler = new CollectHandler(mCallerActivity, mResult.iscollected, mContentid, 13);
			mSmartTestCollectHandler.setHandleMessage("收藏测评结果", "删除收藏测评结果");
			mSmartTestCollectHandler.setListener(this);
			View shareview = view.findViewById(R.id.sharebtn);
			othertestview.setOnClickListener(this);
			collectview.setOnClickListener(this);
			shareview.setOnClickListener(this);
			if(Float.compare(mScaleRate, 1.0f) != 0){
				ScaleHelper.scaleViewsExcludeId(view, mScaleRate);
			}
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch(id){
			// Finishing this activity returns the user to the previous screen, where they can pick
			// another test.
			case R.id.othertestbtn:
				mCallerActivity.finish();
				break;
			case R.id.collectbtn:
				mSmartTestCollectHandler.startHandle();
				break;
			case R.id.sharebtn:
				share();
				break;
			}
		}

		@Override
		public void onStarHandle() {}

		@Override
		public void onHandleSuccess(boolean isjoin) {
			// Saves the new state into the shared result, then rebinds the list so the collect
			// button restyles and gets a new handler.
			mResult.iscollected = isjoin;
			((ListBrowserActivity)mCallerActivity).notifyDataSetChanged();
		}

		@Override
		public void onHandleFail(boolean isjoin, String errormsg) {}
	}

	@Override
	public void onClick(View view) {
		// Reached only from title bar button 2, the one listener this factory registers.
		share();
	}
	
	private void share(){
		// the title bar share button is clickable before the result has loaded
		if(mResult == null){
			return;
		}
		// Uses the same truncation as the center row, so the shared percent matches the one on
		// screen.
		int progress = (int)(mResult.percent * 100);
		StringBuffer sb = new StringBuffer();
        sb.append("我的孩子"+ mTestName + "领先全国");
        sb.append(progress+"%");
        sb.append("的同龄孩子,想了解孩子的多元智能情况？赶紧下载上学帮app");
 		ShareInfo shareinfo = new ShareInfo(); 
        shareinfo.descriotion = sb.toString(); 
        shareinfo.title = "上学帮智能测评";
        // The shared link is the app home page URL, with a fixed local drawable as the share
        // image.
        shareinfo.url = NetRequestGlobal.HOMAGEPAGE_URL;
        shareinfo.imgid = R.drawable.noactivity_icon;
        mShareManager.setShareInfo(shareinfo);
        mShareManager.showShareDialog();
	}
}
