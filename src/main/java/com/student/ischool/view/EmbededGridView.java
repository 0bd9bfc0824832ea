/*
 * GridView that measures itself tall enough to show every row, for use inside a scrolling parent.
 * On the first measure after the data changes, it takes the item count and column count, works out
 * each column's width, and measures every item through the adapter. The tallest item in each row
 * sets that row's height. Paddings, row spacing and row heights are added into mMeasuredHeight,
 * which is cached until setAdapter or the data set observer resets it to 0. The column count is
 * found by reflection, with the value passed to setNumColumns as a fallback.
 */
package com.student.ischool.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.student.ischool.framework.util.ReflectHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 在ScrollView中嵌套时能完全显示所有行的GridView
 */
public class EmbededGridView extends GridView {

    /**
     * Spacings are copied here by the setters because the height calculation reads them; values
     * set only from XML attributes never reach these fields.
     */
    int mHorizontalSpacing;
    int mVerticalSpacing;
    /**
     * 0 means "not computed yet" and triggers a full measure of every item in onMeasure.
     */
    int mMeasuredHeight = 0;
    int mUnitWidth = 0;
    /**
     * One view per item view type, passed back to the adapter as convertView so measuring does not
     * inflate a view for every position.
     */
    Map<Integer, View> mRecycledTypeView;
    int mNumColumns= 0;

    public EmbededGridView(Context context) {
        super(context);
    }

    public EmbededGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbededGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so getMeasuredWidth below holds the grid's real width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (mMeasuredHeight == 0) {
            int count = getCount();
            int numcolumn = getColumnCount();
            // Rounds up: 7 items in 3 columns gives 7/3 = 2 plus 1 for the remainder, so 3 rows.
            int rownumber = count / numcolumn;
            if (count % numcolumn != 0) {
                rownumber++;
            }
            // Example: width 330, no padding, 3 columns, spacing 15: (330 - 0 - 0 - 2*15) / 3 =
            // 100 pixels per column.
            mUnitWidth = getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight() - (numcolumn - 1) * mHorizontalSpacing;
            mUnitWidth = mUnitWidth / numcolumn;
            mMeasuredHeight += getListPaddingTop() + getListPaddingBottom();
            //加上行间距
            mMeasuredHeight += (rownumber - 1) * mVerticalSpacing;
            for (int i = 0; i < rownumber; ++i) {
                mMeasuredHeight += getRowMeasuredHeight(i);
            }
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The parent's height is kept when it is larger; under an UNSPECIFIED spec it is usually
        // 0, so the computed height wins.
        setMeasuredDimension(width, Math.max(height, mMeasuredHeight));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        Adapter oldadapter = getAdapter();

        // Setting the same adapter again leaves the cache and observer alone.
        if (oldadapter != adapter) {
            mMeasuredHeight = 0;
            //adapter发生改变的时候取消事件监听
            if (oldadapter != null) {
                if (mDataSetObserver != null) {
                    oldadapter.unregisterDataSetObserver(mDataSetObserver);
                }
            }
            if (adapter != null) {
                if (mRecycledTypeView != null) {
                    // Views made by the previous adapter must not be handed to the new one as
                    // convertView.
                    mRecycledTypeView.clear();
                }
                if (mDataSetObserver == null) {
                    mDataSetObserver = new MymDataSetObserver();
                }
                adapter.registerDataSetObserver(mDataSetObserver);
            }
        }

        super.setAdapter(adapter);
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        mHorizontalSpacing = horizontalSpacing;
    }

    /**
     * 得到view的高度
     */
    private int getChildMeasuredHeight(int position) {
        int height = 0;
        Adapter adapter = getAdapter();
        // Positions outside the adapter's range count as height 0.
        if (adapter == null || position < 0 || position > (adapter.getCount() - 1)) {
            return height;
        }

        //adapter部分情况没有实现合理的convertview
        if (mRecycledTypeView == null) {
            mRecycledTypeView = new HashMap<Integer, View>();
        }
        int type = adapter.getItemViewType(position);
        View recyle = mRecycledTypeView.get(type);
        // The grid is passed as a null parent, so the adapter cannot inflate against it.
        View v = adapter.getView(position, recyle, null);
        if (v == null) {
            return 0;
        }

        // A negative type, such as the adapter's "ignore" type of -1, is never cached, so such
        // items get a fresh view each time.
        if (type > -1) {
            if (v != recyle) {
                mRecycledTypeView.put(type, v);
            }
        }

        LayoutParams layoutParams = ((LayoutParams) v.getLayoutParams());
        if (layoutParams == null) {
            // Items without layout params are measured at the column width with wrap-content
            // height.
            layoutParams = new LayoutParams(mUnitWidth, LayoutParams.WRAP_CONTENT, 0);
            v.setLayoutParams(layoutParams);
        }

        // Height is measured UNSPECIFIED to get each item's natural height. Width is given as the
        // column unit width, so MATCH_PARENT items are measured at the column width.
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, layoutParams.height);
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mUnitWidth, MeasureSpec.EXACTLY), 0, layoutParams.width);

        v.measure(widthSpec, heightSpec);

        height = v.getMeasuredHeight();

        return height;
    }

    @Override
    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * 得到列数
     */
    protected int getColumnCount() {
        // Tries GridView.getNumColumns, then GridView's private mNumColumns field, then the value
        // last passed to setNumColumns; any result below 1 becomes 1.
        int columnCount = 1;
        boolean methodsupported = ReflectHelper.methodSupported("android.widget.GridView", "getNumColumns", null);

        if (methodsupported) {
            Object num = ReflectHelper.callMethod(this, "getNumColumns", null, null);
            if (num != null) {
                Integer value = (Integer) num;
                columnCount = value >= 1 ? value : columnCount;
                return columnCount;
            }
        }

        Object object = ReflectHelper.getDeclaredFieldValue(this, "android.widget.GridView", "mNumColumns");
        if (object == null) {
            columnCount = mNumColumns >= 1 ? mNumColumns : columnCount;
            return columnCount;
        }

        Integer value = (Integer) object;
        columnCount = value >= 1 ? value : columnCount;

        return columnCount;
    }

    /**
     * 第row 行 view的高度
     */
    private int getRowMeasuredHeight(int row) {
        int height = 0;

        // Row r covers adapter positions r*columns up to r*columns+columns-1; with 7 items and 3
        // columns, row 2 holds only position 6, and the loop stops there.
        int columns = getColumnCount();
        ListAdapter listadapter = getAdapter();
        if (listadapter == null || row < 0) {
            return height;
        }
        for (int i = 0; i < columns; ++i) {
            int col = row * columns + i;
            if (col >= listadapter.getCount()) {
                break;
            }

            int h = getChildMeasuredHeight(col);
            if (h > height) {
                height = h;
            }
        }
        return height;
    }

    DataSetObserver mDataSetObserver;

    class MymDataSetObserver extends DataSetObserver {

        /**
         * Only drops the cache; the height is rebuilt on the next measure pass.
         */
        @Override
        public void onChanged() {
            mMeasuredHeight = 0;
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            mMeasuredHeight = 0;
            super.onInvalidated();
        }
    }

}
