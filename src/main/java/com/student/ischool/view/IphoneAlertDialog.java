/*
 * A two-button dialog that shows either a message or a text field, built on a Dialog from
 * MMAlertDialogBuilder. The constructor inflates the content and makes both buttons dismiss the
 * dialog. Callers choose message or input with setContent or setHint, set up the buttons, and call
 * show, which attaches the content view.
 */
package com.student.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.framework.util.MMAlertDialogBuilder;

public class IphoneAlertDialog implements View.OnClickListener{
	
	private Dialog dialog;
	private TextView surebtn;
	private TextView cancelbtn;
	private View hLine;
	private View diviline;
	private TextView textview;
	private EditText textfield;
	private View contentview;

	public IphoneAlertDialog(Context context){
		dialog = new MMAlertDialogBuilder(context,R.style.MMChannelGuidePage).create();
		// The back key cancels the dialog, but touches outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		
		contentview=LayoutInflater.from(context).inflate(R.layout.iphone_alert_dialog, null);
		textview=(TextView)contentview.findViewById(R.id.content);
		textfield=(EditText)contentview.findViewById(R.id.textfield);
		surebtn=(TextView)contentview.findViewById(R.id.confirmbtn);
		cancelbtn=(TextView)contentview.findViewById(R.id.cancelbtn);
		diviline=contentview.findViewById(R.id.line2);
		hLine=contentview.findViewById(R.id.line1);
		
		cancelbtn.setOnClickListener(this);
		surebtn.setOnClickListener(this);
		// The keyboard starts hidden, and when shown it pans the window rather than resizing it.
		dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	/**
	 * 显示对话框
	 */
	public void show(){
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(contentview,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the text field work with the input method.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
	}
	/**
	 * 设置输入文本 提示语提示
	 */
	public void setHint(String hint){
		textfield.setHint(hint);
		textview.setVisibility(View.GONE);
		textfield.setVisibility(View.VISIBLE);
		// The line under the text area is re-anchored below whichever view is visible.
		ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)hLine.getLayoutParams();
		params.topToBottom = R.id.textfield;
		hLine.setLayoutParams(params);
	}
	/**
	 * 设置显示文本
	 */
	public void setContent(String content){
		textview.setText(content);
		textview.setVisibility(View.VISIBLE);
		textfield.setVisibility(View.GONE);
		ConstraintLayout.LayoutParams params=(ConstraintLayout.LayoutParams)hLine.getLayoutParams();
		params.topToBottom = R.id.content;
		hLine.setLayoutParams(params);
	}
	
	public String getEditTextContent(){
		return textfield.getText().toString();
	}
	
	/**
	 * 左边的按钮
	 */
	public void setNegativeButton(String text,View.OnClickListener listener){
		// Empty text leaves the left button and its divider as the layout sets them.
		if(IschoolUtil.isEmpty(text)){
			return;
		}
		cancelbtn.setText(text);
		// A non-null listener replaces the default one, so it must dismiss the dialog itself if
		// wanted; null keeps dismiss-on-click.
		if(listener!=null){
			cancelbtn.setOnClickListener(listener);
		}
		diviline.setVisibility(View.VISIBLE);
		cancelbtn.setVisibility(View.VISIBLE);
	}
	/**
	 * 右边的按钮
	 */
	public void setPositiveButton(String text,View.OnClickListener listener){
		// Unlike the left button, the right one has no empty check and no visibility change.
		surebtn.setText(text);
		if(listener!=null){
			surebtn.setOnClickListener(listener);
		}
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	/**
	 * 隐藏对话框
	 */
	public void dismiss(){
		dialog.dismiss();
	}
	/**
	 * 设置对话框关闭监听
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		dialog.setOnDismissListener(onDismissListener);
	}
}
