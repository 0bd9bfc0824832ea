/*
 * Serializes an object graph to JSON text by reflection, writing straight to a UTF-8 writer over
 * the given stream. writeValue picks the form for each value and recurses through arrays,
 * collections, maps and public fields, while isData filters out values that are not plain data.
 * mWriting holds the objects on the current path, so a reference back to an ancestor is written as
 * null instead of recursing forever. writeObject flushes after each value, and close also closes
 * the stream.
 */
package com.student.ischool.framework.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Writes an object as JSON (UTF-8): every public instance field becomes a member of the same
 * name, the reverse of JsonObjectReader. Null fields are left out; arrays, Collections and Maps
 * become JSON arrays and objects. Listeners, views and other non-data values are not written.
 */
public class JsonObjectWriter {

	private final Writer mWriter;

	/** Objects being written, to stop on a reference cycle. */
	private final IdentityHashMap<Object, Boolean> mWriting = new IdentityHashMap<Object, Boolean>();

	public JsonObjectWriter(OutputStream out) {
		try {
			mWriter = new OutputStreamWriter(out, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected in practice.
			throw new IllegalStateException(e);
		}
	}

	public void writeObject(Object obj) throws IllegalArgumentException, IllegalAccessException, IOException {
		writeValue(obj);
		mWriter.flush();
	}

	public void close() throws IOException {
		mWriter.close();
	}

	public static String writeObjectAsString(Object obj)
			throws IllegalArgumentException, IllegalAccessException, IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		JsonObjectWriter writer = new JsonObjectWriter(bos);
		writer.writeObject(obj);
		writer.close();
		// close has flushed the writer, so the bytes are complete before decoding.
		return new String(bos.toByteArray(), "UTF-8");
	}

	private void writeValue(Object value) throws IllegalAccessException, IOException {
		if (value == null) {
			mWriter.write("null");
		} else if (value instanceof CharSequence || value instanceof Character) {
			writeString(value.toString());
		} else if (value instanceof Number) {
			writeNumber((Number) value);
		} else if (value instanceof Boolean) {
			mWriter.write(value.toString());
		} else if (value instanceof Enum) {
			writeString(((Enum<?>) value).name());
		} else if (mWriting.containsKey(value)) {
			mWriter.write("null");
		} else {
			mWriting.put(value, Boolean.TRUE);
			try {
				if (value.getClass().isArray()) {
					mWriter.write('[');
					int n = Array.getLength(value);
					for (int i = 0; i < n; i++) {
						if (i > 0) mWriter.write(',');
						Object item = Array.get(value, i);
						// Non-data items are written as null rather than left out, so array
						// positions stay the same.
						writeValue(isData(item) ? item : null);
					}
					mWriter.write(']');
				} else if (value instanceof Collection) {
					mWriter.write('[');
					boolean first = true;
					for (Object item : (Collection<?>) value) {
						if (!first) mWriter.write(',');
						first = false;
						writeValue(isData(item) ? item : null);
					}
					mWriter.write(']');
				} else if (value instanceof Map) {
					mWriter.write('{');
					boolean first = true;
					for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
						// Entries with null or non-data values are left out. Keys become strings
						// through String.valueOf, so an Integer key 1 becomes "1".
						if (e.getValue() == null || !isData(e.getValue())) continue;
						if (!first) mWriter.write(',');
						first = false;
						writeString(String.valueOf(e.getKey()));
						mWriter.write(':');
						writeValue(e.getValue());
					}
					mWriter.write('}');
				} else {
					writeFields(value);
				}
			} finally {
				// Removed once the value is done, so the same object reached again by another path
				// is written again.
				mWriting.remove(value);
			}
		}
	}

	private void writeFields(Object obj) throws IllegalAccessException, IOException {
		mWriter.write('{');
		boolean first = true;
		// Fields come in the order getFields returns them, which Java does not specify. Unlike in
		// the reader, final fields are written.
		for (Field f : obj.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
				continue;
			}
			Class<?> type = f.getType();
			// A field declared as an interface other than Collection, Map or CharSequence, such as
			// a listener, is skipped whatever it holds.
			if (type.isInterface() && !Collection.class.isAssignableFrom(type)
					&& !Map.class.isAssignableFrom(type) && type != CharSequence.class) {
				continue;
			}
			Object v = f.get(obj);
			if (v == null || !isData(v)) {
				continue;
			}
			if (!first) mWriter.write(',');
			first = false;
			writeString(f.getName());
			mWriter.write(':');
			writeValue(v);
		}
		mWriter.write('}');
	}

	/** Only plain data is written: no listeners, views, contexts or other framework objects. */
	private static boolean isData(Object v) {
		if (v == null || v instanceof CharSequence || v instanceof Number || v instanceof Boolean
				|| v instanceof Character || v instanceof Enum || v instanceof Collection
				|| v instanceof Map || v.getClass().isArray()) {
			return true;
		}
		if (v instanceof android.content.Context || v instanceof android.view.View
				|| v instanceof android.os.Handler) {
			return false;
		}
		// An anonymous class counts as data only when it extends a class, like new
		// Result_v4<X>(){}; one that only implements interfaces does not.
		if (v.getClass().isAnonymousClass()) {
			return v.getClass().getSuperclass() != Object.class;
		}
		String name = v.getClass().getName();
		return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax."));
	}

	private void writeNumber(Number n) throws IOException {
		if (n instanceof Double || n instanceof Float) {
			double d = n.doubleValue();
			// JSON has no NaN or Infinity literals, so such float and double values become null.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				mWriter.write("null");
				return;
			}
		}
		mWriter.write(n.toString());
	}

	private void writeString(String s) throws IOException {
		mWriter.write('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				mWriter.write("\\\"");
				break;
			case '\\':
				mWriter.write("\\\\");
				break;
			case '\n':
				mWriter.write("\\n");
				break;
			case '\r':
				mWriter.write("\\r");
				break;
			case '\t':
				mWriter.write("\\t");
				break;
			case '\b':
				mWriter.write("\\b");
				break;
			case '\f':
				mWriter.write("\\f");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					mWriter.write(String.format("\\u%04x", (int) c));
				} else {
					mWriter.write(c);
				}
			}
		}
		mWriter.write('"');
	}
}
