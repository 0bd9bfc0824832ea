/*
 * Header row that rewrites the layout's own hint text, replacing the name found between curly
 * quotes with the clashaccount passed in.
 */
package com.student.ischool.dataitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.framework.itemdata.AbstractListItemData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClashHeaderItemData extends AbstractListItemData {
    protected Activity mCallerActivity;
    protected String clashaccount;
    public ClashHeaderItemData(Activity caller,String clash) {
        mCallerActivity = caller;
        clashaccount = clash;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.clash_header_layout, null);

        updateView(view,position,parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        TextView hintText = (TextView)view.findViewById(R.id.hint);
        String hintstr = hintText.getText().toString();

        // Captures what lies between the curly quotes “ and ”. For a hint reading x “abc” y, group
        // 1 is abc.
        String nicknameregex = ".*“(.*)”.*";

        Pattern pattern = Pattern.compile(nicknameregex);
        Matcher matcher = pattern.matcher(hintstr);
        if (matcher.find()) {
            String nickname = matcher.group(1);

            // String.replace swaps every occurrence of the captured name, not only the quoted one.
            // Because the new name sits inside the same quotes, a later rebind matches and
            // replaces it again. Without quotes, find fails and the text is left as it is.
            hintstr = hintstr.replace(nickname,clashaccount);
            hintText.setText(hintstr);
        }
    }
}
