/*
 * Builds a paged card row from an array of InviteInfo. initViewAdapter wraps each invite in a
 * CardInviteItemData and appends a CardMoreItemData once there are five or more invites;
 * generateIndicator adds one indicator image for each resulting page. refresh asks the owning
 * ListBrowserFragment to redraw this item. invites must be non-null, since its length is read
 * directly.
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
import com.student.ischool.model.InviteInfo;

import java.util.ArrayList;
import java.util.List;

public class CardPlayInviteItemData extends CardPlayItemData {

    protected InviteInfo[] invites;
    private ListBrowserFragment listfragment;

    public CardPlayInviteItemData(ListBrowserFragment plistfragment, InviteInfo[] invs, String bgurl){
        super(plistfragment.getActivity(), bgurl);
        listfragment = plistfragment;
        invites = invs;
    }

    @Override
    public void setSelectedIndicator(View child){
        // The selected page is marked by making its indicator focusable, not by swapping the
        // image; every indicator starts with the same drawable.
        child.setFocusable(true);
    }

    @Override
    public void setNormalIndicator(View child){
        child.setFocusable(false);
    }

    @Override
    public void generateIndicator(LinearLayout indiator){

        // One indicator image is added per page, including the trailing more page.
        int pages = invites.length + (invites.length >= 5 ? 1 : 0);
        for (int i = 0; i < pages; i++) {
            ImageView selectedimg = new ImageView(mCallerActivity);
            selectedimg.setImageResource(R.drawable.indicator_selected);
            indiator.addView(selectedimg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void refresh() {
        listfragment.notifyDataChanged(this);
    }

    @Override
    public void initViewAdapter(){

        List<AbstractListItemData> invitelst = new ArrayList<AbstractListItemData>();

        for (InviteInfo invite : invites) {
            CardInviteItemData inviteitem = new CardInviteItemData(mCallerActivity, invite);
            invitelst.add(inviteitem);
        }

        // This threshold must match the one in generateIndicator so that pages and indicators stay
        // equal in number. For example, 5 invites give 6 pages and 6 indicators, while 4 give 4 of
        // each.
        if (invites.length >= 5) {
            CardMoreItemData more = new CardMoreItemData(mCallerActivity);
            invitelst.add(more);
        }

        // The adapter is stored in the inherited mViewAdapter field and replaces any earlier one.
        mViewAdapter = new CommonPagerAdapter(invitelst);
    }

}
