/*
 * Runs a two-school comparison screen inside a list browser. Picking a school for slot 1 or slot 2
 * comes back through onActivityResult, which stores it and shows its logo and name in the header.
 * Once both slots are filled, startCompare posts the two ids with a token header, and
 * SchoolCompareParser stores the reply in mResult and calls doRefresh. startLoader shows a hint
 * row on its first call; on later calls it shows one bar row per result group, or a no-match row
 * when there is no result. The share button in the root activity's title bar works only once a
 * result with groups exists.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.ComparePostData;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.PkGroup;
import com.student.ischool.data.PkItem;
import com.student.ischool.data.PkResult;
import com.student.ischool.model.School;
import com.student.ischool.model.login.TokenInfo;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AsyncListDataLoader;
import com.student.ischool.framework.itemdata.NoMatchListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.json.UniformErrorException;
import com.student.ischool.framework.loader.JsonBaseParser;
import com.student.ischool.framework.loader.MakeHttpHead;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.loader.UrlLoader;
import com.student.ischool.framework.loader.ViewImageLoader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.login.LoginHelper;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.statistics.BaiduStatisticsWrapper;
import com.student.ischool.framework.util.IntentExtraDataHelper;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.util.ThirdPartyShareManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class PkResultDataFactory extends AsyncListDataLoader implements View.OnClickListener {

	private ImageView mShareBtn;

	private ThirdPartyShareManager mShareManager;

	/**
	 * Null until the first compare response; only SchoolCompareParser assigns it, and startLoader
	 * and onClick read it.
	 */
	private PkResult mResult;

	/**
	 * Ratio of the screen to a 480-wide design, reused by EmptyPkResultItemData so the hint row
	 * scales the same way as the header.
	 */
	private float scaleRate;

	/**
	 * Request codes that onActivityResult uses to decide which slot a returned school fills;
	 * whatever launches the school picker must pass these values.
	 */
	final int SCHOOL1_REQUESTID = 10;
	final int SCHOOL2_REQUESTID = 11;
	
	private ViewImageLoader mBitmapLoader;

	public final String SCHOOL_IMG_URL_KEY = "schoolimgurl";
	public final String SCHOOL_NAME_KEY = "schoolname";
	
	protected ImageView mAddSchoolBtn1;
	protected ImageView mAddSchoolBtn2;
	TextView mSchoolName1;
	TextView mSchoolName2;
	private School mSchool1;
	private School mSchool2;
	
	/**
	 * True only until the first startLoader call, so the first load shows the hint row instead of
	 * the no-match message.
	 */
	private boolean mIsFirst;

	public PkResultDataFactory(Activity caller,
			com.student.ischool.framework.datafactory.AsyncListDataLoader.ListItemListener listener) {
		super(caller, listener);
		mBitmapLoader = new ViewImageLoader(caller);
		mIsFirst = true;
	}

	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		ListBrowserActivity listactivity = ((ListBrowserActivity) mCallerActivity);
		listactivity.setErrorViewFillType(1);
		listactivity.setIndicatorLoadingViewFillType(1);
		listactivity.getListView().setBackgroundColor(0xffefeeec);

		scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
		// Float.compare is an exact test, so scaling is skipped only when the rate is exactly 1.
		if (Float.compare(scaleRate, 1) != 0) {
			ScaleHelper.scaleViewsExcludeId(mCallerActivity.findViewById(R.id.pk_header), scaleRate);
		}
		
		mAddSchoolBtn1 = (ImageView) mCallerActivity.findViewById(R.id.add_school1);
		mAddSchoolBtn2 = (ImageView) mCallerActivity.findViewById(R.id.add_school2);
		// These overridable methods run after both add buttons are looked up, so an override can
		// use mAddSchoolBtn1 and mAddSchoolBtn2.
		setAddImageUrl();
		setAddImageClickEvent();
		mSchoolName1 = (TextView) mCallerActivity.findViewById(R.id.school1_name);
		mSchoolName2 = (TextView) mCallerActivity.findViewById(R.id.school2_name);

		// The share button lives in the root activity's title bar, so it is looked up there rather
		// than in the caller's own views.
		mShareBtn = (ImageView) AspireUtils.getRootActivity(mCallerActivity).findViewById(R.id.rightbtn);
		mShareBtn.setVisibility(View.VISIBLE);
		mShareBtn.setOnClickListener(this);

		mShareManager = new ThirdPartyShareManager(mCallerActivity);
	}
	
	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			School school = (School) IntentExtraDataHelper.fromIntent(data, School.class.getName());
			if (requestCode == SCHOOL1_REQUESTID) {
				mSchool1 = school;
				showLog(mAddSchoolBtn1, mSchool1.logourl);
				mSchoolName1.setVisibility(View.VISIBLE);
				mSchoolName1.setText(mSchool1.name);
			} else if (requestCode == SCHOOL2_REQUESTID) {
				mSchool2 = school;
				showLog(mAddSchoolBtn2, mSchool2.logourl);
				mSchoolName2.setVisibility(View.VISIBLE);
				mSchoolName2.setText(mSchool2.name);
			}
			
			if (mSchool1 != null && mSchool2 != null) {
				startCompare();
			}
		}
	}

	@Override
	public void startLoader() {
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		if (mIsFirst) {
			datas.add(getHintItemData());
			mListener.onListItemReady(datas, null);
			mIsFirst = false;
		} else {
			// Groups whose items are null are skipped, so a result whose groups all lack items
			// gives an empty list with no no-match row.
			if (mResult != null && mResult.groups != null) {
				for (PkGroup group : mResult.groups) {
					if (group.items != null) {
						datas.add(new PkResultItemData(group));
					}
				}
			} else {
				datas.add(new NoMatchListItemData(mCallerActivity, R.string.empty_compare_hint, -1));
			}
			mListener.onListItemReady(datas, null);
		}
	}

	/**
	 * Needs both mSchool1 and mSchool2 to be set; the compare request id doubles as the statistics
	 * event name.
	 */
	private void startCompare() {
		BaiduStatisticsWrapper.onEvent(mCallerActivity, NetRequestGlobal.SCHOOLCOMPARE_REQUESTID);
		((ListBrowserActivity) mCallerActivity).showLoadingIndicator();
		UrlLoader loader = UrlLoader.getDefault(mCallerActivity);

		TokenInfo tokenInfo = LoginHelper.getInstance(mCallerActivity).getTokenInfo();
		String compareschoolurl = NetRequestGlobal.getRequestUrlByRequestIdAndContentid(NetRequestGlobal.SCHOOLCOMPARE_REQUESTID, null);
		ComparePostData comparepostdata = new ComparePostData();
		// The ids go into the post body in slot order, school 1 first.
		comparepostdata.setIds(mSchool1.id, mSchool2.id);
		String postdata = comparepostdata.generatePostData(mCallerActivity);
		StringEntity entity = null;
		try {
			entity = new StringEntity(postdata, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		loader.loadUrl(compareschoolurl, entity, new MakeHttpHead(mCallerActivity, tokenInfo),
				new SchoolCompareParser(mCallerActivity));
	}
	

	@Override
	public void cancel() {
	}

	/**
	 * A null view is ignored. For a URL, the placeholder is shown and the async load starts only
	 * when the view is not already showing that URL's bitmap, so repeated calls do not restart the
	 * load. Any other value just leaves the placeholder.
	 */
	protected void showLog(ImageView log, String logourl) {
		if (log != null) {
			if (AspireUtils.isUrlString(logourl)) {
				if(!ViewImageLoader.isMyViewBitmap(log, logourl)){
					log.setImageResource(R.drawable.addschool_icon);
					log.setBackgroundResource(0);
					mBitmapLoader.startImageLoader(log, logourl,
							null, true);
				}
			} else {
				log.setImageResource(R.drawable.addschool_icon);
				log.setBackgroundResource(0);
			}
		}
	}

	/**
	 * Empty in this class; being public, a subclass can override it to set the add buttons'
	 * images.
	 */
	public void setAddImageUrl(){
		
	}

	/**
	 * Empty here; a subclass can override it to attach click handlers to the add buttons.
	 */
	public void setAddImageClickEvent(){

	}

	private AbstractListItemData getHintItemData() {
		return new EmptyPkResultItemData(getEmptyLogoId());
	}
	
	/**
	 * The returned id is used as the hint logo's background resource, and 0 clears the background,
	 * so this class shows no logo.
	 */
	protected int getEmptyLogoId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// A result exists only after startCompare ran, so both schools are set whenever this
		// branch is entered.
		if (v == mShareBtn && mResult != null && mResult.groups != null) {
			ShareInfo shareinfo = new ShareInfo();
			shareinfo.imgid = R.drawable.noactivity_icon;
			shareinfo.title = "我在对比两所学校的情况，你认同吗？";
			// Two fixed decimals with at least one integer digit, e.g. 4.5 becomes "4.50" and
			// 0.333 becomes "0.33".
			DecimalFormat fnum = new DecimalFormat("##0.00");
			shareinfo.descriotion = mSchool1.name + ",家长评分" + fnum.format(mSchool1.point) + "分\n" 
					+ mSchool2.name + ",家长评分" + fnum.format(mSchool2.point) + "分";
			shareinfo.url = NetRequestGlobal.HOMAGEPAGE_URL;
			mShareManager.setShareInfo(shareinfo);
			mShareManager.showShareDialog();
		}
	}

	/**
	 * One list row per PkGroup: the group name, then one horizontal line per PkItem holding the
	 * item name followed by each of its result strings.
	 */
	final class PkResultItemData extends AbstractListItemData {
		
		PkGroup mPkGroup;
		
		public PkResultItemData(PkGroup pkgroup) {
			mPkGroup = pkgroup;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.pk_bar_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			TextView grouptextview = (TextView) view.findViewById(R.id.pkname);
			grouptextview.setText(mPkGroup.name);

			LinearLayout pkitembar = (LinearLayout) view.findViewById(R.id.pkbar);
			// Clears earlier lines so a recycled view passed to updateView does not pile up old
			// rows.
			pkitembar.removeAllViews();
			int paddingpx = UItools.dip2px(mCallerActivity, 0.7f);
			for (PkItem resultdata : mPkGroup.items) {
				LinearLayout resultitem = (LinearLayout) LayoutInflater.from(mCallerActivity).inflate(R.layout.pk_item_layout, null);
				TextView pkitemnameview = new TextView(mCallerActivity);
				pkitemnameview.setTextColor(0xff000000);
				pkitemnameview.setSingleLine(true);
				pkitemnameview.setEllipsize(TextUtils.TruncateAt.END);
				pkitemnameview.setText(resultdata.name);
				// A width of 0 with weight 1 makes all cells share the width equally, e.g. a name
				// plus two results gives each a third.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				resultitem.addView(pkitemnameview, lp);
				if (resultdata.result != null) {
					for (String result : resultdata.result) {
						TextView resultview = new TextView(mCallerActivity);
						resultview.setTextColor(0xffbbbbbb);
						resultview.setEllipsize(TextUtils.TruncateAt.END);
						resultview.setSingleLine(true);
						resultview.setText(result);
						LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp1.weight = 1;
						resultitem.addView(resultview, lp1);
					}
				}
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Leaves a 0.7dp gap under each line, converted to pixels for the current screen.
				lp1.bottomMargin = paddingpx;
				pkitembar.addView(resultitem, lp1);
			}
		}
		
	}

	/**
	 * The hint row shown before any comparison, with the logo from getEmptyLogoId drawn as its
	 * background.
	 */
	private class EmptyPkResultItemData extends AbstractListItemData {
		
		private int mEmptyLogId;
		
		public EmptyPkResultItemData(int id){
			mEmptyLogId = id;
		}
		
		@Override
		public View getView(int position, ViewGroup parent) {
			View view = mCallerActivity.getLayoutInflater().inflate(R.layout.empty_pk_layout, null);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			ImageView emptylogoview = ((ImageView) view.findViewById(R.id.empty_logo));
			emptylogoview.setBackgroundResource(mEmptyLogId);
			if (Float.compare(scaleRate, 1) != 0) {
				ScaleHelper.scaleViewsExcludeId(view, scaleRate);
			}
		}
		
	}
	
	
	/**
	 * Replaces mResult with a fresh PkResult. If reading throws IOException, the partly filled
	 * object is still kept, and the screen refreshes in both cases.
	 */
	private final class SchoolCompareParser extends JsonBaseParser {

		public SchoolCompareParser(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader jsonReader, String reason, boolean fromcache) throws UniformErrorException {
			mResult = new PkResult();
			try {
				jsonReader.readObject(mResult);
			} catch (IOException e) {
				e.printStackTrace();
			}
			((ListBrowserActivity) mCallerActivity).doRefresh();
			return false;
		}
	}
}
