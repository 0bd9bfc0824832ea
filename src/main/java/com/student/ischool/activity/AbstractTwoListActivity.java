/*
 * Base screen for a two-column picker, where the row chosen in the first list decides what the
 * second list shows. onCreate inflates the layout and binds each ListView to an adapter over a
 * mutable list that subclasses fill and then refresh. When the network becomes available, the
 * first list is loaded. Subclass overrides of loadFirstListData and loadSecondListData add rows,
 * set a selection and chain into each other in that order. The first panel reuses the inherited
 * loading indicator and error view, while the second panel swaps its own loading bar, list and
 * error view inside one FrameLayout. Every second-panel and refresh method reposts itself to the
 * UI thread when called from another thread.
 */
package com.student.ischool.activity;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.activity.MMListAdapter;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.view.ErrorViewBuild;

import java.util.ArrayList;
import java.util.List;

/**
 * 类似<pre>区域选择</pre>这种两个列表布局的基类.
 */
public class AbstractTwoListActivity extends CustomFrameActivity {

	protected List<AbstractListItemData> mFirstData;
	protected List<AbstractListItemData> mSecondData;
	
	protected MMListAdapter<AbstractListItemData> mFistAdapter;
	protected MMListAdapter<AbstractListItemData> mSecondAdapter;
	
	protected ListView mFirstList;
	/**
	 * Defaults to 0 and has no range check; subclasses use it to index their own arrays, so it
	 * must stay within the rows they added.
	 */
	private int mFirstSelectedIndex;
	
	/**
	 * Non-null only while an error view built by showSecondErrorbar is attached; doRefresh and
	 * hideSecondErrorBar test it for exactly that.
	 */
	protected View mSecondErrorView;
	protected View mSecondLoadingBar;
	protected FrameLayout mSecondContentView;
	protected ListView mSecondList;
	private int mSecondSelectedIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_list_layout);
		init();
	}
	
	private void init(){
		mFirstList = (ListView)findViewById(R.id.list1);
		mSecondList = (ListView)findViewById(R.id.list2);
		mSecondContentView = (FrameLayout)findViewById(R.id.secondcontentview);
		mSecondLoadingBar = findViewById(R.id.loading_bar2);
		mFirstData = new ArrayList<AbstractListItemData>();
		mFistAdapter = new MMListAdapter<AbstractListItemData>(mFirstData);
		mSecondData = new ArrayList<AbstractListItemData>();
		mSecondAdapter = new MMListAdapter<AbstractListItemData>(mSecondData);
		mFirstList.setAdapter(mFistAdapter);
		mSecondList.setAdapter(mSecondAdapter);
		// The first panel starts in the loading state until onNetworkAvailable triggers
		// loadFirstListData.
		showLoadingIndicator();
	}
	
	@Override
	protected void onNetworkAvailable(NetworkInfo ni) {
		loadFirstListData();
	}
	public void loadFirstListData(){
		showFirstLoadingbar();
	}
	
	public void loadSecondListData(){
		// Loading the second list hides the first panel's indicator, so the first list becomes
		// usable while the second one shows its own bar.
		showFirstList();
		showSecondLoadingbar();
	}
	protected void showFirstLoadingbar(){
		showLoadingIndicator();
	}
	protected void showFirstList(){
		hideLoadingIndicator();
	}
	protected void showFirstErrorbar(String errormsg,int errorcode){
		showErrorMsgAndRefresh(errormsg, errorcode);
	}
	protected void showSecondErrorbar(final String errormsg,final int errorcode){
		if(isUIThread()){
			// Any earlier error view is detached first, so repeated failures never stack views in
			// the container.
			if(mSecondErrorView != null){
				ViewGroup vg = (ViewGroup)mSecondErrorView.getParent();
				if(vg != null){
					vg.removeView(mSecondErrorView);
				}
			}
			View v = ErrorViewBuild.buildErrorView(this, errormsg, errorcode, false);
			mSecondLoadingBar.setVisibility(View.GONE);
			mSecondList.setVisibility(View.GONE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mSecondContentView.addView(v, lp);
			mSecondErrorView = v;
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showSecondErrorbar(errormsg,errorcode);
				}
			});
		}
		
	}
	protected void hideSecondErrorBar(){
		if(isUIThread()){
			if(mSecondErrorView != null){
				// Only the list is made visible again; the loading bar keeps whatever visibility
				// it had.
				mSecondList.setVisibility(View.VISIBLE);
				mSecondContentView.removeView(mSecondErrorView);
				mSecondErrorView = null;
			}
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					hideSecondErrorBar();
				}
			});
		}
		
	}
	
	protected void showSecondLoadingbar(){
		if(isUIThread()){
			// Clears the error first; that briefly makes the list visible, which the next line
			// hides again.
			hideSecondErrorBar();
			mSecondList.setVisibility(View.GONE);
			mSecondLoadingBar.setVisibility(View.VISIBLE);
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showSecondLoadingbar();
				}
			});
		}
		
	}
	
	protected void showSecondList(){
		if(isUIThread()){
			mSecondList.setVisibility(View.VISIBLE);
			mSecondLoadingBar.setVisibility(View.GONE);
		}else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showSecondList();
				}
			});
		}
		
	}
	
	public void setFirstSelectedIndex(int index){
		mFirstSelectedIndex = index;
		// Only repaints the first list; it does not load the second list, which subclasses start
		// themselves.
		refreshFirstList();
	}
	
	public int getFirstSelectedIndex(){
		return mFirstSelectedIndex;
	}
	
	public void setSecondSelectedIndex(int index){
		mSecondSelectedIndex = index;
		refreshSecondList();
		// Selecting in the second list also ends its loading state, so subclasses call this once
		// its rows are in place.
		showSecondList();
	}
	
	public int getSecondSelectedIndex(){
		return mSecondSelectedIndex;
	}
	
	public void refreshFirstList(){
		// Adapter notification must run on the UI thread, so off-thread callers post this same
		// method there.
		if(isUIThread())
			mFistAdapter.notifyDataSetChanged();
		else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					refreshFirstList();
				}
			});
		}
	}
	
	public void refreshSecondList(){
		if(isUIThread())
			mSecondAdapter.notifyDataSetChanged();
		else{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					refreshSecondList();
				}
			});
		}
	}
	
	/**
	 * Empty hook; subclasses put the action for the confirmed pair of selections here.
	 */
	public void doFinal(){
		
	};
	
	@Override
	public void doRefresh() {
	   // A first-panel error takes priority and reloads from the top, since the subclass
	   // first-list loads go on to reload the second list; otherwise only the second list is
	   // retried.
	   if(mErrorView != null){
	    	loadFirstListData();
	    }else if(mSecondErrorView != null){
	    	loadSecondListData();
	    }
	}

}
