/*
 * Binds one SchoolErrorInformation entry to the row views supplied by BaseInformationItemData. The
 * entry's fields decide which of the title, the read-only text, the edit field and the two logos
 * are shown. The item is also the edit field's TextWatcher: each change is written back into the
 * entry's itemEditContent, so the entry holds what the user typed. getCenterText reads back
 * whichever centre view is visible. updateView calls the base updateView first, because that call
 * supplies the view fields this class fills.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.student.ischool.data.SchoolErrorInformation;
import com.student.ischool.framework.util.AspireUtils;

public class SchoolErrorInformationItamData extends BaseInformationItemData
        implements TextWatcher {

    protected SchoolErrorInformation mInformation;

    public SchoolErrorInformationItamData(Activity context,
            SchoolErrorInformation information) {
        super(context);
        mInformation = information;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        // This runs before any setText below, and this item's own watcher is added only at the end
        // of the method, so filling the field from the entry is not reported back into an entry
        // through afterTextChanged.
        AspireUtils.clearTextWatcher(informationeditexview);
        // title
        if (!AspireUtils.isEmpty(mInformation.itemtitle)) {
            informationtitleview.setVisibility(View.VISIBLE);
            informationtitleview.setText(mInformation.itemtitle);
        } else {
            informationtitleview.setVisibility(View.GONE);
        }
        // content text
        if (!AspireUtils.isEmpty(mInformation.itemTextContent)) {
            informationtextview.setVisibility(View.VISIBLE);
            informationtextview.setText(mInformation.itemTextContent);
        } else {
            // INVISIBLE rather than GONE keeps the text view's space in the row when the entry has
            // no text content.
            informationtextview.setVisibility(View.INVISIBLE);
        }
        // left logo
        if (mInformation.leftlogoid == 0) {
            informationleftlogoview.setVisibility(View.GONE);
        } else {
            informationleftlogoview
                    .setBackgroundResource(mInformation.leftlogoid);
        }
        // editex
        if (!AspireUtils.isEmpty(mInformation.itemEditContent)) {
            informationtextview.setVisibility(View.GONE);
            informationeditexview.setVisibility(View.VISIBLE);
            informationeditexview.setText(mInformation.itemEditContent);
        } else if (!AspireUtils.isEmpty(mInformation.hinttext)) {
            informationtextview.setVisibility(View.GONE);
            informationeditexview.setVisibility(View.VISIBLE);
            // The text is cleared so a recycled field keeps no earlier text and the hint can
            // appear.
            informationeditexview.setText("");
            informationeditexview.setHint(mInformation.hinttext);
        } else {
            informationeditexview.setVisibility(View.GONE);
        }
        if (mInformation.line > 1) {
            informationeditexview.setSingleLine(false);
            informationtextview.setSingleLine(false);
            if (informationeditexview.getVisibility() == View.VISIBLE) {
                informationeditexview.setLines(mInformation.line);
            } else if (informationtextview.getVisibility() == View.VISIBLE) {
                informationtextview.setLines(mInformation.line);
            }
        } else {
            informationeditexview.setSingleLine(true);
            informationtextview.setSingleLine(true);
        }
        // right logo
        if (mInformation.rightlogoid == 0) {
            informationrightlogoview.setVisibility(View.GONE);
        } else {
            informationrightlogoview
                    .setImageResource(mInformation.rightlogoid);
        }
        // The row position is stored as the tag so the shared listener can tell which row's right
        // logo was tapped.
        informationrightlogoview.setTag(position);
        informationrightlogoview.setOnClickListener(mInformation.listener);
        // The watcher is attached last, after every setText, so only later user edits reach
        // afterTextChanged.
        informationeditexview.addTextChangedListener(this);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole current text is stored, so the next updateView of this row restores exactly
        // what was typed.
        mInformation.itemEditContent = s.toString();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    /**
     * Returns the edit field's text if it is visible, otherwise the text view's text if that is
     * visible. It returns null when neither is visible or before updateView has set the views.
     */
    public String getCenterText() {
        String centertext = null;
        if (informationeditexview != null
                && informationeditexview.getVisibility() == View.VISIBLE) {
            centertext = informationeditexview.getText().toString();
        } else {
            if (informationtextview != null
                    && informationtextview.getVisibility() == View.VISIBLE) {
                centertext = informationtextview.getText().toString();
            }
        }
        return centertext;

    }

    public SchoolErrorInformation getInformation() {
        return mInformation;
    }

}
