/*
 * Replaces the title text with a tappable center bar that drops down a half-screen-wide menu of
 * PopupMenu entries. setup fills the center label from the selected entry, marks the bar closed
 * with a Boolean tag and builds the popup once. Tapping the bar shows the popup centered under it.
 * Tapping a row records its index, relabels the bar, dismisses the popup and then runs that
 * entry's own listener. The bar's tag and arrow image track whether the menu is open and are
 * flipped both on bar taps and on every dismissal.
 */
package com.student.ischool.titlebar.decorate;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.PopupMenu;
import com.student.ischool.dataitem.PopMenuItemData;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.view.BookOrdersContentView;

import java.util.ArrayList;
import java.util.List;
import com.student.ischool.framework.view.ITitleBarDecorate;

public class PopupMenuTitleBarDecorate implements ITitleBarDecorate, View.OnClickListener
{
    private TextView mCenterView;
    private View mCenterBar;
    BookOrdersContentView contentview;
    private BaseAdapter mMenuAdapter;
    private PopupWindow mMenuPopupWindow;
    private ImageView mCenterLogoView;
    /**
     * Defaults to 0; setSelectedMenuIndex only sets the initial label if called before setup, and
     * rows read it each time they are rebound.
     */
    private int mSelectedMenuIndex;
    private List<PopupMenu> mMenuDatas; //菜单内容
    
    
    public PopupMenuTitleBarDecorate(List<PopupMenu> menus)
    {
        this.mMenuDatas = menus;
    }
    
    @Override
    public void setup(Activity calleractivity)
    {
        BaseFrameActivity rootactivity = (BaseFrameActivity)AspireUtils.getRootActivity(calleractivity);
        TitleActionBar titlebar = (TitleActionBar)rootactivity.getTitleBar();
        // There is no null check here, so setup needs a root activity whose title bar exists.
        titlebar.getTextView().setVisibility(View.GONE);
        mCenterView = titlebar.getCenterTextView();
        mCenterView.setVisibility(View.VISIBLE);
        // Throws IndexOutOfBoundsException if the menu list is empty or the selected index is out
        // of range.
        mCenterView.setText(mMenuDatas.get(mSelectedMenuIndex).menuname);
        mCenterBar = titlebar.getCenterBar();
        // A false tag means closed; onClick and upDateImage both read and invert it.
        mCenterBar.setTag(Boolean.valueOf(false));
        mCenterLogoView = titlebar.getCenterLogo();
        mCenterLogoView.setVisibility(View.VISIBLE);
        mCenterLogoView.setBackgroundResource(R.drawable.white_down);
        mCenterBar.setOnClickListener(this);
        initCommentTypePopupWindow(calleractivity);
    }
    
    private void initCommentTypePopupWindow(final Activity calleractivity)
    {
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        calleractivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        contentview = (BookOrdersContentView)AspireUtils.getRootActivity(calleractivity)
                .getLayoutInflater().inflate(R.layout.popup_layout, null);
        // 弹出内容的宽度为屏幕宽度的一半
        contentview.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listview = (ListView)contentview.findViewById(R.id.menulistView);
        listview.setDivider(null);
        listview.setDividerHeight(0);
        listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 创建一个PopuWidow对象
        mMenuPopupWindow = new PopupWindow(contentview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuPopupWindow.setOutsideTouchable(true);
        mMenuPopupWindow.setFocusable(true);
        
        // 需要设置一下此参数，点击外边可消失
        mMenuPopupWindow.setFocusable(true);
        contentview.setPopWindow(mMenuPopupWindow);
        // Any touch on the content dismisses an open popup; returning false leaves the event
        // unconsumed.
        contentview.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
                    mMenuPopupWindow.dismiss();
                }
                return false;
            }
        });

        // Each dismissal, whether from a row tap, an outside touch or the touch listener above,
        // runs upDateImage to flip the arrow and the tag.
        mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                upDateImage();
            }
        });
        
        // Each PopupMenu is wrapped in a CommonMenuItemData and handed to MMListAdapter in list
        // order, which is what lets a row position serve as mSelectedMenuIndex.
        List<AbstractListItemData> menudatas = new ArrayList<AbstractListItemData>();
        for(PopupMenu menu :mMenuDatas)
        {
            menudatas.add(new CommonMenuItemData(calleractivity,menu));
        }
        mMenuAdapter = new MMListAdapter(menudatas);
        listview.setAdapter(mMenuAdapter);
    }
    
    private void upDateImage() {
        // Example: while the menu is open the tag is true, so a dismissal sets the down arrow and
        // stores false.
        boolean isopen = (Boolean) mCenterBar.getTag();
        if (isopen) {
            mCenterLogoView.setBackgroundResource(R.drawable.white_down);
        }else
        {
            mCenterLogoView.setBackgroundResource(R.drawable.white_up);
        }
        mCenterBar.setTag(Boolean.valueOf(!isopen));
    }
    
    @Override
    public void onClick(View v) {
        if (v == mCenterBar) {
            boolean isopen = (Boolean) v.getTag();//是否展开了
            // When the tag says open, this branch only resets the arrow and does not call dismiss;
            // the tag is inverted afterwards in both branches.
            if (isopen) {
                mCenterLogoView.setBackgroundResource(R.drawable.white_down);
            }else
            {
                mCenterLogoView.setBackgroundResource(R.drawable.white_up);
                showCommentTypePopupWindow(v);
            }
            v.setTag(Boolean.valueOf(!isopen));
        }
        
    }
    
    private void showCommentTypePopupWindow(View dropview)
    {
        // 显示窗口
        int dropviewwidth = dropview.getWidth();
        ViewGroup.LayoutParams lp = contentview.getLayoutParams();
        int windowwidth = lp.width;
        mMenuPopupWindow.setWidth(windowwidth);
        //popwindow默认是居左，所以要先算出偏移的量，让popwindow居中
        int centeroffset = (windowwidth - dropviewwidth) >> 1;
        mMenuPopupWindow.showAsDropDown(dropview,-centeroffset,0); // 设置layout在PopupWindow中显示的位置
        mMenuPopupWindow.update();
        // Rebinding the rows makes the highlight follow the latest mSelectedMenuIndex each time
        // the menu opens.
        mMenuAdapter.notifyDataSetChanged();
    }
    
    public void setCenterText(String centertext)
    {
        mCenterView.setText(centertext);
    }
    
    public void setSelectedMenuIndex(int index)
    {
        this.mSelectedMenuIndex = index;
    }
    
    /**
     * An inner class, so it can read and write the decorator's selected index, center label and
     * popup.
     */
    class CommonMenuItemData extends PopMenuItemData implements View.OnClickListener
    {
        private PopupMenu mPopupMenu;

        public CommonMenuItemData(Activity context)
        {
            super(context);
        }
        
        public CommonMenuItemData(Activity context,PopupMenu menu)
        {
            this(context);
            this.mPopupMenu = menu;
        }

        @Override
        public void updateView(View itemView, int position, ViewGroup parent) {
            super.updateView(itemView, position, parent);
            mMenuTextView.setText(mPopupMenu.menuname);
            // The selected row gets a fixed background and the blue color resource for its text;
            // other rows are transparent with white text, so a rebind is needed after the index
            // changes.
            if (position == mSelectedMenuIndex) {
                mMenuTextView.setBackgroundColor(-300407233);
                mMenuTextView.setTextColor(mCallerActivity.getResources().getColor(R.color.blue));
            }else
            {
                mMenuTextView.setBackgroundColor(Color.TRANSPARENT);
                mMenuTextView.setTextColor(Color.WHITE);
            }
            // The position tag is how onClick learns which row was tapped.
            mMenuTextView.setTag(Integer.valueOf(position));
            mMenuTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mSelectedMenuIndex = (Integer)v.getTag();
            mCenterView.setText(mPopupMenu.menuname);
            // Dismissing before calling the entry's listener means the arrow and tag are already
            // reset when that listener runs.
            mMenuPopupWindow.dismiss();
            mPopupMenu.clicklistener.onClick(v);
        }
        
    }
}
