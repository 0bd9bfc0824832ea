/*
 * Fills an existing Java object from an XML pull-parser stream by reflection: each element whose
 * tag matches a declared field name, searched up the superclass chain, is parsed by the field's
 * type and assigned. readObject finds the first start tag, maps the root element's attributes
 * unless told otherwise, then loops over elements at one depth and dispatches each through
 * readFieldObject to a scalar reader, an array reader that collects same-named siblings, or a
 * nested readObject. The parser, its AttributeSet view and the ObjectAttributeSet given to
 * readObject are shared by every reader, so each reader must leave the parser where the loop
 * expects it. Most failures are logged or printed and swallowed, so a bad value leaves 0, false or
 * null in the field.
 */
package com.android.xml.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ReflectHelper;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Read xml object.
 */
public class XMLObjectReader {

	/**
	 * Every reader consumes events from this one parser, so the order of calls decides which
	 * element each reads; if a stream constructor fails before it is created it stays null and
	 * readObject returns at once.
	 */
	private XmlPullParser mXmlPullParser = null;

	/**
	 * Reports the attributes of whatever start tag the parser is on, so attributes must be read
	 * before nextText or next moves past that tag.
	 */
	private AttributeSet mAttributeSet = null;

	/**
	 * Replaced by each public readObject call and reused by nested reads; while null,
	 * readAttributes returns null and no attribute mapping happens.
	 */
	private ObjectAttributeSet mObjAttributeSet = null;

	/**
	 * Assigned from the runtime class's simple name only in the Reader constructor.
	 */
	private String TAG;
	/** Read xml object from specify root . **/
	private boolean mRootSkipped = false;

	/**
	 * Picks the Resources accessor matching the type name; any other name throws
	 * IllegalArgumentException before the attribute view is built.
	 */
	public XMLObjectReader(Context context, int rscId, String rscType) {
		boolean valid = true;
		if ("xml".equals(rscType)) {
			mXmlPullParser = context.getResources().getXml(rscId);
		} else if ("layout".equals(rscType)) {
			mXmlPullParser = context.getResources().getLayout(rscId);
		} else if ("anim".equals(rscType)) {
			mXmlPullParser = context.getResources().getAnimation(rscId);
		} else {
			valid = false;
		}
		if (!valid) {
			throw new IllegalArgumentException("Invalid type =" + rscType + ",only support xml,layout,anim");
		}
		mAttributeSet = Xml.asAttributeSet(mXmlPullParser);
	}

	/**
	 * Any exception during setup is logged and leaves the reader partly initialized rather than
	 * propagating.
	 */
	public XMLObjectReader(InputStream reader, String inputEncoding) {

		try {
			mXmlPullParser = Xml.newPullParser();
			mXmlPullParser.setInput(reader, inputEncoding);
			mAttributeSet = Xml.asAttributeSet(mXmlPullParser);
			// setFeature catches its own failures, so an unsupported feature is only logged and
			// the later features are still tried.
			setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			setFeature("http://xmlpull.org/v1/doc/features.html#report-namespace-prefixes", true);
			setFeature("http://xmlpull.org/v1/doc/features.html#validation", true);
		} catch (Exception e) {
			AspLog.e(TAG, "Fail to initialize XMLObjectRead, reason=" + e);
		}

	}

	/** Construct XMLObjectReader with xml stream. **/
	public XMLObjectReader(Reader reader) {
		TAG =getClass().getSimpleName();
		try {
			mXmlPullParser = Xml.newPullParser();
			// Relaxed mode is requested before input is attached here, unlike the InputStream
			// constructor.
			setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			mXmlPullParser.setInput(reader);
			mAttributeSet = Xml.asAttributeSet(mXmlPullParser);
		} catch (Exception e) {
			AspLog.e(TAG, "Fail to initialize XMLObjectRead, reason=" + e);
		}
	}

	/** Construct XMLObjectReader with xml text. **/
	public XMLObjectReader(String xml) {
		// Routes the text through the Reader constructor, so it gets the same relaxed setting and
		// error handling.
		this(new StringReader(xml));
	}

	/** Set skip root element when read. **/
	public void setReadFromRoot(boolean readFromRoot) {
		// True makes the next readObject treat the current start tag as a field element; false,
		// the default, maps the current element's attributes onto the object and reads its
		// children as fields.
		this.mRootSkipped = readFromRoot;
	}

	private void setFeature(String feature, boolean yes) {
		try {
			mXmlPullParser.setFeature(feature, yes);
		} catch (Exception e) {
			AspLog.e(TAG, "Fail to setFeature, reason=" + e);
		}
	}

	/**
	 * Attributes are captured before nextText because nextText leaves the parser on this element's
	 * end tag; parseBoolean gives true only for "true" in any case, so "yes" stores false. Boxed
	 * fields also get attribute mapping on the stored value, primitive fields do not.
	 */
	private void readBoolean(Object obj, Field field) {
		ObjectAttributes baSet = readAttributes();
		boolean value = false;
		try {
			value = Boolean.parseBoolean(mXmlPullParser.nextText().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Boolean.class.equals(field.getType())) {
				field.set(obj, value);
				if (baSet != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), baSet);
				}
			} else {
				field.setBoolean(obj, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Array items are repeated sibling elements named after the field, e.g.
	 * <flags>true</flags><flags>no</flags> gives {true, false}. After each item ensureEventType
	 * moves from the end tag to the next start tag at this depth; the first sibling with another
	 * name ends the loop and stays current, which readObject then treats as the next field.
	 */
	private void readBooleanArray(Object obj, Field field) {
		int depth = mXmlPullParser.getDepth();
		List<Boolean> list = new ArrayList<Boolean>();

		try {
			Boolean value = false;
			String xmlFieldName = field.getName();
			mXmlPullParser.getEventType();
			String tagName = mXmlPullParser.getName();
			while (xmlFieldName.equals(tagName)) {
				String text = mXmlPullParser.nextText();
				try {
					value = Boolean.parseBoolean(text);
				} catch (Exception e) {
				}
				list.add(value);
				if (!ensureEventType(mXmlPullParser.getEventType(), depth, true)) {
					break;
				}
				tagName = mXmlPullParser.getName();
			}

			if (list.size() == 0) {
				field.set(obj, null);
			} else {
				depth = mXmlPullParser.getDepth();
				Boolean[] array = new Boolean[list.size()];
				list.toArray(array);
				field.set(obj, array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readByte(Object obj, Field field) {
		ObjectAttributes baSet = readAttributes();
		byte value = 0;
		try {
			// Parsed as an int and narrowed by the cast, so "200" stores -56 and "300" stores 44.
			value = (byte) (Integer.parseInt(mXmlPullParser.nextText().trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Byte.class.equals(field.getType())) {
				field.set(obj, value);
				if (baSet != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), baSet);
				}
			} else {
				field.setByte(obj, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readByteArray(Object obj, Field field) {
		int depth = mXmlPullParser.getDepth();
		List<Byte> list = new ArrayList<Byte>();

		try {
			String xmlFieldName = field.getName();
			mXmlPullParser.getEventType();
			String tagName = mXmlPullParser.getName();
			while (xmlFieldName.equals(tagName)) {
				String text = mXmlPullParser.nextText();
				byte value = 0;
				try {
					// The value is reset per item, so an unparsable item is stored as 0 rather
					// than repeating the previous one.
					value = (byte) Integer.parseInt(text);
				} catch (Exception e) {
				}
				list.add(value);
				if (!ensureEventType(mXmlPullParser.getEventType(), depth, true)) {
					break;
				}
				tagName = mXmlPullParser.getName();
			}

			if (list.size() == 0) {
				field.set(obj, null);
			} else {
				depth = mXmlPullParser.getDepth();
				Byte[] array = new Byte[list.size()];
				list.toArray(array);
				field.set(obj, array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readDouble(Object obj, Field field) {
		ObjectAttributes baSet = readAttributes();
		double value = 0;
		try {
			value = Double.parseDouble(mXmlPullParser.nextText().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Double.class.equals(field.getType())) {
				field.set(obj, value);
				if (baSet != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), baSet);
				}
			} else {
				field.setDouble(obj, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readDoubleArray(Object obj, Field field) {

	}

	/**
	 * A null type code means the class is not one of the coded kinds listed below, so it is read
	 * as a nested object or an object array; for coded kinds isArray picks the array reader.
	 */
	private void readFieldObject(Object obj, Field itemField, Class<?> objClass) {
		Integer type = XMLDataType.get(objClass);
		if (type == null) {
			if (objClass.isArray()) {
				readObjectArray(obj, itemField);
			} else {
				readObject(obj, itemField);
			}
			return;
		}
		// type codes: 1 byte, 3 int, 4 short, 5 long, 6 float, 7 double, 8 boolean, 9 string
		switch (type) {
		case 4:
			if (objClass.isArray()) {
				readShortArray(obj, itemField);
			} else {
				readShort(obj, itemField);
			}
			break;
		case 8:
			if (objClass.isArray()) {
				readBooleanArray(obj, itemField);
			} else {
				readBoolean(obj, itemField);
			}
			break;
		case 3:
			if (objClass.isArray()) {
				readIntArray(obj, itemField);
			} else {
				readInt(obj, itemField);
			}
			break;
		case 9:
			if (objClass.isArray()) {
				readStringArray(obj, itemField);
			} else {
				readString(obj, itemField);
			}
			break;
		case 5:
			if (objClass.isArray()) {
				readLongArray(obj, itemField);
			} else {
				readLong(obj, itemField);
			}
			break;
		case 6:
			if (objClass.isArray()) {
				readFloatArray(obj, itemField);
			} else {
				readFloat(obj, itemField);
			}
			break;
		case 7:
			if (objClass.isArray()) {
				readDoubleArray(obj, itemField);
			} else {
				readDouble(obj, itemField);
			}
			break;
		case 1:
			if (objClass.isArray()) {
				readByteArray(obj, itemField);
			} else {
				readByte(obj, itemField);
			}
			break;
		}
	}

	private void readFloat(Object obj, Field field) {
		ObjectAttributes baSet = readAttributes();
		float value = 0;
		try {
			value = Float.parseFloat(mXmlPullParser.nextText().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Float.class.equals(field.getType())) {
				field.set(obj, value);
				if (baSet != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), baSet);
				}
			} else {
				field.setFloat(obj, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readFloatArray(Object obj, Field field) {

	}

	private void readInt(Object obj, Field field) {
		ObjectAttributes baSet = readAttributes();
		int value = 0;
		try {
			value = Integer.parseInt(mXmlPullParser.nextText().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Integer.class.equals(field.getType())) {
				field.set(obj, value);
				if (baSet != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), baSet);
				}
			} else {
				field.setInt(obj, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readIntArray(Object obj, Field field) {

	}

	private void readLong(Object obj, Field field) {
		ObjectAttributes baSet = readAttributes();
		long value = 0;
		try {
			value = Long.parseLong(mXmlPullParser.nextText().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Long.class.equals(field.getType())) {
				field.set(obj, value);
				if (baSet != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), baSet);
				}
			} else {
				field.setLong(obj, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readLongArray(Object obj, Field field) {

	}

	/**
	 * Walks from cls up through superclasses, so fields declared in a parent class, private ones
	 * included, are found; the search stops before Object and throws NoSuchFieldException when cls
	 * is Object or the chain reaches it.
	 */
	private Field getDeclaredField(Class<?> cls, String name) throws NoSuchFieldException {
		if (cls.equals(Object.class)) {
			throw new NoSuchFieldException(name);
		}
		while (true) {
			try {
				return cls.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				cls = cls.getSuperclass();
				if (cls.equals(Object.class)) {
					throw new NoSuchFieldException(name);
				}
			}
		}
	}

	/**
	 * Passing a null attribute set means no element attributes are read or mapped.
	 */
	public void readObject(Object obj) {
		readObject(obj, (ObjectAttributeSet) null);
	}

	/**
	 * Read object from current element.
	 *
	 * @param obj
	 * @param attrSet
	 */
	public void readObject(Object obj, ObjectAttributeSet attrSet) {
		if (mXmlPullParser == null) {
			return;
		}
		mObjAttributeSet = attrSet;
		Class<?> objClass = obj.getClass();
		try {
			String xmlTag;
			Field itemField;

			// Skips text, comments and the like up to the first start tag; reaching the document
			// end throws InflateException, which the outer catch logs.
			int firstType = mXmlPullParser.getEventType();
			while (firstType != XmlPullParser.START_TAG && firstType != XmlPullParser.END_DOCUMENT) {
				firstType = mXmlPullParser.next();
			}
			if (firstType != XmlPullParser.START_TAG) {
				throw new InflateException(mXmlPullParser.getPositionDescription() + ": No start tag found!");
			}

			// <member id="12">
			// <name>sdsf</name>
			// <position format="degp">1,2,3</position>
			// </member>
			int depth = mXmlPullParser.getDepth();
			// skip root
			if (!mRootSkipped) {
				// Set before the children are read so nested readObject calls do not map their own
				// element's attributes again and read its children as fields directly.
				mRootSkipped = true;
				ObjectAttributes baSet = readAttributes();
				if (baSet != null) {
					// mObjAttributeSet is non-null here, because readAttributes returns null
					// whenever it is null.
					mObjAttributeSet.mapAttributes(obj, baSet);
				}
				// Fields are the root's children, so the working depth is one deeper and
				// requireDepth moves to the first child; firstType is still START_TAG, so the
				// loop's first ensureEventType accepts that child without advancing.
				depth++;
				requireDepth(depth);
			}
			boolean firstCall = true;
			while (true) {
				// The first pass accepts the current start tag if it is already at field depth.
				// Later passes advance first, unless the previous field reader already stopped on
				// the next field's start tag.
				if (!ensureEventType(firstType, depth, firstCall)) {
					break;
				}
				firstCall = false;
				xmlTag = mXmlPullParser.getName();
				try {
					itemField = getDeclaredField(objClass, xmlTag);
					itemField.setAccessible(true);

					readFieldObject(obj, itemField, itemField.getType());
				} catch (NoSuchFieldException e) {
					AspLog.e(TAG, "readObject fail, field=" + xmlTag + " not exist!");
				} catch (Exception e) {
					AspLog.e(TAG, "readObject fail, field=" + xmlTag + " reason=" + e);
				}

				// A reader that ends on an end tag, like readInt after <id>5</id>, gives firstCall
				// false, so the next pass advances to <name>; array readers end on the next
				// differently named sibling's start tag, which must not be skipped.
				firstType = mXmlPullParser.getEventType();
				firstCall = firstType == XmlPullParser.START_TAG && !xmlTag.equals(mXmlPullParser.getName());
				// Leaving this depth, e.g. at the parent's end tag, ends this object; the outer
				// caller continues from there.
				if (mXmlPullParser.getDepth() < depth) {
					break;
				}
			}

		} catch (Exception e) {
			AspLog.e(TAG, "Error occured during call readObject,reason=" + e);
		}
	}

	/**
	 * The element's attributes are read at its own depth, then ensureEventType moves to its first
	 * child at depth + 1 so the recursive readObject, with the root already handled, reads those
	 * children as fields. An existing field value is filled in place; otherwise an instance is
	 * created by class name, mapped with the attributes and assigned after it is filled.
	 */
	private void readObject(Object parent, Field field) {
		// <Obj attr=abc>123</Obj>
		try {
			int depth = mXmlPullParser.getDepth();
			ObjectAttributes baSet = readAttributes();
			ensureEventType(mXmlPullParser.getEventType(), depth + 1, true);
			Object obj = field.get(parent);
			if (obj == null) {
				String objClass = getClassName(field.getType());
				obj = ReflectHelper.newInstance(objClass);
				if (baSet != null) {
					mObjAttributeSet.mapAttributes(obj, baSet);
				}
				readObject(obj, mObjAttributeSet);	
				field.set(parent, obj);
			} else {
				readObject(obj, mObjAttributeSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each repeated element named after the field becomes one new instance. ensureEventType steps
	 * into that element's first child, readObject fills the instance and returns on the next
	 * shallower event, normally the following sibling's start tag, whose name decides whether the
	 * loop continues.
	 */
	private void readObjectArray(Object item, Field field) {
		// <itemArray>
		//   <item></item>
		//   <item></item>
		//	</itemArray>

		int depth = mXmlPullParser.getDepth();

		List<Object> list = new ArrayList<Object>();
		Class<?> itemClass = field.getType();
		try {
			String objClass = getClassName(itemClass);
			Object obj;
			 String xmlFieldName = field.getName();
			 int type = mXmlPullParser.getEventType();
				 String tagName = mXmlPullParser.getName();
				 while (xmlFieldName.equals(tagName)) {
					 if (!ensureEventType(type, depth + 1, true)) {
						 break;
					 }
					 obj = ReflectHelper.newInstance(objClass);
					 readObject(obj, mObjAttributeSet);
					 list.add(obj);
					 type = mXmlPullParser.getEventType();
					 tagName = mXmlPullParser.getName();
				 }

			if (list.size() == 0) {
				field.set(item, null);
			} else {
				// getClassName strips the array notation, so the element class name and list size
				// are passed to ReflectHelper, and the result is filled in list order.
				Object[] array = (Object[]) ReflectHelper.newInstance(objClass, list.size());
				list.toArray(array);
				field.set(item, array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readShort(Object obj, Field field) {
		ObjectAttributes objAtt = readAttributes();
		short value = 0;
		try {
			value = Short.parseShort(mXmlPullParser.nextText().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (Short.class.equals(field.getType())) {
				field.set(obj, value);
				if (objAtt != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), objAtt);
				}
			} else {
				field.setShort(obj, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readShortArray(Object item, Field field) {

	}

	/**
	 * Text is stored untrimmed, unlike the numeric readers. If reading or the first set fails, the
	 * field is set again with null, or with "" when attributes exist, so mapAttributes gets a
	 * non-null value.
	 */
	private void readString(Object obj, Field field) {
		ObjectAttributes objAtt = readAttributes();
		String value = null;
		try {
			value = mXmlPullParser.nextText();
			try {
				field.set(obj, value);
				if (objAtt != null) {
					mObjAttributeSet.mapAttributes(field.get(obj), objAtt);
				}
				return;
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		try {
			if (objAtt != null) {
				value = "";
			}
			field.set(obj, value);
			if (objAtt != null) {
				mObjAttributeSet.mapAttributes(field.get(obj), objAtt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same sibling-collecting walk as readBooleanArray, with each item's text kept untrimmed.
	 */
	private void readStringArray(Object obj, Field field) {
		int depth = mXmlPullParser.getDepth();
		List<String> list = new ArrayList<String>();

		try {
			String value = null;
			String xmlFieldName = field.getName();
			mXmlPullParser.getEventType();
			String tagName = mXmlPullParser.getName();
			while (xmlFieldName.equals(tagName)) {
				String text = mXmlPullParser.nextText();
				value = text;
				list.add(value);
				if (!ensureEventType(mXmlPullParser.getEventType(), depth, true)) {
					break;
				}
				tagName = mXmlPullParser.getName();
			}

			if (list.size() == 0) {
				field.set(obj, null);
			} else {
				depth = mXmlPullParser.getDepth();
				String[] array = new String[list.size()];
				list.toArray(array);
				field.set(obj, array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run while the parser is on a start tag. Attributes are copied in document order;
	 * ObjectAttributes.setAttribute keeps the first of duplicate names. Returns null when no
	 * attribute set was given or the element has none.
	 */
	private ObjectAttributes readAttributes() {
		if (mObjAttributeSet == null) {
			return null;
		}

		int count = mAttributeSet.getAttributeCount();
		if (count == 0) {
			return null;
		}
		ObjectAttributes baSet = new ObjectAttributes();
		for (int i = 0; i < count; i++) {
			baSet.setAttribute(mAttributeSet.getAttributeName(i), mAttributeSet.getAttributeValue(i));
		}

		return baSet;
	}

	/**
	 * Only moves forward, calling next until the target depth or the document end is reached; if
	 * already at or past the depth nothing is consumed. The caller ignores the returned
	 * exact-depth check.
	 */
	private boolean requireDepth(int depth) {
		int currentDepth = mXmlPullParser.getDepth();
		try {
			int type = mXmlPullParser.getEventType();
			while (depth > currentDepth && type != XmlPullParser.END_DOCUMENT) {

				type = mXmlPullParser.next();
				currentDepth = mXmlPullParser.getDepth();
			}
		} catch (Exception e) {
		}
		return mXmlPullParser.getDepth() == depth;
	}

	/**
	 * With ignoreType, a start tag already at afterDepth is accepted without moving. Otherwise it
	 * advances at least once, skipping deeper content, and stops at the first start tag at
	 * afterDepth or shallower, or at the document end. With afterDepth 2, a sibling at depth 2
	 * returns true; a start tag at depth 1 stops there and returns false. Parser errors return
	 * false.
	 */
	private boolean ensureEventType(int type, int afterDepth, boolean ignoreType) {

		if (type == XmlPullParser.START_TAG && mXmlPullParser.getDepth() == afterDepth && ignoreType){
			return true;
		}
		try {
			while (true) {
				type = mXmlPullParser.next();
				if (type == XmlPullParser.START_TAG && mXmlPullParser.getDepth() <= afterDepth){
					break;
				}
				if (type == XmlPullParser.END_DOCUMENT){
						break;
				}
			}
			return type == XmlPullParser.START_TAG && mXmlPullParser.getDepth() == afterDepth;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * "[Lcom.x.Item;" becomes "com.x.Item"; a plain class name without "[L" or ';' is returned
	 * unchanged.
	 */
	private String getClassName(Class<?> cls) {

		String objClass = cls.getName();
		int indexArray = objClass.indexOf("[L");
		int indexEnd = objClass.indexOf(';');
		if (indexEnd < 0) {
			indexEnd = objClass.length();
		}
		if (indexArray < 0) {
			indexArray = 0;
		} else {
			indexArray += 2;
		}
		objClass = objClass.substring(indexArray, indexEnd);
		return objClass;
	}

}
