/*
 * Describes one tab: a name given as a string resource id or as literal text, an icon resource,
 * and either a Fragment to show or an Intent to launch, plus an optional logo Size and a flag for
 * showing a new mark. Constructors taking an int name set mTabName to "" and keep the id, while
 * those taking a String set mTabNameRes to -1. As a Parcelable, writeToParcel writes name, name
 * id, icon, the Intent as a length-prefixed byte array, then the logo size, and CREATOR reads them
 * back in that same order. mFragment and mHaveNew are not written, so a spec rebuilt from a parcel
 * has a null fragment and mHaveNew false.
 */
package com.student.ischool.framework.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.student.ischool.framework.model.Size;

public class TabCreateSpec implements Parcelable {

	public int mTabNameRes;
	public int mTabIconRes;
	public Size mLogoSize;
	/**
	 * The tab is new,need to show new flag
	 */
	public boolean mHaveNew;
	/**
	 * The intent start the activity when the tab is pressed;
	 */
	public Intent mIntent;
	/**
	 * tab name
	 */
	public String mTabName;
	/**
	 * When use the tab to show the fragment instance,use this member;
	 */
	public Fragment mFragment;

	/**
	 * Used by CREATOR, which fills every parcelled field itself after this leaves them at their
	 * defaults.
	 */
	private TabCreateSpec() {

	}

	public TabCreateSpec(int name, int icon, Fragment fragment) {
		mTabName = "";
		mTabNameRes = name;
		mTabIconRes = icon;
		this.mFragment = fragment;
	}

	public TabCreateSpec(String name, int icon, Fragment fragment) {
		mTabName = name;
		mTabNameRes = -1;
		mTabIconRes = icon;
		this.mFragment = fragment;
	}
	
	public TabCreateSpec(int name, int icon, Intent intent) {
		mTabName = "";
		mTabNameRes = name;
		mTabIconRes = icon;
		this.mIntent = intent;
	}

	public TabCreateSpec(String name, int icon, Intent intent) {
		mTabName = name;
		mTabNameRes = -1;
		mTabIconRes = icon;
		this.mIntent = intent;
	}

	public TabCreateSpec(String name, int icon, Intent intent, Size size) {
		this(name, icon, intent);
		this.mLogoSize = size;
	}
	
	public TabCreateSpec(String name, int icon, Intent intent, boolean haveNew) {
		this(name, icon, intent);
		this.mHaveNew = haveNew;
	}
	
	public TabCreateSpec(String name, int icon, Fragment fragment, Size size) {
		this(name, icon, fragment);
		this.mLogoSize = size;
	}
	
	public TabCreateSpec(String name, int icon, Fragment fragment, boolean haveNew) {
		this(name, icon, fragment);
		this.mHaveNew = haveNew;
	}

	@Override
	public int hashCode() {
		// Prefers the name text, then a positive name resource id, and falls back to the identity
		// hash when neither is usable.
		if (mTabName != null)
			return mTabName.hashCode();
		else if (mTabNameRes > 0)
			return mTabNameRes;
		else
			return super.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null name is written as "", so the reading side gets "" back rather than null.
		dest.writeString(mTabName != null ? mTabName : "");
		dest.writeInt(mTabNameRes);
		dest.writeInt(mTabIconRes);
		// Write out the intent info
		Parcel in = Parcel.obtain();
		// With no intent the temporary parcel stays empty, its marshalled length is 0, and CREATOR
		// then restores a null intent.
		if (mIntent != null)
			mIntent.writeToParcel(in, flags);
		in.setDataPosition(0);
		final byte[] intentBytes = in.marshall();
		// The length goes first so the reader can size its array before reading the bytes.
		dest.writeInt(intentBytes.length);
		dest.writeByteArray(intentBytes);
		// Recycled only after marshall has copied the bytes out.
		in.recycle();
		dest.writeParcelable(mLogoSize, flags);
	}

	public static final Parcelable.Creator<TabCreateSpec> CREATOR = new Parcelable.Creator<TabCreateSpec>() {
		@Override
		public TabCreateSpec createFromParcel(Parcel source) {
			TabCreateSpec spec = new TabCreateSpec();
			spec.mTabName = source.readString();
			spec.mTabNameRes = source.readInt();
			spec.mTabIconRes = source.readInt();
			// Reads must follow exactly the order writeToParcel used, or every later field is read
			// from the wrong position.
			final int intentSize = source.readInt();
			final byte[] intentBytes = new byte[intentSize];
			source.readByteArray(intentBytes);
			Parcel in = Parcel.obtain();
			in.unmarshall(intentBytes, 0, intentSize);
			in.setDataPosition(0);
			// A zero length means no intent was written, matching the null case on the write side.
			spec.mIntent = intentSize > 0 ? Intent.CREATOR.createFromParcel(in) : null;
			Bundle tmp = spec.mIntent != null ? spec.mIntent.getExtras() : null;
			if (tmp != null) {
				Log.i("TAG", "bundlesize=" + tmp.size());
			}
			in.recycle();
			// Size's class loader is passed so the parcelled Size class can be resolved.
			spec.mLogoSize = source.readParcelable(Size.class.getClassLoader());
			return spec;
		}

		@Override
		public TabCreateSpec[] newArray(int size) {
			return new TabCreateSpec[size];
		}
	};

}
