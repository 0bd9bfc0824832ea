/*
 * Submit row at the end of a question list. On click it walks every item in the host activity's
 * list adapter and collects an Answer from each QuestionItemData. It then serializes them as an
 * Answers object to a JSON string and hands that string with the content id to the result screen.
 * Submission stops at the first unanswered question with a toast, so results open only when every
 * question has a choice.
 */
package com.student.ischool.dataitem.smarttest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.data.smarttest.Answer;
import com.student.ischool.data.smarttest.Answers;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.activity.MMIntent;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.json.JsonObjectWriter;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.util.ToastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SmartTestSubmitItemData extends AbstractListItemData implements View.OnClickListener {

	public Activity mCallerActivity;
	private String mContentId;
	
	public SmartTestSubmitItemData(Activity activity){
		mCallerActivity = activity;
		String url = MMIntent.getContentUrl(activity.getIntent());
		Uri uri = Uri.parse(url);
		mContentId = uri.getQueryParameter("contentid");
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_detail_submit_layout, null);
		// The listener is set here because updateView is empty and the row has no other state to
		// refresh.
		view.findViewById(R.id.submitbtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
	}

	@Override
	public void onClick(View view) {
		ListBrowserActivity listactivity = (ListBrowserActivity)mCallerActivity;
		ListAdapter adapter = listactivity.getListAdapter();
		List<Answer> answers = new ArrayList<Answer>();
		// Rows that are not questions, such as the header and this row, are skipped.
		for(int i = 0; i < adapter.getCount(); i++){
			AbstractListItemData itemdata = (AbstractListItemData) adapter.getItem(i);
			if(itemdata instanceof QuestionItemData){
				Answer answer = ((QuestionItemData)itemdata).getAnswer();
				if(answer != null){
					answers.add(answer);
				}else{
					ToastManager.showCommonToast(mCallerActivity, "部分题目未完成，不能为您提交",
							Toast.LENGTH_SHORT);
					// Returning aborts the whole submission and drops the answers gathered so far.
					return;
				}
			}
		}
		Answers myanswers = new Answers();
		// The array is sized to the list so toArray fills it in place, in list order.
		myanswers.items = new Answer[answers.size()];
		answers.toArray(myanswers.items);
		String poststr = null;
		// Serialization failures are only printed, leaving poststr null.
		try {
			poststr = JsonObjectWriter.writeObjectAsString(myanswers);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With a null or empty string the screen stays open and nothing is launched; otherwise
		// this screen is finished before the result screen starts.
		if(!AspireUtils.isEmpty(poststr)){
			mCallerActivity.finish();
	        Intent intent = LaunchActivityManager.getLaunchSmartTestResultIntent(mCallerActivity, poststr, mContentId);
	        mCallerActivity.startActivity(intent);
		}
	}

}
