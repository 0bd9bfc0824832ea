/*
 * Shows an image passed as encoded bytes in the img extra inside a ClipImageLayout and returns the
 * clipped region as JPEG bytes under the same extra. The title bar's second right button is the
 * only click source registered, so any click confirms the clip and finishes with RESULT_OK.
 */
package com.student.ischool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.student.ischool.R;
import com.student.ischool.framework.activity.CustomFrameActivity;
import com.student.ischool.framework.view.TitleActionBar;
import com.student.ischool.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;

public class ClipImageActivity extends CustomFrameActivity implements
		View.OnClickListener {

	byte[] imgdata;
	ClipImageLayout cl;
	Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_img_layout);
		imgdata = getIntent().getByteArrayExtra("img");
		cl = (ClipImageLayout) findViewById(R.id.clipImageLayout);
		mBitmap = BitmapFactory
				.decodeByteArray(imgdata, 0, imgdata.length);
		cl.setImg(mBitmap);
		TitleActionBar titlebar = (TitleActionBar) getTitleBar();
		titlebar.getTextView().setVisibility(View.GONE);
		titlebar.getRightBtn2().setImageResource(R.drawable.sure_icon_enable);
		titlebar.getRightBtn2().setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the decoded source bitmap's pixel memory when the screen goes away.
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public void onClick(View view) {

		Bitmap temp = cl.clip();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail; the bytes are written out before the clipped bitmap
		// is recycled below.
		temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if(temp != null && !temp.isRecycled()){
			temp.recycle();
		}
		Intent intent = new Intent();
		intent.putExtra("img", baos.toByteArray());
		setResult(RESULT_OK, intent);
		finish();
	}
}
