/*
 * A RelativeLayout-based title bar, inflated from the basetitle layout, that caches its child
 * views by id. ensureInit looks up each child view that is still null. Every setter calls it
 * first, so the setters work whether the bar came from CreateTitleBar or from direct inflation.
 * The centre slot holds either the title text or the logo: setting the title or its colour shows
 * the text and hides the logo. The getters return the cached fields without calling ensureInit, so
 * they return null until ensureInit has run once.
 */
package com.student.ischool.framework.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.ischool.R;

public class TitleActionBar extends RelativeLayout implements ITitleActionBar {

    /**
     * These view fields stay null until ensureInit fills them. They are package-private so that
     * decorators in this package can reach them.
     */
    ImageView mCenterLogo;

    TextView mTitleView;
    
    TextView mLeftTextView;
    
    TextView mRightTextView;

    ImageButton mLeftButton;

    ImageButton mRightButton1;

    ImageButton mRightButton2;
    
    EditText mSearchEditText;
    
    View mSearchBar;
    
    View mLeftBar;
    
    View mCenterBar;
    
    View mRightBar;    
    
    Intent mNavIntent;

    Intent mGotoIntent;

    /**
     * The cast requires basetitle's root element to be a TitleActionBar. ensureInit runs right
     * after inflation, so a bar made here has its getters populated immediately.
     */
    public static ITitleActionBar CreateTitleBar(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TitleActionBar root = (TitleActionBar) inflater.inflate(
                R.layout.basetitle, null);
        root.ensureInit();
        return root;
    }

    /**
     * No child lookup happens in the constructors, because during inflation the children are added
     * only after the root is constructed.
     */
    public TitleActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TitleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleActionBar(Context context) {
        super(context);
    }

    /**
     * Each field is looked up only while it is still null, so repeated calls are cheap. An id
     * missing from the layout leaves its field null and is retried on the next call.
     */
    public void ensureInit()
    {
        if (mLeftButton == null)
            mLeftButton = (ImageButton) findViewById(R.id.left_button);
        if (mRightButton1 == null)
            mRightButton1 = (ImageButton) findViewById(R.id.right_button1);
        if (mRightButton2 == null)
            mRightButton2 = (ImageButton) findViewById(R.id.right_button2);
        if (mRightTextView == null)
        	mRightTextView = (TextView) findViewById(R.id.right_text);
        if (mTitleView == null)
            mTitleView = (TextView) findViewById(R.id.center_text);
        if (mCenterLogo == null)
            mCenterLogo = (ImageView) findViewById(R.id.center_logo);
        if(mLeftTextView == null)
        	mLeftTextView = (TextView) findViewById(R.id.left_text);
        if(mSearchBar == null)
        	mSearchBar = findViewById(R.id.searchbar);
        if(mLeftBar == null)
        	mLeftBar = findViewById(R.id.left_area);
        if(mCenterBar == null)
        	mCenterBar = findViewById(R.id.center_area);
        if(mRightBar == null)
        	mRightBar = findViewById(R.id.right_area);
        if(mSearchEditText == null)
        	mSearchEditText = (EditText)findViewById(R.id.searchTexttop);   
    }
    
    /**
     * The title and the centre logo alternate: showing text hides the logo, and
     * showCenterLogo(true) can bring it back.
     */
    public void setTitle(CharSequence title) {
        this.ensureInit();
        if (mTitleView.getVisibility() == View.GONE)
            mTitleView.setVisibility(View.VISIBLE);
        if (mCenterLogo.getVisibility() == View.VISIBLE)
            mCenterLogo.setVisibility(View.GONE);
        mTitleView.setText(title);
    }
    
    /**
     * Setting a colour has the same side effect as setTitle: the title text is shown and the logo
     * hidden.
     */
    public void setTitleColor(int titleColorValue)
    {
    	this.ensureInit();
        if (mTitleView.getVisibility() == View.GONE)
            mTitleView.setVisibility(View.VISIBLE);
        if (mCenterLogo.getVisibility() == View.VISIBLE)
            mCenterLogo.setVisibility(View.GONE);
        mTitleView.setTextColor(titleColorValue);
    }

    /**
     * Does not call ensureInit, so it needs the bar to have been initialised first.
     */
    public CharSequence getTitle() {
        return getTitleView().getText();
    }

    /**
     * A negative resid keeps the current icon. The listener is always installed, so passing null
     * replaces any earlier one.
     */
    public void setLeftBtnIntent(int resid, OnClickListener ic) {
        this.ensureInit();
        if (resid > -1) {
            mLeftButton.setImageResource(resid);
        }
        mLeftButton.setOnClickListener(ic);
    }
    
    /**
     * Unlike the listener overload, a null intent leaves the existing click handler in place. A
     * click starts the activity with the bar's own context.
     */
    public void setLeftBtnIntent(int resid, final Intent intent) {
        this.ensureInit();
        if (resid > -1) {
            mLeftButton.setImageResource(resid);
        }
        if (intent != null) {
            mLeftButton.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				getContext().startActivity(intent);
    			}
    		});
        }
    }

    /**
     * Works on the first right button only, with the same resid and listener rules as the left
     * button.
     */
    public void setRightBtnIntent(int resid, OnClickListener ic) {
        this.ensureInit();
        if (resid > -1) {
            mRightButton1.setImageResource(resid);
        }
        mRightButton1.setOnClickListener(ic);
    }
    
    /**
     * Intent variant for the first right button. A null intent keeps its current handler.
     */
    public void setRightBtnIntent(int resid, final Intent intent) {
        this.ensureInit();
        if (resid > -1) {
            mRightButton1.setImageResource(resid);
        }
        if (intent != null) {
            mRightButton1.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				getContext().startActivity(intent);
    			}
    		});
        }    
    }
    
    /**
     * The show methods use GONE rather than INVISIBLE, so a hidden view takes up no space in the
     * layout.
     */
    public void showLeftButton(boolean isShow)
    {
    	this.ensureInit();
    	mLeftButton.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    
    public void showRightButton1(boolean isShow)
    {
    	this.ensureInit();
    	mRightButton1.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    
    public void showRightButton2(boolean isShow)
    {
    	this.ensureInit();
    	mRightButton2.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    
    public void showCenterLogo(boolean isShow)
    {
    	this.ensureInit();
    	mCenterLogo.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    
    /**
     * The getters below return cached fields without calling ensureInit.
     */
    public ImageButton getLeftBtn() {
        return mLeftButton;
    }

    public ImageButton getRightBtn1() {
        return mRightButton1;
    }

    public ImageButton getRightBtn2() {
        return mRightButton2;
    }

    /**
     * Returns the left-side text view, not the title.
     */
    public TextView getTextView() {
        return mLeftTextView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }
    
    public View getSearchBar()
    {
    	return mSearchBar;
    }
    
    public View getLeftBar()
    {
    	return mLeftBar;
    }
    
    public View getCenterBar()
    {
    	return mCenterBar;
    }
    
    public View getRightBar()
    {
    	return mRightBar;
    }
    
    public TextView getRightTextView()
    {
    	return mRightTextView;
    }
    
    public ImageView getCenterLogo()
    {
    	return mCenterLogo;
    }
    
    /**
     * Returns the same view as getTitleView.
     */
    public TextView getCenterTextView() {
        return mTitleView;
    }
    
    public EditText getSearchEditText() {
        return mSearchEditText;
    }
}
