/*
 * A grid view that draws divider lines between its rows and columns over the drawn items, with a
 * settable colour, stroke width and insets.
 */
package com.student.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LineGridView extends EmbededGridView {

	private float mDividerWidth;

	private int mDividerLineColor;
	
	private boolean mIfShowDividerLine = true;
	
	private float[] paddings={0,0,0,0};
	
	public LineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineGridView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mIfShowDividerLine){
			int columnCount = this.getColumnCount();
			// Rows are items divided by columns, rounded up: 7 items in 3 columns give 3 rows and
			// two horizontal lines.
			int rowCount = getCount() % columnCount == 0 ? getCount() / columnCount : (getCount() / columnCount + 1);
			Paint paint = new Paint();
			paint.setStrokeWidth(mDividerWidth);
			paint.setColor(mDividerLineColor);
			
			float rowHeight = (getHeight()-getListPaddingTop()-getListPaddingBottom())/ (rowCount * 1.0f);
			float colWidth = getWidth() / (columnCount * 1.0f);
			// Starting lines at index 1 draws only inner boundaries; horizontal lines are inset by
			// the T/R/L paddings.
			for (int i = 0; i < rowCount; i++) {
				if (i > 0) {
					canvas.drawLine( paddings[3], paddings[0]+(i * rowHeight), getWidth()-paddings[1], paddings[0]+(i * rowHeight), paint);
				}
			}
			for (int i = 0; i < columnCount; i++) {
				if (i > 0) {
					canvas.drawLine(i * colWidth, paddings[0], i * colWidth, getHeight()-paddings[2], paint);
				}
			}
		}
	}

	public void setDividerLineColor(int dividerLineColor) {
		this.mDividerLineColor = dividerLineColor;
	}

	public void setDividerWidth(int dividerWidth) {
		this.mDividerWidth = dividerWidth;
	}
	
	/**
	 * @param paddings T R B L
	 */
	public void setLinePaddings(float[] paddings){
		// Null or non-four-length arrays are ignored; the array is kept by reference, so later
		// edits affect the next draw.
		if(paddings!=null&&paddings.length==4){
			this.paddings=paddings;
		}
	}
	
	public void setIfShowDividerLine(boolean ifShowDividerLine) {
		this.mIfShowDividerLine = ifShowDividerLine;
	}
}
