/*
 * Builds the list for the score analysis screen from a JSON response and lets the user share the
 * summary. readItems parses the response into the result field, then emits one header item
 * followed by one AnalysisResultTitleItemData per result group. The inner header item reads that
 * same result field when it renders, so parsing has to come before rendering. onActivityCreate
 * hides the title text and wires the title bar's second right button to onClick, which formats the
 * average, city rank and student count into share text and opens the share dialog.
 */
package com.student.ischool.scorefollow;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.score.AnalysisInfo;
import com.student.ischool.data.score.AnalysisResultGroup;
import com.student.ischool.dataitem.smarttest.AnalysisResultTitleItemData;
import com.student.ischool.framework.datafactory.AbstractJsonListDataFactory;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectReader;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ScaleHelper;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.framework.loader.NetRequestGlobal;
import com.student.ischool.framework.model.ShareInfo;
import com.student.ischool.framework.util.ThirdPartyShareManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 成绩分析的UI数据工厂类
 */
public class AnalysisResultDataFactory extends AbstractJsonListDataFactory
		implements View.OnClickListener {
	/**
	 * Each prefix and the suffix wrap a fragment in a font tag, so Html.fromHtml can give the rank
	 * and count lines two colours within one TextView.
	 */
	private static final String STYLE_GRAY_PREFIX = "<font color=#0091ff>";
	private static final String STYLE_PINK_PREFIX = "<font color=#fc4f8b>";
	private static final String STYLE_SUFFIX = "</font>";
	// 科目名称
	private String mCourseName;
	// 以480为基准宽度的缩放比例
	private float scaleRate = ScaleHelper.calcScaleRate(mCallerActivity, 480);
	// 成绩分析的数据实体类
	private AnalysisInfo result;
	// 标题栏右侧的分享按钮
	private ImageButton mImageButton2;
	/**
	 * Created once per factory and reused for every share click; onClick replaces its share info
	 * before each dialog is shown.
	 */
	private ThirdPartyShareManager mShareManager = new ThirdPartyShareManager(
			mCallerActivity);

	public AnalysisResultDataFactory(Activity activity, Collection data) {
		super(activity, data);
		// The course name comes from the launching intent's coursename extra and prefixes both the
		// header average line and the share text; if the extra is absent, string concatenation
		// puts the text null there.
		mCourseName = mCallerActivity.getIntent().getStringExtra("coursename");

	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		TitleActionBar titleActionBar = getTitleActionBar();
		// 隐藏科目名称
		titleActionBar.getTextView().setVisibility(View.GONE);
		// The second right button of the title bar is reused as the share trigger.
		mImageButton2 = titleActionBar.getRightBtn2();
		mImageButton2.setImageResource(R.drawable.information_detail);
		mImageButton2.setOnClickListener(this);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws Exception {
		List<AbstractListItemData> datalist = new ArrayList<AbstractListItemData>();
		// A null reader yields an empty list rather than an exception, so no rows are drawn.
		if (reader == null) {
			return datalist;
		}
		// The parsed object is kept in a field because both the header item and onClick read it
		// later.
		result = new AnalysisInfo();
		reader.readObject(result);

		// Without a result body there is no header at all; with a body but no groups, the list
		// holds only the header.
		if (result.result == null) {
			return datalist;
		}
		// head布局
		datalist.add(new AnalysisHearItemData());
		if (result.result.items == null) {
			return datalist;
		}

		for (AnalysisResultGroup item : result.result.items) {
			datalist.add(new AnalysisResultTitleItemData(mCallerActivity, item));
		}
		return datalist;
	}

	/**
	 * This no-argument variant returns null; the list is built only by the reader variant above.
	 */
	@Override
	public List<AbstractListItemData> readItems() {
		// 不使用父类方法
		return null;
	}

	/**
	 * Returning null means no paging information is offered for this list.
	 */
	@Override
	public PageInfo getPageInfo() {
		return null;
	}

	/**
	 * Header row showing the average, the rank and the student count; as an inner class it reads
	 * mCourseName, result and scaleRate of the enclosing factory.
	 */
	private final class AnalysisHearItemData extends AbstractListItemData {

		@Override
		public View getView(int index, ViewGroup parent) {
			// A fresh view is inflated on each call and then filled by updateView.
			View view = mCallerActivity.getLayoutInflater().inflate(
					R.layout.analysis_header_layout, null);
			updateView(view, index, parent);
			return view;
		}

		@Override
		public void updateView(View convertView, int picindex, ViewGroup parent) {
			TextView mScoreView = (TextView) convertView
					.findViewById(R.id.score);
			TextView mPositionView = (TextView) convertView
					.findViewById(R.id.position);
			TextView mNumberView = (TextView) convertView
					.findViewById(R.id.number);
			ImageView conner = (ImageView) convertView
					.findViewById(R.id.score_conner);
			mScoreView.setText(mCourseName + "平均分：" + result.result.avg);

			StringBuffer sb = new StringBuffer();
			// The city part is added only when a city name exists: city X with position 3 gives
			// X地区 followed by 第3名, and without a city only 第3名 remains.
			if (!AspireUtils.isEmpty(result.result.cityname)) {
				sb.append(STYLE_GRAY_PREFIX + result.result.cityname + "地区"
						+ STYLE_SUFFIX);
			}
			sb.append(STYLE_PINK_PREFIX + "第" + result.result.position + "名"
					+ STYLE_SUFFIX);
			mPositionView.setText(Html.fromHtml(sb.toString()));

			StringBuffer sb1 = new StringBuffer();
			sb1.append(STYLE_GRAY_PREFIX + "有成绩记录的" + STYLE_SUFFIX);
			sb1.append(STYLE_PINK_PREFIX + "总人数为" + result.result.studentCount
					+ "人" + STYLE_SUFFIX);
			mNumberView.setText(Html.fromHtml(sb1.toString()));

			// 根据等级选择对应的布局
			int src = 0;
			// Levels 1 and 2 select their own corner images; level 0 and any other value use the
			// same image.
			switch (result.result.level) {
			case 0:
				src = R.drawable.score_same_conner;
				break;
			case 1:
				src = R.drawable.score_good_conner;
				break;
			case 2:
				src = R.drawable.score_fine_conner;
				break;
			default:
				src = R.drawable.score_same_conner;
			}
			conner.setBackgroundResource(src);
			// Scaling is skipped when the rate is exactly 1.0, that is, when the screen already
			// matches the 480 base width.
			if (Float.compare(scaleRate, 1.0f) != 0) {
				ScaleHelper.scaleViewsExcludeId(convertView, scaleRate);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before a successful parse, or after a parse with no result body, do
		// nothing.
		if (result == null || result.result == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// The share text holds the average, then the city rank only if a city exists, then the
		// total students; for example, no city and 300 students give two lines ending in 300人.
		sb.append("您的小孩" + mCourseName + "平均分："
				+ result.result.avg + "\n");
		if (!AspireUtils.isEmpty(result.result.cityname)) {
			sb.append(result.result.cityname + "地区排第"
					+ result.result.position + "名\n");
		}
		sb.append("有成绩记录的总人数为" + result.result.studentCount+"人");
		ShareInfo info = new ShareInfo();
		info.imgid = R.drawable.noactivity_icon;
		info.title = "上学帮成绩跟踪";
		info.descriotion = sb.toString();
		info.url = NetRequestGlobal.HOMAGEPAGE_URL;
		mShareManager.setShareInfo(info);
		mShareManager.showShareDialog();
	}
}
