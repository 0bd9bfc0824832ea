package com.android.xml.stream;

/**
 * Maps the attributes of an xml element onto the object read from that element.
 */
public interface ObjectAttributeSet {

	void mapAttributes(Object target, ObjectAttributes attrs);
}
