/*
 * Puts the subclass's content view and a full-screen loading overlay into one frame view. onCreate
 * chooses that frame: the parent of the loading ViewStub from generalactivity, or the window's
 * decor view when the activity runs under a parent activity. onPostCreate shows the loading
 * indicator, which ensureLoadingIndicatorView inflates from the stub on demand. Content passed to
 * setContentView goes in at index 0 beneath it and stays GONE if the indicator is already up.
 * hideLoadingIndicator drops the indicator reference, so the next show inflates a fresh one.
 */
package com.student.ischool.framework.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.student.ischool.R;
import com.student.ischool.framework.util.AspLog;

/**
 * ExpandableListBaseActivity is an extend of ExpandableListFrameBaseActivity.
 * It add a fullscreen loading layout for the loading indicator.
 */
public class ExpandableListBaseActivity extends ExpandableListFrameBaseActivity
{
	private ViewGroup mFrameView;
	private View mLoadingIndicatorView;
	private ViewStub mViewStub;
	private View mContentView;
	private boolean mViewOverrided;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Logs carry the concrete subclass name, not this base class.
        TAG = this.getClass().getSimpleName();
        // Calling super bypasses this class's setContentView, which would need mFrameView while it
        // is still null.
        super.setContentView(R.layout.generalactivity);

        mViewStub = (ViewStub)findViewById(R.id.loadingstub);
        ViewParent parentView = mViewStub.getParent();
        
        // Under a parent activity the decor view is emptied and only the stub is moved onto it, so
        // the overlay and content cover the whole window.
        if (null == getParent() && parentView instanceof ViewGroup)
        {
        	mFrameView = (ViewGroup)parentView;
        }
        else
        {
        	mFrameView = (ViewGroup)getWindow().getDecorView();
        	mFrameView.removeAllViews();
        	((ViewGroup)parentView).removeView(mViewStub);
        	mFrameView.addView(mViewStub);
        }
        
        // This runs only after mFrameView is set, because setBackgroundColor does nothing while it
        // is null.
        setBackgroundColor(getResources().getColor(android.R.color.white));
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
    	super.onPostCreate(savedInstanceState);
    	// The indicator goes up once creation is done, and stays until hideLoadingIndicator runs,
    	// from a subclass or from onNetworkAvailable.
    	showLoadingIndicator();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The indicator is hidden and its reference released before the superclass tears the
        // activity down.
        hideLoadingIndicator();
        
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	AspLog.v(TAG, "dispatchKeyEvent onKeyDown");
        Activity activity = getParent();
        if (activity != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
            // Under a parent activity, the back key is left to the parent.
            return false;
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() > 0)
        {
            // Auto-repeated search key presses are consumed here and never reach the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Activity activity = getParent();
        if (activity != null && keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0)
            {
                // Under a parent activity, the back key is left to the parent.
                return false;
            }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * This method is override from Activity.
     * We should NOT call this from sub class!!!
     */
    @Override
    public void onContentChanged()
    {
    	// Installing generalactivity in onCreate also triggers this callback, and the flag keeps
    	// that call from reaching the superclass until subclass content has been placed.
    	if ( mViewOverrided )
    	{
    		super.onContentChanged();
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Inflating a ViewStub detaches it from its parent, so a detached stub is first re-added to
     * the frame, which lets it inflate loading_msg again on a later show.
     */
    protected void overrideIndicatorLayout(ViewStub viewstub)
    {
    	if (viewstub != null )
    	{
    		if ( viewstub.getParent() == null )
    			mFrameView.addView(viewstub);
    		viewstub.setLayoutResource(R.layout.loading_msg);
    		viewstub.inflate();
    	}
    }
    
    @Override
    public void setContentView(int layoutResID)
    {
    	// With a null root the layout's own XML layout params are dropped, so the single-argument
    	// overload supplies MATCH_PARENT in both directions.
    	View v = LayoutInflater.from(this).inflate(layoutResID, null);
    	setContentView(v);
    }
    
    @Override
    public void setContentView(View view)
    {
    	ViewGroup.LayoutParams params;
        // The params class follows the frame's class so addView gets params that fit that
        // container.
        if ( mFrameView instanceof FrameLayout )
        	params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        else if ( mFrameView instanceof LinearLayout )
        	params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        else
        	params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        setContentView(view, params);
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
    	// Passing the current view again is ignored, so it is neither added twice nor reported
    	// twice to onContentChanged.
    	if ( mContentView != view )
    	{
    		if (mContentView != null )
    			mFrameView.removeView(mContentView);
    		
    		mContentView = view;
    		// Index 0 puts the content first in drawing order, under the loading view.
    		mFrameView.addView(view,0,params);
    		if (loadingIndicatorIsShown())
    		{
    			mContentView.setVisibility(View.GONE);
    		}
    		// This must be set before the call below so that the onContentChanged override
    		// forwards it to the superclass.
    		mViewOverrided = true;
    		//set content view is done; let onContentChanged take over
    		onContentChanged();
    	}
    }
    
    public void setBackgroundColor(int color)
    {
    	if ( mFrameView != null )
    		mFrameView.setBackgroundColor(color);
    }
    
    public void setBackgroundDrawable(Drawable d)
    {
    	if ( mFrameView != null )
    		mFrameView.setBackgroundDrawable(d);
    }
    
    public void setBackgroundResource(int resid)
    {
    	if ( mFrameView != null )
    		mFrameView.setBackgroundResource(resid);
    }
    
    @Override
	protected View getLoadingIndicatorView()
	{
		return mLoadingIndicatorView;
	}

	@Override
	protected View getContentView() 
	{
		return mContentView;
	}

	//将loading layout作为loading indicatorView
	@Override
	protected void ensureLoadingIndicatorView()
	{
		// The view is built once per showing, because hideLoadingIndicator nulls the field and the
		// next call inflates again.
		if ( mLoadingIndicatorView == null )
		{
			overrideIndicatorLayout(mViewStub);
			mLoadingIndicatorView = findViewById(R.id.loadingview);
			
			if ( mLoadingIndicatorView != null )
			{
				mLoadingIndicatorView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						//consume all touch events so the views below do not receive them
						return true;
					}
				});
			}
			
			AspLog.i(TAG, "frameview=" + mFrameView
						+ ",indview=" + mLoadingIndicatorView
						);
		}
	}

	@Override
	public void hideLoadingIndicator()
	{
		super.hideLoadingIndicator();
		
		//the indicator reference is only dropped on the UI thread
		if ( mLoadingIndicatorView != null && isUIThread() )
		{
			// Nulling the field makes the next ensureLoadingIndicatorView call inflate the stub
			// again.
			mLoadingIndicatorView = null;
		}
	}
	
	@Override
	protected void onNetworkAvailable(NetworkInfo ni) 
	{
		// A network connection coming back clears the loading overlay.
		hideLoadingIndicator();
	}
}
