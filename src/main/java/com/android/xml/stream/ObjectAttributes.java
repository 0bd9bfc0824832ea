package com.android.xml.stream;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Attributes of one xml element. For mapping xml attribute set to field of a object.
 */

public class ObjectAttributes {
	/**
	 * Kept in insertion order, so getAttributeName(index) follows the order attributes were added.
	 * Every lookup is a linear scan.
	 */
	List<BasicNameValuePair> mAttributes = new ArrayList<BasicNameValuePair>();

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	ObjectAttributes() {
	}

	/**
	 * Set attribute/value, ignored if an attribute with the same name already exists.
	 *
	 * @param name
	 * @param value
	 */
	void setAttribute(String name, String value) {
		// The first value for a name wins. setAttribute("a","1") followed by setAttribute("a","2")
		// leaves a=1.
		BasicNameValuePair att = getAttribute(name);
		if (att == null) {
			att = new BasicNameValuePair(name, value);
			mAttributes.add(att);
		}
	}

	/**
	 * Get attribute by name.
	 *
	 * @param name
	 * @return the attribute, or null if not found
	 */
	private BasicNameValuePair getAttribute(String name) {
		// A null name never matches, so setAttribute with a null name always appends a new pair.
		if (name == null) {
			return null;
		}
		for (BasicNameValuePair bnv : mAttributes) {
			if (name.equals(bnv.getName())) {
				return bnv;
			}
		}
		return null;
	}

	/**
	 * Get boolean value.
	 *
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public boolean getAttributeBooleanValue(String name, boolean defaultValue) {
		if (TextUtils.isEmpty(name)) {
			return defaultValue;
		}

		String stringValue = null;
		for (BasicNameValuePair bnv : mAttributes) {
			if (name.equals(bnv.getName())) {
				stringValue = bnv.getValue();
				break;
			}
		}
		// A missing attribute and an empty value both yield defaultValue.
		if (TextUtils.isEmpty(stringValue)) {
			return defaultValue;
		}

		try {
			// parseBoolean does not throw. Any text other than "true" in any case gives false, not
			// defaultValue.
			return Boolean.parseBoolean(stringValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Get attribute count.
	 *
	 * @return
	 */
	public int getAttributeCount() {
		return mAttributes.size();
	}

	/**
	 * Get float value.
	 *
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public float getAttributeFloatValue(String name, float defaultValue) {
		if (TextUtils.isEmpty(name)) {
			return defaultValue;
		}

		String stringValue = null;
		for (BasicNameValuePair bnv : mAttributes) {
			if (name.equals(bnv.getName())) {
				stringValue = bnv.getValue();
				break;
			}
		}
		if (TextUtils.isEmpty(stringValue)) {
			return defaultValue;
		}

		try {
			// Text that does not parse, such as "1.5f" or "abc", gives defaultValue instead of
			// throwing.
			return Float.parseFloat(stringValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Get int value.
	 *
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public int getAttributeIntValue(String name, int defaultValue) {
		if (TextUtils.isEmpty(name)) {
			return defaultValue;
		}

		String stringValue = null;
		for (BasicNameValuePair bnv : mAttributes) {
			if (name.equals(bnv.getName())) {
				stringValue = bnv.getValue();
				break;
			}
		}
		if (TextUtils.isEmpty(stringValue)) {
			return defaultValue;
		}

		try {
			// "12px" or a value beyond int range also falls back to defaultValue.
			return Integer.parseInt(stringValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Get attribute list value: the index of the attribute value in options.
	 *
	 * @param name
	 * @param options
	 * @param defaultValue
	 * @return
	 */
	public int getAttributeListValue(String name, String[] options, int defaultValue) {
		return convertValueToList(getAttributeValue(name), options, defaultValue);
	}

	/**
	 * Get attribute name.
	 *
	 * @param index
	 * @return
	 */
	public String getAttributeName(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index >= 0 && index < mAttributes.size()) {
			return mAttributes.get(index).getName();
		}
		return null;
	}

	/**
	 * Get attribute value.
	 *
	 * @param name
	 * @return
	 */
	public String getAttributeValue(String name) {
		for (BasicNameValuePair bnv : mAttributes) {
			if (name.equals(bnv.getName())) {
				return bnv.getValue();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		for (BasicNameValuePair bnv : mAttributes) {
			sb.append(bnv.getName()).append('=').append(bnv.getValue()).append("\n");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert value to its index in options.
	 *
	 * @param value
	 * @param options
	 * @param defaultValue
	 * @return
	 */
	public static final int convertValueToList(CharSequence value, String[] options, int defaultValue) {
		// Matching is exact and case-sensitive, and the first equal option wins. For example, "b"
		// in {"a","b","b"} gives 1, and a null value gives defaultValue.
		if (value != null) {
			for (int i = 0; i < options.length; i++) {
				if (value.equals(options[i])) {
					return i;
				}
			}
		}
		return defaultValue;
	}

}
