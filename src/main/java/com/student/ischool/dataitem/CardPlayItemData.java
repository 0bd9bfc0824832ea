/*
 * Base for a list row that shows a horizontal paged carousel with a dot indicator. getView first
 * asks the subclass to build mViewAdapter through initViewAdapter, then inflates the row and binds
 * it with updateView. updateView attaches the adapter and regenerates the dots only when the
 * view's tag differs from mTag, then jumps to mCurIndex and lights the matching dot.
 * onPageSelected records the new page in mCurIndex. When a scroll comes to rest on a carousel with
 * more than one page, refresh lets the subclass rebind the row so the dots follow the page.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CommonPagerAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.view.MyViewPager;

public abstract class CardPlayItemData extends AbstractListItemData implements ViewPager.OnPageChangeListener{
    protected Activity mCallerActivity;
    protected CommonPagerAdapter mViewAdapter;
    private String mTag;
    private int mCurIndex;

    public CardPlayItemData(Activity caller,String tag) {
        mCallerActivity = caller;
        // The page shown on each bind. The indicator lights dot mCurIndex, so page 0 lights the
        // first dot.
        mCurIndex = 0;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // initViewAdapter must run before updateView, which reads mViewAdapter.getCount(). Each
        // getView call builds a fresh adapter.
        initViewAdapter();

        View view = mCallerActivity.getLayoutInflater().inflate(R.layout.cradplay_item_layout, null);

        updateView(view, position, parent);

        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

        Object curtag = view.getTag();

        LinearLayout indicator = (LinearLayout)view.findViewById(R.id.indicator);
        MyViewPager viewPager = (MyViewPager)view.findViewById(R.id.viewpager);
        viewPager.setScanScroll(true);

        // Reference comparison against the tag stamped at the end of this block. A view already
        // bound under the same mTag object skips re-attaching the adapter and regenerating the
        // dots.
        if (mTag != curtag) {
            viewPager.setAdapter(mViewAdapter);
            viewPager.setOnPageChangeListener(this);
            indicator.removeAllViews();
            indicator.setVisibility(View.GONE);

            // With one page or none the indicator stays hidden, so the highlight loop below is
            // skipped.
            if (mViewAdapter.getCount() > 1) {
                indicator.setVisibility(View.VISIBLE);
                generateIndicator(indicator);
            } else {
                indicator.setVisibility(View.GONE);
            }

            view.setTag(mTag);

        }

        // Without smooth scrolling, so a rebind lands on the remembered page at once.
        viewPager.setCurrentItem(mCurIndex,false);

        if (indicator.getVisibility() == View.VISIBLE) {
            for (int i=0;i<indicator.getChildCount();i++) {
                View indicatorimg = indicator.getChildAt(i);

                if (i == mCurIndex) {
                    setSelectedIndicator(indicatorimg);
                } else {
                    setNormalIndicator(indicatorimg);
                }
            }
        }
    }

    public abstract void setSelectedIndicator(View view);
    public abstract void setNormalIndicator(View view);
    public abstract void generateIndicator(LinearLayout indicator);

    public abstract void initViewAdapter();

    public abstract void refresh();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {

        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            // A single-page carousel never needs its dots repainted. Otherwise the rebind
            // highlights the mCurIndex just stored by onPageSelected.
            if (mViewAdapter.getCount() > 1) {
                refresh();
            }
        } else  if (state == ViewPager.SCROLL_STATE_SETTLING) {

        }
    }

    /**
     * Tag compared in updateView to decide whether a recycled view needs its pager and dots
     * rebuilt.
     */
    public void setTag(String tag) {
        mTag = tag;
    }
}
