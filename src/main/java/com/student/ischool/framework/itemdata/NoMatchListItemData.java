/*
 * Builds an empty-result row with an optional message, logo and action button. Every constructor
 * chains to the five-argument one, where -1 marks a missing resource whose view is then hidden. A
 * custom message string overrides the message resource. getView inflates the layout and wires the
 * listener to the whole row, then updateView fills it in.
 */
package com.student.ischool.framework.itemdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;

public class NoMatchListItemData extends AbstractListItemData {

	Context mContext;
	/**
	 * Row background color; left at 0 it is fully transparent, and callers set this field directly
	 * because no constructor takes it.
	 */
	public int mBgColor;
	int mBtnTextId;
	int mEmptyMsgId;
	int mEmptyLogoId;
	public OnClickListener mListener;
	private String msg;

	public NoMatchListItemData(Context act) {
		this(act, R.string.nomatch_hint, R.drawable.empty_logo);
	}

	public NoMatchListItemData(Context act, String msgstr) {
		this(act, R.string.nomatch_hint, R.drawable.empty_logo);
		// Set after delegation, so at bind time the string replaces the default hint while the
		// default logo stays.
		msg = msgstr;
	}

	public NoMatchListItemData(Context act, int empty_message_id,
			int empty_logo_id) {
		// A -1 text id and a null listener hide the action button; for example, new
		// NoMatchListItemData(ctx) shows only the nomatch hint and the empty logo.
		this(act, empty_message_id, empty_logo_id, -1, null);
	}

	public NoMatchListItemData(Context act, int empty_message_id,
			int empty_logo_id, int btn_text_id, OnClickListener listener) {
		mContext = act;
		mEmptyLogoId = empty_logo_id;
		mEmptyMsgId = empty_message_id;
		mBtnTextId = btn_text_id;
		mListener = listener;
	}

	@Override
	public View getView(int position, ViewGroup container) {
		View root = LayoutInflater.from(mContext).inflate(
				R.layout.result_empty_layout, null);
		root.setOnClickListener(mListener);
		updateView(root, position, container);
		return root;
	}

	@Override
	public void updateView(View v, int position, ViewGroup container) {
		TextView emptyMes = (TextView) v.findViewById(R.id.empty_message);
		// Each view is made visible first, so a recycled view hidden by an earlier bind reappears
		// when this item has content.
		emptyMes.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(msg)) {
			emptyMes.setText(msg);
		} else {
			if (mEmptyMsgId != -1) {
				emptyMes.setText(mEmptyMsgId);
			} else {
				emptyMes.setVisibility(View.GONE);
			}
		}

		ImageView emptyImageView = (ImageView) v.findViewById(R.id.empty_logo);
		emptyImageView.setVisibility(View.VISIBLE);
		if (mEmptyLogoId != -1) {
			emptyImageView.setImageResource(mEmptyLogoId);
		} else {
			emptyImageView.setVisibility(View.GONE);
		}

		final Button btn = (Button) v.findViewById(R.id.empty_btn);
		btn.setVisibility(View.VISIBLE);
		if (mBtnTextId != -1) {
			btn.setText(mBtnTextId);
			// The button uses the same listener as the row itself.
			btn.setOnClickListener(mListener);
		} else {
			btn.setVisibility(View.GONE);
		}
		v.setBackgroundColor(mBgColor);
	}

}
