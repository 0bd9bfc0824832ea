package com.student.ischool.framework.servicemessage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class PictureBodyItem extends BodyItem {
	private Bitmap mBitmap;
	
	public PictureBodyItem()  {
		mBitmap = null;
		mType = ItemType.Picture;
	}
	
	public PictureBodyItem(Bitmap bitmap) {
		setBitmap(bitmap);
	}
	
	public void setBitmap(Bitmap bitmap) {
		// Stores raw pixel bytes, rowBytes times height: a 100x50 ARGB_8888 bitmap gives 400 * 50
		// = 20000 bytes.
		int size = bitmap.getRowBytes() * bitmap.getHeight();
		ByteBuffer bf = ByteBuffer.allocate(size);
		bitmap.copyPixelsToBuffer(bf);	
		
		mData = bf.array();
		mBitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	@Override
	public int readFrom(InputStream is) {
		int len =  super.readFrom(is);
		if(len > 0) {
			// decodeByteArray returns null for bytes that are not a decodable image, so mBitmap
			// can stay null after a successful read.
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
