/*
 * Body item of the Picture type that carries a bitmap as PNG bytes. setBitmap encodes on the way
 * out and readFrom decodes on the way in, so mData and mBitmap describe the same image.
 */
package com.student.ischool.framework.servicemessage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PictureBodyItem extends BodyItem {
	private Bitmap mBitmap;
	
	public PictureBodyItem()  {
		mBitmap = null;
		mType = ItemType.Picture;
	}
	
	public PictureBodyItem(Bitmap bitmap) {
		mType = ItemType.Picture;
		setBitmap(bitmap);
	}
	
	public void setBitmap(Bitmap bitmap) {
		// Stores the bitmap as compressed PNG bytes, which readFrom decodes back into a bitmap.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect; a null bitmap throws here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		
		mData = bos.toByteArray();
		mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	@Override
	public int readFrom(InputStream is) {
		int len =  super.readFrom(is);
		// Decodes only after a successful read; mBitmap becomes null if the bytes are not a
		// decodable image.
		if(len > 0) {
			mBitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
		}
		return len;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		if( mBitmap != null ) {
			sb.append(" bitmap=");
			sb.append("{width="+mBitmap.getWidth());
			sb.append(",height="+mBitmap.getHeight());
			sb.append(",config="+mBitmap.getConfig().name()+"}");			
		} else {
			sb.append(" bitmap=null");
		}
		return sb.toString();		
	}
	
}
