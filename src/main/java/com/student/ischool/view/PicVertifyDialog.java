/*
 * A dialog that shows a picture code loaded with Glide and collects a four-character answer
 * through one EditText, whose text is mirrored into four TextViews. Its views are bound in
 * onCreate, so they exist only once the dialog has been created, which happens on its first show.
 * show and the refresh button load a new image from a timestamped URL, and onSuccess loads
 * whatever image source the code service returns. When the fourth character arrives, the dialog
 * dismisses itself, passes the joined code to the IVertifyService and resets the input.
 */
package com.student.ischool.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.student.ischool.R;
import com.student.ischool.service.GetCodeCallBack;
import com.student.ischool.service.IGetVertifyCodeService;
import com.student.ischool.service.IVertifyService;

public class PicVertifyDialog extends Dialog implements  View.OnClickListener,TextWatcher,GetCodeCallBack,View.OnFocusChangeListener,View.OnKeyListener {


    private ImageView mVertifyImgView;
    private TextView mCodeEdit1,mCodeEdit2,mCodeEdit3,mCodeEdit4;
    private EditText mCodeEdit;
    private View refreshbtn,closebtn;
    private Handler mMyHandler;
    /**
     * Number of characters currently typed, taken from the text length in afterTextChanged; a
     * value equal to edittors.length means the code is complete.
     */
    private int mFocusIndex = 0;

    private IGetVertifyCodeService mVertifyCodeService;

    private IVertifyService mVertifyService;

    private String test;
    /**
     * The four display views in typing order; index i shows character i of the input.
     */
    private TextView[] edittors;

    public PicVertifyDialog(@NonNull Context context) {
        super(context,R.style.MMChannelGuidePage);
    }

    public PicVertifyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public PicVertifyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.picvertify_alert_dialog,null);
        // The content matches the parent's width and wraps its height.
        setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mVertifyImgView = (ImageView) findViewById(R.id.vertifyimg);
        refreshbtn = findViewById(R.id.refreshbtn);
        refreshbtn.setOnClickListener(this);
        closebtn = findViewById(R.id.close);
        closebtn.setOnClickListener(this);
        mCodeEdit1 = (TextView) findViewById(R.id.code1);
        mCodeEdit2 = (TextView) findViewById(R.id.code2);
        mCodeEdit3 = (TextView) findViewById(R.id.code3);
        mCodeEdit4 = (TextView) findViewById(R.id.code4);
        edittors = new TextView[]{mCodeEdit1,  mCodeEdit2, mCodeEdit3, mCodeEdit4};

        mCodeEdit = (EditText) findViewById(R.id.codeinput);
        mCodeEdit.addTextChangedListener(this);
        mCodeEdit.setOnFocusChangeListener(this);
        mCodeEdit.setOnKeyListener(this);
        mCodeEdit.setLongClickable(false);
        mMyHandler = new Handler(getContext().getMainLooper());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @Override
    public void show() {
        super.show();
        // Adding the current time as the t parameter makes each URL unique, so Glide, which caches
        // by URL, does not reuse an image loaded earlier.
        String imgurl = "https://user.verify-portal.example/setting/VerifyCode?t="+System.currentTimeMillis();
        Glide.with(getContext())
                .load(imgurl)
                .placeholder(0)
                .into(mVertifyImgView);
        // Focus goes to mCodeEdit so that the keyboard types into it.
        mCodeEdit.requestFocus();
        // This sets the whole soft-input mode, so the resize flag from initView is included here
        // as well.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View view) {
        if(view == refreshbtn){
            // Uses the same timestamped URL as show(), so each press loads a new image.
            String imgurl = "https://user.verify-portal.example/setting/VerifyCode?t="+System.currentTimeMillis();
            Glide.with(getContext())
                    .load(imgurl)
                    .placeholder(0)
                    .into(mVertifyImgView);
        }else if(view == closebtn){
            dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    private void clearText(){
        // Empties all four display views; afterTextChanged calls this before redrawing so that
        // removed characters disappear.
        for (int i = 0; i < edittors.length; i++) {
            TextView textView = edittors[i];
            textView.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    // Spreads the typed code over the single-character views and submits once all are filled
    @Override
    public void afterTextChanged(Editable editable) {
        // Redraws from scratch on every change: it clears all four views, then fills one view per
        // character. This assumes the input holds at most edittors.length characters, since index
        // i is read straight from the array.
        clearText();
        String s = editable.toString();
        int length = s.length();
        for (int i = 0; i < length; i++) {
            TextView textView = edittors[i];
            textView.setText(s.substring(i,i+1));
        }
        // Example: the text "a7k2" fills the four views with a, 7, k and 2; its length of 4 equals
        // edittors.length, so the code is submitted.
        mFocusIndex = length;
        if(mFocusIndex == edittors.length){
            // The dialog is dismissed before vertify is called.
            dismiss();
            if(mVertifyService != null){
                // The code is rebuilt from the four views, which at this point hold the same
                // characters as the input.
                String pcode= mCodeEdit1.getText().toString() +
                        mCodeEdit2.getText().toString() +
                        mCodeEdit3.getText().toString() +
                        mCodeEdit4.getText().toString();
                mVertifyService.vertify(pcode);
            }
            clearText();
            // Clearing the input fires afterTextChanged again with empty text, which resets the
            // views and sets mFocusIndex to 0 without submitting.
            mCodeEdit.setText("");
        }
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
    }

    private void setEditEnable(){
        for (int i = 0; i < edittors.length; i++) {
            edittors[i].setEnabled(i == mFocusIndex);
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Returning false leaves every key event to the EditText's normal handling, including
        // deletion.
        return false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String img) {
        // The img string from the code service is used directly as the Glide source for the
        // picture.
        Glide.with(getContext())
                .load(img)
                .placeholder(0)
                .into(mVertifyImgView);
    }

    @Override
    public void onFail() {

    }

    public void setVertifyCodeService(IGetVertifyCodeService vertifyCodeService) {
        mVertifyCodeService = vertifyCodeService;
        // Registers this dialog as the service's callback so that onSuccess receives images; a
        // null argument throws NullPointerException here.
        mVertifyCodeService.setGetCodeCallBack(this);
    }

    public void setVertifyService(IVertifyService vertifyservice){
        mVertifyService = vertifyservice;
    }
}
