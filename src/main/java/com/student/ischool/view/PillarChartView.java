/*
 * Draws a bar chart: horizontal grid lines with Y labels on the left, then one bar per added
 * pillar with its X label beneath. Each pillar's value is stored as a pixel offset from the top
 * grid line, computed in addPillar from the current MaxYStep, YStep and YScale, so setYMaxStep and
 * setYStep must be called first. When the height is exact, measure recomputes YScale and rescales
 * the stored offsets; when the width is exact, it recomputes the bar width. clearAllPillar empties
 * the pillars and the Y labels alike.
 */
package com.student.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.util.AspireUtils;

import java.util.ArrayList;
import java.util.List;

public class PillarChartView extends View {
	private int YStep = 1;
	private int MaxYStep = 5;
	public int XScale = 45;
	public int YScale = 40;
	public int mPillarWidth = 23;
	private float mXTextSize = 10f;
	private float mYTextSize = 14f;
	private int mLabelHeight = 30;
	private float mPillarPadding = 15;
	private int mPointRadius = 2;

	private Paint mPointPaint;
	private Paint mYLabelPaint;
	private Paint mXLabelPaint;
	private Paint mPillarPaint;
	private Paint mEmptyPillarPaint;

	public List<String> XLabels;
	public List<String> YLabels;

	public List<Float> mPillarValues;
	public List<Float> mDrawPillarValues; 

	private List<Integer> mPillarColors;

	public PillarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}
	
	public PillarChartView(Context context) {
		super(context);
		initData();
	}

	/**
	 * Sizes are converted from dip to pixels once here; mLabelHeight, mPointRadius and the
	 * starting mPillarWidth stay in raw pixels.
	 */
	private void initData() {
		XScale = UItools.dip2px(getContext(), 50);
		YScale = UItools.dip2px(getContext(), YScale);
		mPillarPadding = UItools.dip2px(getContext(), mPillarPadding);
		mXTextSize = UItools.dip2px(getContext(), mXTextSize);
		mYTextSize = UItools.dip2px(getContext(), mYTextSize);

		mYLabelPaint = new Paint();
		mYLabelPaint.setStyle(Paint.Style.FILL);
		mYLabelPaint.setAntiAlias(true);
		mYLabelPaint.setColor(getResources().getColor(R.color.secondlevel_text_color));
		mYLabelPaint.setTextSize(mYTextSize);

		mXLabelPaint = new Paint();
		mXLabelPaint.setStyle(Paint.Style.FILL);
		mXLabelPaint.setAntiAlias(true);
		mXLabelPaint.setColor(getResources().getColor(R.color.hint_text_color));
		mXLabelPaint.setTextSize(mXTextSize);

		mPillarPaint = new Paint();
		mPillarPaint.setStyle(Paint.Style.FILL);
		mPillarPaint.setAntiAlias(true);

		mEmptyPillarPaint = new Paint();
		mEmptyPillarPaint.setStyle(Paint.Style.STROKE);
		mEmptyPillarPaint.setAntiAlias(true);

		mPointPaint = new Paint();
		mPointPaint.setStyle(Paint.Style.FILL);
		mPointPaint.setAntiAlias(true);
		mPointPaint.setColor(0xffCFCECE);

		mPillarValues = new ArrayList<Float>();
		mDrawPillarValues = new ArrayList<Float>();
		
		XLabels = new ArrayList<String>();
		YLabels = new ArrayList<String>();

		mPillarColors = new ArrayList<Integer>();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One grid line per step plus the baseline: MaxYStep 5 with YStep 1 gives 6 lines, spaced
		// YScale apart.
		int ycount = MaxYStep / YStep + 1;
		float startX = 0f;
		float startY = 0f;

		// This first pass finds the widest Y label, so every grid dot and line starts just to its
		// right.
		float maxLabelWidth = 0;
		for (int i = 0; i < ycount; i++) {
			String label = null;
			try {
				// Lines are drawn top-down while labels are read from the end, so the first label
				// added lands on the bottom line; a missing index throws and is drawn as no label.
				label = YLabels.get(ycount - i - 1);
			} catch (Exception e) {
				label = null;
			}
			if (!AspireUtils.isEmpty(label)) {
				float labelwidth = mYLabelPaint.measureText(label);
				if (labelwidth > maxLabelWidth)
					maxLabelWidth = labelwidth;
			}
		}

		for (int i = 0; i < ycount; i++) {
			String label = null;
			try {
				label = YLabels.get(ycount - i - 1);
			} catch (Exception e) {
				label = null;
			}

			if (!AspireUtils.isEmpty(label))
				canvas.drawText(label, startX, startY - mYLabelPaint.getFontMetrics().ascent, mYLabelPaint);

			// Each line sits half the text size below the label's top, level with the middle of
			// the text.
			canvas.drawCircle(maxLabelWidth, startY + mYTextSize / 2, mPointRadius, mPointPaint);
			canvas.drawLine(maxLabelWidth, startY + mYTextSize / 2, maxLabelWidth + getWidth(), startY + mYTextSize / 2, mPointPaint);

			startY += YScale;
		}

		// Bars span from the top grid line to the bottom one; the first bar starts one text size
		// plus one padding from the left edge.
		startY = mYTextSize / 2;
		float pillarX = mYTextSize + mPillarPadding;
		int xcount = XLabels.size();

		for (int i = 0; i < xcount; i++) {
			float value = mPillarValues.get(i);
			// Stored offsets of MaxYStep or less draw a full-height bar, which covers the marker
			// addPillar stores for a full value; a zero value draws an outlined empty bar.
			if (value > 0) {
				mPillarPaint.setColor(mPillarColors.get(i));
				if (value - MaxYStep <= 0)
					value = 0;
				canvas.drawRect(pillarX, startY + value, pillarX + mPillarWidth, startY + (ycount - 1) * YScale, mPillarPaint);
			} else {
				canvas.drawRect(pillarX, startY, pillarX + mPillarWidth, startY + (ycount - 1) * YScale, mEmptyPillarPaint);
			}

			String label = null;
			try {
				label = XLabels.get(i);
			} catch (Exception e) {
				label = null;
			}

			if (!AspireUtils.isEmpty(label)) {
				// The X label is placed 5 px below the bottom grid line.
				canvas.drawText(label, pillarX, (ycount - 1) * YScale + startY + 5 - mXLabelPaint.getFontMetrics().ascent, mXLabelPaint);
			}

			pillarX += mPillarWidth + mPillarPadding;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measurewidth = measure(widthMeasureSpec, true);
		int measureheight = measure(heightMeasureSpec, false);
		setMeasuredDimension(measurewidth, measureheight);
	}

	private int measure(int measureSpec, boolean isWidth) {
		int result = 0;
		int padding = 0;

		if (isWidth)
			padding = getPaddingLeft() + getPaddingRight();
		else
			padding = getPaddingTop() + getPaddingBottom();

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// With an exact height, YScale becomes (height - mLabelHeight) / steps, so 430 with 5
		// steps gives 80; padding is neither added nor subtracted. Offsets above MaxYStep are
		// scaled by new over old YScale (160 at 100 becomes 128 at 80), so bars keep their
		// fraction, while full-bar markers stay as they are.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;		
			if (!isWidth) {
				int count = MaxYStep / YStep;
				int oldScale = YScale;
				YScale = (int) ((result - mLabelHeight) / count);
				for (int i = 0; i < mPillarValues.size(); i++) {
					float v = mPillarValues.get(i);
					if (v - MaxYStep > 0 && oldScale != 0)
						mPillarValues.set(i, v * YScale / oldScale);
				}
			} else {
				// An exact width is split into equal bars once the left text size and count+1
				// paddings are taken out.
				int count = XLabels.size();
				mPillarWidth = (int) ((result - mYTextSize - (count + 1) * mPillarPadding) / count);
			}
		} else {
			// Otherwise the size is built from the current scales and pillar count, plus padding;
			// AT_MOST is handled the same way, so its size limit is not applied.
			if (!isWidth) {
				int count = MaxYStep / YStep;
				result = (int) (YScale * count + mLabelHeight + mYTextSize);
			} else {
				int count = XLabels.size();
				result = (int) (mYTextSize + (mPillarWidth * count) + (count + 1) * mPillarPadding);
			}

			result += padding;
		}

		return result;
	}

	public void setYMaxStep(int maxstep) {
		MaxYStep = maxstep;
	}

	public void setYStep(int step) {
		YStep = step;
	}

	public void addYLabel(String label) {
		YLabels.add(label);
	}

	/**
	 * Stores the bar top's offset below the top line: MaxYStep 5, YStep 1, YScale 80 and value 3
	 * give (5-3)/1*80 = 160 px, a bar over the lower three steps. A value equal to MaxYStep stores
	 * MaxYStep itself as a full-bar marker, and zero stores 0 for an empty outline.
	 */
	public void addPillar(float value, String label, int color) {
		if (value != 0) {
			if(value - MaxYStep == 0)
				mPillarValues.add(MaxYStep * 1.0f);
			else
				mPillarValues.add((MaxYStep - value) / (YStep * 1.0f) * YScale);
		}
		else
			mPillarValues.add(0f);

		XLabels.add(label);
		mPillarColors.add(color);
		mDrawPillarValues.add(MaxYStep * 1.0f);
	}
	
	/**
	 * The Y labels are cleared too, so they must be added again along with any new pillars.
	 */
	public void clearAllPillar() {
		if(mPillarValues != null) 
			mPillarValues.clear();	
		if(mDrawPillarValues != null) 
			mDrawPillarValues.clear();
		if(XLabels != null) 
			XLabels.clear();
		if(mPillarColors != null) 
			mPillarColors.clear();
		if(YLabels != null) 
			YLabels.clear();
	}

}
