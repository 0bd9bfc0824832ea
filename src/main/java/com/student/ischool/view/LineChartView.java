/*
 * Draws a line chart over a grid. onDraw paints alternating blue and white horizontal bands with Y
 * labels, then X ticks with labels below the bands, then the stored points joined by lines in the
 * order they were added, each marked with a colored dot. YStep and XStep must be set to nonzero
 * values before drawing or measuring, since both divide by them with integer arithmetic. addPoint
 * converts values to pixels when it is called, so changing the steps or maxima later does not move
 * points already added.
 */
package com.student.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.framework.util.UItools;
import com.student.ischool.framework.util.AspireUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *         <h2>趋势图view</h2>
 */
public class LineChartView extends View {
	public String[] XLabel;
	public String[] YLabel;

	private int MaxYStep;
	private int MaxXStep;

	private int YStep;
	private int XStep;

	/**
	 * Pixel width of one X step and height of one Y row; initData replaces both with
	 * UItools.dip2px of 50 and 40.
	 */
	public int XScale = 55;
	public int YScale = 40;

	private Paint mWhitePaint;
	private Paint mBluePaint;

	private Paint mYLabelPaint;
	private Paint mXLabelPaint;
	private Paint mCirclePaint;
	private Paint mLinePaint;

	private List<float[]> mPoints;
	private List<Integer> mPointColors;

	/**
	 * Extra height reserved below the bands for the X labels when the view sizes itself.
	 */
	private int mLabelHeight = 30;
	private float mXTextSize = 18;
	private float mYTextSize = 18;

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public LineChartView(Context context) {
		super(context);
		initData();
	}

	private void initData() {
		XScale = UItools.dip2px(getContext(), 50);
		YScale = UItools.dip2px(getContext(), 40);
		mWhitePaint = new Paint();
		mWhitePaint.setStyle(Paint.Style.FILL);
		mWhitePaint.setAntiAlias(true);
		mWhitePaint.setColor(Color.WHITE);

		mBluePaint = new Paint();
		mBluePaint.setStyle(Paint.Style.FILL);
		mBluePaint.setAntiAlias(true);
		mBluePaint.setColor(0xeebfdbf0);

		mYLabelPaint = new Paint();
		mYLabelPaint.setStyle(Paint.Style.STROKE);
		mYLabelPaint.setAntiAlias(true);
		mYLabelPaint.setColor(getResources().getColor(R.color.blue));
		mYLabelPaint.setTextSize(mYTextSize);

		mXLabelPaint = new Paint();
		mXLabelPaint.setStyle(Paint.Style.STROKE);
		mXLabelPaint.setAntiAlias(true);
		mXLabelPaint.setColor(Color.GRAY);
		mXLabelPaint.setTextSize(mXTextSize);

		mCirclePaint = new Paint();
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setAntiAlias(true);

		mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.blue));
		mLinePaint.setStrokeWidth(2f);
		mLinePaint.setAntiAlias(true);

		mPoints = new ArrayList<float[]>();
		mPointColors = new ArrayList<Integer>();
	}

	public void setXStep(int step) {
		XStep = step;
	}

	public void setYStep(int step) {
		YStep = step;
	}

	public void setXMaxStep(int maxstep) {
		MaxXStep = maxstep;
	}

	public void setYMaxStep(int maxstep) {
		MaxYStep = maxstep;
	}

	/**
	 * A null array leaves the previous labels in place.
	 */
	public void SetInfo(String[] xLabel, String[] yLabel) {
		if (xLabel != null) {
			XLabel = xLabel;
		}
		if (yLabel != null) {
			YLabel = yLabel;
		}
	}

	public void clearPoint() {
		mPoints.clear();
		mPointColors.clear();
	}

	public void addPoint(float x, float y, int pointcolor) {
		float[] point = new float[2];
		// x becomes x / XStep columns of XScale pixels; y is flipped so larger values sit higher,
		// shifted down one row. For example, with MaxYStep 100, YStep 20 and YScale 40, y = 60
		// gives ((100 - 60) / 20 + 1) * 40 = 120.
		point[0] = x * 1.0f / XStep * XScale;
		point[1] = ((MaxYStep - y) / YStep + 1.0f) * 1.0f * YScale;
		mPoints.add(point);
		mPointColors.add(pointcolor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 以XScale，YScale 作为基准
		// 先画y轴上的，再画横轴

		// 画纵轴
		int count = MaxYStep / YStep + 1;
		Paint p = null;
		float starty = 0, startX = 0;
		// There are MaxYStep / YStep + 1 bands, each YScale high, e.g. 100 / 20 + 1 = 6. Rows with
		// even i use the blue paint, so the top band is blue.
		for (int i = 0; i < count; i++) {
			p = ((i + 1) % 2 == 0) ? mWhitePaint : mBluePaint;
			String label = null;
			try {
				// Row i takes YLabel[count - i - 2], drawn at its bottom edge, so YLabel[k] sits
				// at the height where addPoint puts the value (k + 1) * YStep. The last row's
				// index is -1, which throws and leaves that row without a label.
				label = YLabel[count - i - 2];
			} catch (Exception e) {
				// labels may be missing or shorter than the row count
			}
			canvas.drawRect(startX, starty + i * YScale, startX + getWidth(),
					starty + (i + 1) * YScale, p);
			if (!AspireUtils.isEmpty(label))
				canvas.drawText(label, startX, (i + 1) * YScale + starty,
						mYLabelPaint);
		}

		// 画横轴
		starty = count * YScale;
		startX = 0;
		// Ticks start at column 1 and rise 5 px from the bottom of the bands. XLabel[i - 1] is
		// drawn starting at tick i, with its top 5 px below the bands.
		count = MaxXStep / XStep;
		for (int i = 1; i <= count; i++) {
			canvas.drawLine(startX + i * XScale, starty,
					startX + i * XScale, starty - 5, mBluePaint);

			String label = null;
			try {
				label = XLabel[i-1];
			} catch (Exception e) {
				// labels may be missing or shorter than the column count
			}

			if (!AspireUtils.isEmpty(label))
				canvas.drawText(label,
						i * XScale + startX,
						starty + 5
								- mXLabelPaint.getFontMetrics().ascent,
						mXLabelPaint);
		}

		// 开始画点
		for (int i = 0; i < mPoints.size(); i++) {
			float[] point = mPoints.get(i);
			int pointcolor = mPointColors.get(i);

			// Each point except the last is joined to the next, so the line follows the order of
			// insertion rather than x order.
			if (i < mPoints.size() - 1) {
				float[] nextponit = mPoints.get(i + 1);
				canvas.drawLine(point[0], point[1], nextponit[0],
						nextponit[1], mLinePaint);
			}

			mCirclePaint.setColor(pointcolor);
			// Each point gets a filled dot of radius 4 px in its own color, drawn over the line.
			canvas.drawCircle(point[0], point[1], 4, mCirclePaint);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measurewidth = measure(widthMeasureSpec, true);
		int measureheight = measure(heightMeasureSpec, false);
		setMeasuredDimension(measurewidth, measureheight);
	}

	private int measure(int measureSpec, boolean isWidth) {
		int result;
		int padding;

		if (isWidth)
			padding = getPaddingLeft() + getPaddingRight();
		else
			padding = getPaddingTop() + getPaddingBottom();

		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		// An exact spec is used as given. Otherwise the size is computed from the grid, ignoring
		// any at-most limit: height is rows * YScale + mLabelHeight, width is MaxXStep / XStep
		// columns of XScale, plus padding. For example, 6 rows of 40 px give 270 px before
		// padding.
		if (mode == MeasureSpec.EXACTLY) {
			// Use what we're given
			result = size;
		} else {
			if (!isWidth) {
				int count = MaxYStep / YStep + 1;
				result = count * YScale + mLabelHeight;
			} else {
				int count = MaxXStep / XStep;
				result = count * XScale;
			}
			result += padding;
		}

		return result;
	}

}
