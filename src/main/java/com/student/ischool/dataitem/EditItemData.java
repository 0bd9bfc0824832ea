/*
 * List row of a title and an EditText bound to an EditData. This object is the field's
 * TextWatcher, so typing writes back into the model. updateView picks one of two binding modes by
 * whether itemtitle is set, and onTextChanged makes the same check to decide which EditData field
 * receives the text.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.util.IschoolUtil;
import com.student.ischool.model.EditData;

public class EditItemData extends AbstractListItemData implements TextWatcher {
    private Activity mCallerActivity;
    private EditData mEditData;
    public EditItemData(Activity caller,EditData editData) {
        mCallerActivity = caller;
        mEditData = editData;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mCallerActivity.getLayoutInflater().inflate(R.layout.setting_item_layout, null);

        updateView(view,position,parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

        TextView titleTextVIew = (TextView) view.findViewById(R.id.title);
        EditText editText = (EditText)view.findViewById(R.id.content);
        // Runs before this item adds itself, so a recycled EditText is detached from the item that
        // bound it last.
        IschoolUtil.clearTextWatcher(editText);
        // Added before the setText calls below, so each bind fires onTextChanged with the text
        // just set and writes the same value back into mEditData.
        editText.addTextChangedListener(this);

        // Rows of the older profile editor: a fixed text opening its picker, or a field of its own.
        if (mEditData.itemtitle != null) {
            titleTextVIew.setText(mEditData.itemtitle);
            editText.setHint(mEditData.hinttext);
            // Only EDITMODE_EDITEXT rows take keyboard input and show itemEditContent. Other modes
            // show itemTextContent as non-focusable text and send taps on the row or the field to
            // mEditData.listener, with the position available from either view's tag.
            boolean editable = mEditData.editMode == EditData.EDITMODE_EDITEXT;
            editText.setText(editable ? mEditData.itemEditContent : mEditData.itemTextContent);
            editText.setFocusable(editable);
            editText.setFocusableInTouchMode(editable);
            view.setTag(position);
            editText.setTag(position);
            // In edit mode the null listener clears a click handler that a recycled view kept from
            // a read-only row.
            view.setOnClickListener(editable ? null : mEditData.listener);
            editText.setOnClickListener(editable ? null : mEditData.listener);
            return;
        }
        // Without itemtitle the row is a plain editable field backed by title, hinttext and
        // content.
        titleTextVIew.setText(mEditData.title);
        editText.setHint(mEditData.hinttext);
        editText.setText(mEditData.content);

    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Read-only rows never write typed text into the model, since only itemEditContent is
        // updated here.
        if (mEditData.itemtitle != null) {
            if (mEditData.editMode == EditData.EDITMODE_EDITEXT) {
                mEditData.itemEditContent = sequence.toString();
            }
            return;
        }
        mEditData.content = sequence.toString();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
