/*
 * Carousel row of FollowLive notices. Each entry becomes one CardNotifyItemData page in a
 * CommonPagerAdapter and gets one indicator dot. The current dot is marked only through its
 * focusable flag. refresh asks the owning ListBrowserFragment to rebind this item after the pager
 * settles on a page.
 */
package com.student.ischool.dataitem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CommonPagerAdapter;
import com.student.ischool.framework.fragment.ListBrowserFragment;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.model.FollowLive;

import java.util.ArrayList;
import java.util.List;

public class CardPlayNotifyItemData extends CardPlayItemData {

    private ListBrowserFragment listfragment;
    protected FollowLive[] fllowinfos;
    public CardPlayNotifyItemData(ListBrowserFragment f, FollowLive[] fls, String tag) {
        super(f.getActivity(), tag);
        listfragment = f;

        fllowinfos = fls;
    }

    @Override
    public void setSelectedIndicator(View view) {
        view.setFocusable(true);
    }

    @Override
    public void setNormalIndicator(View view) {
        view.setFocusable(false);
    }

    @Override
    public void generateIndicator(LinearLayout indicator) {
        // Adds one dot per page.
        for (int i = 0; i < fllowinfos.length; i++) {
        // Every dot gets the same drawable. This class distinguishes the current dot only by the
        // focusable flag set in setSelectedIndicator and setNormalIndicator.
        ImageView indicatorImg = new ImageView(mCallerActivity);
        indicatorImg.setImageResource(R.drawable.indicator_selected);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        indicator.addView(indicatorImg,layoutParams);
        }
    }

    @Override
    public void refresh() {
        listfragment.notifyDataChanged(CardPlayNotifyItemData.this);
    }

    @Override
    public void initViewAdapter() {
        List<AbstractListItemData> items = new ArrayList<>();

        // Pages follow the order of fllowinfos. An empty array yields an adapter with no pages,
        // which the base class shows with a hidden indicator.
        for (FollowLive l : fllowinfos) {
            items.add(new CardNotifyItemData(mCallerActivity,l));
        }


        mViewAdapter = new CommonPagerAdapter(items);
    }
}
