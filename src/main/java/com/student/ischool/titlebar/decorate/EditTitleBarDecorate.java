/*
 * Turns the title bar's right text view into an edit/done toggle and passes each tap on to
 * registered listeners. setup hides the title text and both right buttons, shows "编辑" and resets
 * the mode to not editing. After that, each tap flips the mode, relabels the view and calls every
 * listener in the order it was added.
 */
package com.student.ischool.titlebar.decorate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;

import java.util.ArrayList;
import java.util.List;
import com.student.ischool.framework.view.ITitleBarDecorate;

public class EditTitleBarDecorate implements ITitleBarDecorate, View.OnClickListener 
{
    private boolean mIsEdittextMode;//编辑还是完成
    private TextView mRightTextView;
    
    /**
     * Duplicates are kept and each copy is called; a null entry would throw a NullPointerException
     * when a tap is dispatched.
     */
    private List<View.OnClickListener> mListeners = new ArrayList<View.OnClickListener>();
    
    public EditTitleBarDecorate()
    {
        
    }
    
    public EditTitleBarDecorate(View.OnClickListener listener)
    {
        this();
        mListeners.add(listener);
    }
    
    public void addListener(View.OnClickListener listener)
    {
        mListeners.add(listener);
    }
    
    @Override
    public void setup(Activity calleractivity)
    {
        final BaseFrameActivity rootactivity = (BaseFrameActivity) AspireUtils.getRootActivity(calleractivity);
        TitleActionBar titlebar = (TitleActionBar) rootactivity.getTitleBar();
        if (titlebar != null) {
            titlebar.getTextView().setVisibility(View.GONE);
            titlebar.getRightBtn1().setVisibility(View.GONE);
            titlebar.getRightBtn2().setVisibility(View.GONE);
            mRightTextView = titlebar.getRightTextView();
            mRightTextView.setVisibility(View.VISIBLE);
            mRightTextView.setText("编辑");
            mIsEdittextMode = false;
            mRightTextView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        mIsEdittextMode = !mIsEdittextMode;
        // The new mode is stored as a Boolean tag on the tapped view before listeners run, so they
        // can read it from v.getTag() as well as from getEditMode().
        v.setTag(Boolean.valueOf(mIsEdittextMode));
        mRightTextView.setText(mIsEdittextMode?"完成":"编辑");
        for(View.OnClickListener listener :mListeners )
        {
            listener.onClick(v);
        }
    }
    
    public boolean getEditMode()
    {
        return mIsEdittextMode;
    }

}
