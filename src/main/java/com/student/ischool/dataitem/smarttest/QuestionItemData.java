/*
 * A list row that shows one multiple-choice question as a radio group with one button per option,
 * keeping the chosen option index in the shared Question object. updateView rebuilds the buttons
 * on every call and registers this item as the group's listener. A check change writes the index
 * back into curindex and asks the hosting list activity to refresh this item. getAnswer turns the
 * stored index into an Answer for submission and returns null while nothing is chosen.
 */
package com.student.ischool.dataitem.smarttest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.data.smarttest.Answer;
import com.student.ischool.data.smarttest.Question;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.UItools;

public class QuestionItemData extends AbstractListItemData implements RadioGroup.OnCheckedChangeListener {

	private Activity mCallerActivity;
	private Question mQuestion;
	
	public QuestionItemData(Activity calleractivity, Question question){
		mCallerActivity = calleractivity;
		mQuestion = question;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View view = mCallerActivity.getLayoutInflater().inflate(R.layout.question_item_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		RadioGroup answerbar = (RadioGroup)view.findViewById(R.id.answerbar);
		answerbar.setTag(Integer.valueOf(position));
		answerbar.setOnCheckedChangeListener(this);
		// Old buttons are removed first so a reused row does not keep the previous question's
		// options.
		answerbar.removeAllViews();
		TextView questionview = (TextView)view.findViewById(R.id.question);
		questionview.setText(mQuestion.question);
		if(mQuestion.options != null && mQuestion.options.length > 0){
			for(int i = 0; i < mQuestion.options.length; i++){
				String option = mQuestion.options[i].answer;
				RadioButton optionbtn = (RadioButton)mCallerActivity.getLayoutInflater().inflate(R.layout.smarttest_answer_layout, answerbar, false);
				// Each button's id is its option index, so onCheckedChanged can use the checked id
				// directly as an index into options; for example the third option gets id 2.
				optionbtn.setId(i);
				optionbtn.setText(option);
				// Restores the saved choice when the row is rebuilt.
				if(mQuestion.curindex == i){
					optionbtn.setChecked(true);
				}
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
		    			RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = UItools.dip2px(mCallerActivity, 3);
				answerbar.addView(optionbtn, lp);
			}
		}
	}
	
	public Answer getAnswer(){
		Answer answer = null;
		// A curindex of -1 means no option is chosen; null is then returned, which the submit row
		// treats as an unfinished question.
		if(mQuestion.curindex != -1){
			answer = new Answer();
			answer.questionid = mQuestion.questionid;
			answer.answerid = mQuestion.options[mQuestion.curindex].answerid;
		}
		return answer;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radiogroup, int checkedid) {
		int clickindex = checkedid;
    	// Comparing first means a check event carrying the already saved index causes no refresh.
    	// The cast below requires the hosting activity to be a ListBrowserActivity.
    	if(mQuestion.curindex != clickindex)
    	{
    		mQuestion.curindex = clickindex;
    		((ListBrowserActivity)mCallerActivity).notifyDataChanged(this);
    	}
	}
}
