package com.android.xml.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * Type codes of the simple field types XMLObjectReader reads from element text:
 * 1 byte, 3 int, 4 short, 5 long, 6 float, 7 double, 8 boolean, 9 string.
 * Primitive, boxed and array forms share one code; any other type gives null.
 */
public final class XMLDataType {

	private static final Map<Class<?>, Integer> TYPES = new HashMap<Class<?>, Integer>();

	static {
		put(1, byte.class, Byte.class, byte[].class, Byte[].class);
		put(3, int.class, Integer.class, int[].class, Integer[].class);
		put(4, short.class, Short.class, short[].class, Short[].class);
		put(5, long.class, Long.class, long[].class, Long[].class);
		put(6, float.class, Float.class, float[].class, Float[].class);
		put(7, double.class, Double.class, double[].class, Double[].class);
		put(8, boolean.class, Boolean.class, boolean[].class, Boolean[].class);
		put(9, String.class, String[].class);
	}

	private XMLDataType() {
	}

	private static void put(int type, Class<?>... classes) {
		for (Class<?> cls : classes) {
			TYPES.put(cls, type);
		}
	}

	public static Integer get(Class<?> cls) {
		return cls == null ? null : TYPES.get(cls);
	}
}
