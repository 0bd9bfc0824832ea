/*
 * Shows a single editable text row in a list and reports each edit to an optional listener.
 * updateView binds the row's EditText, applies the hint or default text, and swaps in this item's
 * watcher. The watcher's onTextChanged wraps the new text in a Message and sends it to mHandler,
 * whose handleMessage passes it to EditTextInfo.mListener. getErrorDisc reads the text of
 * whichever view was bound last.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;

public class EditTextItemData extends AbstractListItemData
{
    private final String TAG = "EditTextItemData";
    /**
     * Setup for the row: hint text, default text and change listener; any of them may be null or
     * empty.
     */
    public static class EditTextInfo
    {
        public String mDefaultText;
        public String mHintText;
        public EditTextContentListener mListener;
    }
    public interface EditTextContentListener
    {
        void onTextchange(String content);
    }
    private Activity mCallerActivity;
    private EditText mErrorInfoEditTextView;
    private EditTextInfo mEditTextInfo;
    
    public EditTextItemData(Activity callerActivity, EditTextInfo textInfo)
    {
        mCallerActivity = callerActivity;
        mEditTextInfo = textInfo;
    }

    @Override
    public View getView(int position, ViewGroup parent)
    {
        View viewitem = mCallerActivity.getLayoutInflater().inflate(R.layout.other_error_item, null);
        updateView(viewitem, position, parent);
        return viewitem;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent)
    {
        mErrorInfoEditTextView = (EditText)view.findViewById(R.id.errorcontentedittext);
        // The EditText's tag stores the watcher last attached to it, so a reused row drops the
        // earlier watcher instead of stacking one more per bind; removing it before setText also
        // keeps the default text from reaching any listener.
        Object oldWatcher = mErrorInfoEditTextView.getTag();
        if (oldWatcher instanceof TextWatcher)
        {
            mErrorInfoEditTextView.removeTextChangedListener((TextWatcher)oldWatcher);
        }
        // The hint wins: default text is set only when there is no hint, and if both are empty the
        // field keeps whatever text it already had.
        if (!AspireUtils.isEmpty(mEditTextInfo.mHintText))
        {
            mErrorInfoEditTextView.setHint(mEditTextInfo.mHintText);
        }
        else if (!AspireUtils.isEmpty(mEditTextInfo.mDefaultText))
        {
            mErrorInfoEditTextView.setText(mEditTextInfo.mDefaultText);
        }
        mErrorInfoEditTextView.addTextChangedListener(mTextWatcher);
        mErrorInfoEditTextView.setTag(mTextWatcher);
    }
    //TextWatcher介绍：当EditText中内容发生变化时会调用该方法
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
            AspLog.v(TAG,   "beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            AspLog.v(TAG,   "onTextChanged");
            // The text is copied to a String and queued rather than passed on directly, so the
            // listener runs after this callback returns.
            Message msg=new Message();
            msg.obj=s.toString();
            mHandler.sendMessage(msg);
        }
    };
    
    //当onTextChanged时，发表信息，传递给UI线程，通知监听者文本已变化
    private Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A Handler built with no arguments is tied to the looper of the thread that created
            // this item, so the listener runs on that thread; with no listener the message is
            // simply dropped.
            if (mEditTextInfo.mListener != null)
            {
                mEditTextInfo.mListener.onTextchange(msg.obj.toString());
            }      
            super.handleMessage(msg); 
        }
    };
    
    public String getErrorDisc()
    {
        // Returns null until updateView has bound a view; after that it returns the current text,
        // which may be empty.
        String errordisc = null;
        if (mErrorInfoEditTextView != null)
        {
            errordisc = mErrorInfoEditTextView.getText().toString();
        }
        return errordisc;
    }
}
