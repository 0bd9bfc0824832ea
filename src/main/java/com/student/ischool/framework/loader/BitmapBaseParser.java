/*
 * Turns a downloaded response or a raw stream into an image and reports the result through the
 * subclass's onBitmapLoad callback. The constructor records the screen size as the fallback
 * target, and setDesiredSize can replace it before parsing. doParse takes one of two paths. With
 * an HttpResponse, it checks the status, unwraps gzip or WMLC content, buffers the bytes, and
 * tries GIF decoding before plain bitmap decoding. Without a response, it buffers the stream
 * directly and skips a disturb code prefix before the GIF check.
 */
package com.student.ischool.framework.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.AspireUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.kxml2.wap.wml.WmlcInputStream;

/**
 * Subclasses receive each outcome through onBitmapLoad. A failure arrives as null bitmap and
 * drawable plus a reason string, and a success carries a null reason.
 */
public abstract class BitmapBaseParser extends HtmlParser {
	private final String TAG = "BitmapBaseParser";
	protected byte[] mBitmapData;
	protected int mDesiredWidth;
	protected int mDesiredHeight;
	protected boolean mBeCancel = false;
	private Context mContext;
	/**
	 * Screen pixel size, used as the decode target whenever no usable desired size has been set.
	 */
	private int mMaxWidth, mMaxHeight;

	abstract public void onBitmapLoad(Bitmap bitmap, Drawable drawable,
			String errormsg, boolean isfake);
	
	BitmapBaseParser(Context context) {
		super();
		mContext = context;
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		mMaxWidth = dm.widthPixels;
		mMaxHeight = dm.heightPixels;
	}

	/**
	 * If either value is zero or negative, doParse ignores both and decodes to the screen size.
	 */
	public void setDesiredSize(int desiredWidth, int desiredHeight) {
		mDesiredWidth = desiredWidth;
		mDesiredHeight = desiredHeight;
	}

	protected byte[] getBitmapData(){
		return mBitmapData;
	}
	
	@Override
	public void onPrepare() {
		super.onPrepare();
		mBeCancel = false;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		mBeCancel = true;
	}
	
	@Override
	public void doParse(String url, HttpResponse httpresp, InputStream is,
			String postData) {
		String reason = null;
		if (httpresp != null) {
			StatusLine status = httpresp.getStatusLine();
			// The failure reason is chosen in this order: a missing stream, then a missing status
			// line, then a non-200 code. For example, a 404 response reports "Http Status="
			// followed by its reason phrase.
			if (is == null || status == null || status.getStatusCode()!=200) {
				if (is == null) {
					reason = this.getErrorString();
					if (reason == null || reason.length() == 0) {
						reason = "InputStream is null1";
					}
				} else if (status == null) {
					reason = "Http StatusLine is null";
				} else {
					reason = "Http Status=" + status.getReasonPhrase();
				}
				onBitmapLoad(null, null, reason, false);
				AspLog.w(TAG, "doParse fail,ur=" + url+",reason="+reason);
			} else {

				String encodetype = "";
				Header header = httpresp
						.getFirstHeader("Content-Encoding");
				if (header != null) {
					encodetype = header.getValue();
				}
				String contenttype = "";
				header = httpresp.getFirstHeader("Content-Type");
				if (header != null) {
					contenttype = header.getValue();
				}

				// Set only when this method wraps the stream, so the finally block closes just the
				// wrapper it created here.
				boolean newis = false;
				// A lastIndexOf result above -1 works as a contains test. Gzip encoding wins over
				// a WMLC content type, so a response that has both is only gunzipped.
				if (encodetype.lastIndexOf("gzip") > -1) {
					try {
						is = new GZIPInputStream(is);
						newis = true;
					} catch (IOException e) {
						e.printStackTrace();
						// Recording a reason here skips decoding entirely and sends this message
						// through the else branch below.
						reason = e.getMessage();
					}
				} else if (contenttype
								.lastIndexOf("application/vnd.wap.wmlc") > -1) {
					try {
						is = new WmlcInputStream(is);
						newis = true;
					} catch (Exception e) {
						e.printStackTrace();
						reason = e.getMessage();
					}

				}

				try {
					if (reason == null){
						mBitmapData = AspireUtils.getInputStreamBytes(is);
						BitmapLoader.Size desiredSize = new BitmapLoader.Size(mDesiredWidth, mDesiredHeight);
						// For example, a desired size of 0x200 falls back to the full screen width
						// and height.
						if(mDesiredWidth <= 0 || mDesiredHeight <= 0){
							desiredSize.width = mMaxWidth;
							desiredSize.height = mMaxHeight;
						}
						
						Drawable dw = null;
						// GIF data is tried first. The code falls through to plain bitmap decoding
						// when the data is not a GIF, when read returns nonzero, or when no
						// drawable is produced.
						if(GifDecoder.isGif(mBitmapData,0)){
							GifDecoder decoder = new GifDecoder();
							if(decoder.read(mBitmapData, 0) == 0){
								dw = decoder.getDrawable(mContext);
							}
						}
						if(dw == null){
							Bitmap bitmap = BitmapLoader.decodeBitmap(mBitmapData, desiredSize, null, false);
							if (bitmap == null) {
								reason = "decode1 fail";
								AspLog.h(TAG, "RespHeader1",httpresp.getAllHeaders());
							}
							onBitmapLoad(bitmap,null, reason, false);
						}else{
							Bitmap bitmap = null;
							// For an animation, the first frame's bitmap goes along with the
							// drawable. Otherwise the bitmap argument is null.
							if(dw instanceof AnimationDrawable){
								AnimationDrawable adw = (AnimationDrawable) dw;
								Drawable firstFrame = adw.getFrame(0);
								if(firstFrame != null && firstFrame instanceof BitmapDrawable){
									bitmap = ((BitmapDrawable)firstFrame).getBitmap();
								}
							}
							onBitmapLoad(bitmap,dw, reason, false);
						}
					} else {
						onBitmapLoad(null, null, reason, false);
					}
				} catch (Exception e) {
					reason = e.getMessage();
					onBitmapLoad(null, null, reason, false);
				} catch (Error e) {
					reason = e.getMessage();
					onBitmapLoad(null, null, reason, false);
				} finally {
					if (newis) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Drops the buffered bytes after every outcome, so the parser does not keep
					// the raw data between requests.
					mBitmapData = null;
				}
			}
		} else {
			// With no HTTP response there is no status or encoding to check, so the stream is read
			// as is.
			if (is == null) {
				reason = this.getErrorString();
				if (reason == null || reason.length() == 0) {
					reason = "InputStream2 is null";
				}
				onBitmapLoad(null, null, reason, false);
			}else{
				try {
				mBitmapData = AspireUtils.getInputStreamBytes(is);
				BitmapLoader.Size desiredSize = new BitmapLoader.Size(mDesiredWidth, mDesiredHeight);
				if(mDesiredWidth <= 0 || mDesiredHeight <= 0){
					desiredSize.width = mMaxWidth;
					desiredSize.height = mMaxHeight;
				}
				Drawable dw = null;
				// skip the disturb code prefix when the data carries one
				int offset = 0;
				// The offset stays 0 when the prefix does not match, so GIF detection then starts
				// at the first byte.
				if(DisturbCodeOutputStream.isDisturbCodeMatched(mBitmapData)){
					offset = DisturbCodeOutputStream.getDisturbCodeLength();
				}
				if(GifDecoder.isGif(mBitmapData,offset)){
					GifDecoder decoder = new GifDecoder();
					if(decoder.read(mBitmapData, offset) == 0){
						dw = decoder.getDrawable(mContext);
					}
				}
				if(dw == null){
					Bitmap bitmap = BitmapLoader.decodeBitmap(mBitmapData, desiredSize,null,true);
					if (bitmap == null) {
						reason = "decode2 fail";
					}
					mBitmapData = null;
					// This is the only call that passes true as the last callback argument.
					onBitmapLoad(bitmap,null, reason,true);
				} else {
					mBitmapData = null;
					Bitmap bitmap = null;
					if(dw instanceof AnimationDrawable){
						AnimationDrawable adw = (AnimationDrawable) dw;
						Drawable firstFrame = adw.getFrame(0);
						if(firstFrame != null && firstFrame instanceof BitmapDrawable){
							bitmap = ((BitmapDrawable)firstFrame).getBitmap();
						}
					}
					onBitmapLoad(bitmap,dw, reason, false);
				}
				} catch (Exception e) {
					// Both catch blocks clear the buffer themselves because this path has no
					// finally block.
					mBitmapData = null;
					onBitmapLoad(null, null, e.getMessage(), false);
				} catch (Error e) {
					mBitmapData = null;
					onBitmapLoad(null, null, e.getMessage(), false);
				}
			}
		}
	}

}
