/*
 * Maps one JSON value onto a Java object graph by reflection, pulling tokens from a JsonReader one
 * at a time. readObject starts the walk, and readFields matches member names to the cached public
 * fields of the target's class. readValue turns each value into the field's declared type,
 * resolving type variables first, while readList and the map branch recurse into arrays and
 * objects. mDepth counts nesting so that only the outermost object's simple members are recorded
 * in mTopValues, which checkUniformError, getErrorMsg and getShareUrl read after the walk. A value
 * that cannot be converted comes back as the SKIPPED marker and leaves its field unchanged.
 */
package com.student.ischool.framework.json;

import android.text.TextUtils;

import com.student.ischool.errorhandler.UniformErrorResponse;
import com.student.ischool.framework.util.AspLog;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fills an object's public fields from a JSON object, matching each JSON name to the field of
 * the same name. Nested objects, arrays, Lists and Maps are created as the field types require;
 * generic fields (such as Result_v4&lt;T&gt;.data) are resolved from the target's class, so an
 * anonymous subclass like new Result_v4&lt;MineInfo&gt;(){} fills data as MineInfo. Names without a
 * field, and values that do not fit a field, are skipped.
 * <p>
 * The top-level members are remembered: a uniform error body {"errorCode":n,"errorMessage":"..."}
 * raises UniformErrorException once the target is filled, and getErrorMsg()/getShareUrl() report
 * the message and share link found there.
 */
public class JsonObjectReader {

	private static final String TAG = "JsonObjectReader";

	/**
	 * Fields per class, kept after the first lookup and shared by every reader instance across
	 * threads.
	 */
	private static final Map<Class<?>, Map<String, Field>> sFieldCache =
			new ConcurrentHashMap<Class<?>, Map<String, Field>>();

	private final JsonReader mReader;

	/** Top-level simple members of the last object read, by lower-cased name. */
	private final Map<String, String> mTopValues = new HashMap<String, String>();

	/**
	 * Nesting level of the object or array being read; 0 means the next readObject call is a
	 * top-level read. Every increment is undone in a finally, so an IOException mid-read doesn't
	 * leave later reads looking nested.
	 */
	private int mDepth = 0;

	public JsonObjectReader(JsonReader reader) {
		mReader = reader;
	}

	/**
	 * Reads the next JSON value into target. A JSON array fills a List target; anything else
	 * that is not an object is skipped.
	 */
	public void readObject(Object target) throws IOException, UniformErrorException {
		if (target == null) {
			// A null target still consumes its value, so the reader stays positioned on the next
			// one.
			mReader.skipValue();
			return;
		}
		boolean top = mDepth == 0;
		if (top) {
			// Cleared only for a top-level read, so the getters describe the latest outermost
			// object.
			mTopValues.clear();
		}
		JsonToken token = mReader.peek();
		if (token == JsonToken.BEGIN_OBJECT) {
			readFields(target, target.getClass(), top);
		} else if (token == JsonToken.BEGIN_ARRAY && target instanceof Collection) {
			@SuppressWarnings("unchecked")
			Collection<Object> col = (Collection<Object>) target;
			// A collection instance carries no element type, so elements come back untyped:
			// numbers as Integer, Long or Double, objects as LinkedHashMap and arrays as
			// ArrayList.
			readList(Object.class, col);
		} else {
			mReader.skipValue();
		}
		if (top) {
			// Runs after the target is filled, so a caller catching the exception still has every
			// field the body supplied. A skipped value leaves mTopValues empty, and nothing is
			// raised.
			checkUniformError();
		}
	}

	/**
	 * Message of the last top-level object: errorDescription, errorMessage or msg, whichever is
	 * present first; null if none.
	 */
	public String getErrorMsg() {
		// Keys are lower case because mTopValues stores names lower-cased. Earlier keys win, and
		// an empty value counts as absent.
		String[] keys = {"errordescription", "errormessage", "msg", "message"};
		for (String key : keys) {
			String value = mTopValues.get(key);
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return null;
	}

	/** Share link of the last top-level object (member shareUrl, any letter case); null if none. */
	public String getShareUrl() {
		// The snake_case spelling is tried when shareUrl is missing or empty.
		String url = mTopValues.get("shareurl");
		if (TextUtils.isEmpty(url)) {
			url = mTopValues.get("share_url");
		}
		return url;
	}

	private void checkUniformError() throws UniformErrorException {
		String code = mTopValues.get("errorcode");
		if (code == null) {
			return;
		}
		UniformErrorResponse response = new UniformErrorResponse();
		try {
			// The code is parsed as a double and cut to int, so "1001" and "1001.0" both give
			// 1001. Text that is not a number raises no uniform error.
			response.errorCode = Integer.valueOf((int) Double.parseDouble(code.trim()));
		} catch (NumberFormatException e) {
			return;
		}
		response.errorMessage = mTopValues.get("errormessage");
		if (response.hasError()) {
			AspLog.w(TAG, "uniform error code=" + response.errorCode + ",msg=" + response.errorMessage);
			throw new UniformErrorException(response);
		}
	}

	private void readFields(Object target, Class<?> cls, boolean top) throws IOException {
		Map<String, Field> fields = getFields(cls);
		mDepth++;
		try {
			mReader.beginObject();
			while (mReader.hasNext()) {
				String name = mReader.nextName();
				Field field = fields.get(name);
				JsonToken token = mReader.peek();
				// At the top level every string, number or boolean member is recorded under its
				// lower-cased name even when no field takes it, so the error and share getters
				// work on any result class. Field lookup itself stays case-sensitive.
				if (top && (token == JsonToken.STRING || token == JsonToken.NUMBER
						|| token == JsonToken.BOOLEAN)) {
					String text = mReader.nextString();
					mTopValues.put(name.toLowerCase(), text);
					if (field != null) {
						setSimple(target, field, text, token);
					}
					continue;
				}
				// Names with no public, non-static, non-final field are skipped whole.
				if (field == null) {
					mReader.skipValue();
					continue;
				}
				try {
					// Resolved against the runtime class, so a field declared as T in a generic
					// superclass gets the type the subclass supplies.
					Type type = resolve(field.getGenericType(), target.getClass(), field.getDeclaringClass());
					// The current value is passed on so an existing nested object is filled in
					// place, keeping the fields the JSON does not mention.
					Object current = field.get(target);
					Object value = readValue(type, current);
					if (value != SKIPPED) {
						// JSON null clears reference fields but is never written to a primitive
						// field, which keeps its value.
						if (value != null || !field.getType().isPrimitive()) {
							field.set(target, value);
						}
					}
				} catch (IllegalAccessException e) {
					AspLog.w(TAG, "readObject field=" + name + " fail,reason=" + e);
				} catch (IllegalArgumentException e) {
					AspLog.w(TAG, "readObject field=" + name + " fail,reason=" + e);
				}
			}
			mReader.endObject();
		} finally {
			mDepth--;
		}
	}

	private void setSimple(Object target, Field field, String text, JsonToken token) {
		try {
			Type type = resolve(field.getGenericType(), target.getClass(), field.getDeclaringClass());
			Object value = convertSimple(rawClass(type), text, token);
			if (value != SKIPPED && (value != null || !field.getType().isPrimitive())) {
				field.set(target, value);
			}
		} catch (Exception e) {
			AspLog.w(TAG, "readObject field=" + field.getName() + " fail,reason=" + e);
		}
	}

	/** Marks a value that could not be converted; the field keeps what it had. */
	private static final Object SKIPPED = new Object();

	private Object readValue(Type type, Object current) throws IOException {
		JsonToken token = mReader.peek();
		Class<?> raw = rawClass(type);
		switch (token) {
		case NULL:
			mReader.nextNull();
			return null;
		case STRING:
		case NUMBER:
		case BOOLEAN:
			return convertSimple(raw, mReader.nextString(), token);
		case BEGIN_ARRAY:
			if (raw.isArray()) {
				Type component = componentType(type);
				List<Object> list = new ArrayList<Object>();
				readList(component, list);
				return toArray(rawClass(component), list);
			}
			if (Collection.class.isAssignableFrom(raw)) {
				Collection<Object> col = newCollection(raw);
				if (col == null) {
					mReader.skipValue();
					return SKIPPED;
				}
				readList(typeArgument(type, 0), col);
				return col;
			}
			if (raw == Object.class) {
				List<Object> list = new ArrayList<Object>();
				readList(Object.class, list);
				return list;
			}
			mReader.skipValue();
			return SKIPPED;
		case BEGIN_OBJECT:
			if (Map.class.isAssignableFrom(raw) || raw == Object.class) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				// A Map's values take its second type argument, so Map<String, Integer> reads
				// every value as Integer, while an Object target reads values untyped.
				// LinkedHashMap keeps the JSON member order.
				Type valueType = raw == Object.class ? Object.class : typeArgument(type, 1);
				mDepth++;
				try {
					mReader.beginObject();
					while (mReader.hasNext()) {
						String key = mReader.nextName();
						Object v = readValue(valueType, null);
						if (v != SKIPPED) map.put(key, v);
					}
					mReader.endObject();
				} finally {
					mDepth--;
				}
				return map;
			}
			if (raw.isArray()) {
				// a single object where a list is expected becomes a one-element array
				Type component = componentType(type);
				Object item = readValue(component, null);
				List<Object> list = new ArrayList<Object>();
				// A null or unconvertible item gives an empty array rather than an array holding
				// it.
				if (item != SKIPPED && item != null) list.add(item);
				return toArray(rawClass(component), list);
			}
			// Interfaces, abstract classes, enums, primitives and classes from java. or android.
			// packages are never instantiated; such objects are consumed and skipped.
			if (!isFillable(raw)) {
				mReader.skipValue();
				return SKIPPED;
			}
			Object obj = current;
			// A new instance replaces current only when there is none or it is not of the field's
			// raw class.
			if (obj == null || !raw.isInstance(obj)) {
				obj = newInstance(raw);
			}
			if (obj == null) {
				mReader.skipValue();
				return SKIPPED;
			}
			// The object's own class is passed, so a subclass instance already in the field is
			// filled with its extra fields too.
			readFields(obj, obj.getClass(), false);
			return obj;
		default:
			mReader.skipValue();
			return SKIPPED;
		}
	}

	/**
	 * Elements that come back SKIPPED are left out, so the list can be shorter than the JSON
	 * array; JSON nulls are kept as null entries.
	 */
	private void readList(Type component, Collection<Object> out) throws IOException {
		mDepth++;
		try {
			mReader.beginArray();
			while (mReader.hasNext()) {
				Object v = readValue(component, null);
				if (v != SKIPPED) {
					out.add(v);
				}
			}
			mReader.endArray();
		} finally {
			mDepth--;
		}
	}

	private static Object toArray(Class<?> component, List<Object> list) {
		// For a primitive component nulls are dropped, and for other components items that are not
		// instances are dropped. If anything was dropped, the array is copied into a shorter one:
		// [1, null, 3] for int[] ends with n = 2, giving {1, 3}.
		Object array = Array.newInstance(component, list.size());
		int n = 0;
		for (Object item : list) {
			if (item == null) {
				if (component.isPrimitive()) continue;
				Array.set(array, n++, null);
			} else if (component.isPrimitive() || component.isInstance(item)) {
				try {
					Array.set(array, n++, item);
				} catch (IllegalArgumentException e) {
					// n++ was already applied before Array.set threw, so this rolls it back.
					n--;
				}
			}
		}
		if (n != list.size()) {
			Object shorter = Array.newInstance(component, n);
			System.arraycopy(array, 0, shorter, 0, n);
			array = shorter;
		}
		return array;
	}

	/** Converts the text of a string, number or boolean to the given type. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object convertSimple(Class<?> raw, String text, JsonToken token) {
		// Any type not covered below, and any failed parse, yields SKIPPED rather than an
		// exception.
		try {
			if (raw == String.class || raw == CharSequence.class) {
				return text;
			}
			if (raw == Object.class) {
				// For an Object target the token decides. Integers that fit in int become Integer
				// and larger ones Long (3000000000 gives Long), while decimals, exponents and
				// integers beyond long become Double.
				if (token == JsonToken.BOOLEAN) return Boolean.valueOf(text);
				if (token == JsonToken.NUMBER) {
					if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
						try {
							long l = Long.parseLong(text);
							if (l == (int) l) return Integer.valueOf((int) l);
							return Long.valueOf(l);
						} catch (NumberFormatException e) {
							// falls through to double
						}
					}
					return Double.valueOf(text);
				}
				return text;
			}
			String t = text.trim();
			if (raw == boolean.class || raw == Boolean.class) {
				// Only "true" in any case or "1" gives true; any other text, even empty, gives
				// false.
				return Boolean.valueOf("true".equalsIgnoreCase(t) || "1".equals(t));
			}
			// Empty text gives SKIPPED for the numeric, char and enum types below, which also
			// keeps charAt(0) off an empty string.
			if (t.length() == 0) {
				return SKIPPED;
			}
			if (raw == int.class || raw == Integer.class) {
				// Whole-number types parse through parseLong and then narrow, so "12.7" gives 12
				// and 300 read as a byte wraps to 44.
				return Integer.valueOf(parseLong(t).intValue());
			}
			if (raw == long.class || raw == Long.class) {
				return parseLong(t);
			}
			if (raw == short.class || raw == Short.class) {
				return Short.valueOf(parseLong(t).shortValue());
			}
			if (raw == byte.class || raw == Byte.class) {
				return Byte.valueOf(parseLong(t).byteValue());
			}
			if (raw == float.class || raw == Float.class) {
				return Float.valueOf(t);
			}
			if (raw == double.class || raw == Double.class) {
				return Double.valueOf(t);
			}
			if (raw == char.class || raw == Character.class) {
				return Character.valueOf(t.charAt(0));
			}
			if (raw.isEnum()) {
				// The text must match a constant's name exactly; otherwise the
				// IllegalArgumentException below turns it into SKIPPED.
				return Enum.valueOf((Class<Enum>) raw, t);
			}
		} catch (NumberFormatException e) {
			AspLog.w(TAG, "convert " + text + " to " + raw.getSimpleName() + " fail");
		} catch (IllegalArgumentException e) {
			AspLog.w(TAG, "convert " + text + " to " + raw.getSimpleName() + " fail");
		}
		return SKIPPED;
	}

	private static Long parseLong(String t) {
		try {
			return Long.valueOf(t);
		} catch (NumberFormatException e) {
			// Decimal or exponent text is truncated toward zero, e.g. "12.9" gives 12. Non-numeric
			// text throws NumberFormatException to the caller.
			return Long.valueOf((long) Double.parseDouble(t));
		}
	}

	private static boolean isFillable(Class<?> cls) {
		if (cls.isPrimitive() || cls.isInterface() || cls.isArray() || cls.isEnum()
				|| Modifier.isAbstract(cls.getModifiers())) {
			return false;
		}
		String name = cls.getName();
		return !(name.startsWith("java.") || name.startsWith("android."));
	}

	private static Object newInstance(Class<?> cls) {
		try {
			// The no-arg constructor may be private, and setAccessible lets it be used. Any
			// failure is logged and gives null.
			Constructor<?> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			AspLog.w(TAG, "cannot create " + cls.getName() + ",reason=" + e);
			return null;
		}
	}

	private static Collection<Object> newCollection(Class<?> raw) {
		// A concrete collection class is created directly through its no-arg constructor. An
		// interface or abstract type gets ArrayList when that fits it (List, Collection) or
		// HashSet (Set); anything else, such as Queue, gives null and the array is skipped.
		if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
			Object c = newInstance(raw);
			if (c instanceof Collection) {
				@SuppressWarnings("unchecked")
				Collection<Object> col = (Collection<Object>) c;
				return col;
			}
			return null;
		}
		if (raw.isAssignableFrom(ArrayList.class)) {
			return new ArrayList<Object>();
		}
		if (raw.isAssignableFrom(HashSet.class)) {
			return new HashSet<Object>();
		}
		return null;
	}

	/** Public instance fields of cls (inherited ones included), by name. */
	private static Map<String, Field> getFields(Class<?> cls) {
		Map<String, Field> fields = sFieldCache.get(cls);
		if (fields == null) {
			fields = new HashMap<String, Field>();
			// getFields already includes inherited public fields; static and final ones are never
			// filled.
			for (Field f : cls.getFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				// the most derived declaration wins when a name is declared twice
				Field old = fields.get(f.getName());
				if (old == null || old.getDeclaringClass().isAssignableFrom(f.getDeclaringClass())) {
					fields.put(f.getName(), f);
				}
			}
			sFieldCache.put(cls, fields);
		}
		return fields;
	}

	private static Class<?> rawClass(Type type) {
		// An unresolved type variable or wildcard falls back to its first bound, so an unbounded T
		// reads as Object and T[] as Object[].
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return rawClass(((ParameterizedType) type).getRawType());
		}
		if (type instanceof GenericArrayType) {
			return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		if (type instanceof WildcardType) {
			Type[] upper = ((WildcardType) type).getUpperBounds();
			return upper.length > 0 ? rawClass(upper[0]) : Object.class;
		}
		if (type instanceof TypeVariable) {
			Type[] bounds = ((TypeVariable<?>) type).getBounds();
			return bounds.length > 0 ? rawClass(bounds[0]) : Object.class;
		}
		return Object.class;
	}

	private static Type componentType(Type type) {
		if (type instanceof GenericArrayType) {
			return ((GenericArrayType) type).getGenericComponentType();
		}
		Class<?> raw = rawClass(type);
		return raw.isArray() ? raw.getComponentType() : Object.class;
	}

	private static Type typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (index < args.length) {
				return args[index];
			}
		}
		return Object.class;
	}

	/**
	 * Replaces type variables in type by the arguments the concrete class gives them along its
	 * superclass chain up to the declaring class.
	 */
	private static Type resolve(Type type, Class<?> concrete, Class<?> declaring) {
		// A ParameterizedType is rebuilt only when an argument changed, so List<T> becomes
		// List<MineInfo>. A generic array whose component resolves to a class becomes that class's
		// array type.
		if (type instanceof TypeVariable) {
			Type r = resolveVariable((TypeVariable<?>) type, concrete, declaring);
			return r != null ? r : type;
		}
		if (type instanceof ParameterizedType) {
			final ParameterizedType p = (ParameterizedType) type;
			Type[] args = p.getActualTypeArguments();
			final Type[] resolved = new Type[args.length];
			boolean changed = false;
			for (int i = 0; i < args.length; i++) {
				resolved[i] = resolve(args[i], concrete, declaring);
				changed |= resolved[i] != args[i];
			}
			if (!changed) {
				return type;
			}
			return new ParameterizedType() {
				public Type[] getActualTypeArguments() {
					return resolved.clone();
				}

				public Type getRawType() {
					return p.getRawType();
				}

				public Type getOwnerType() {
					return p.getOwnerType();
				}
			};
		}
		if (type instanceof GenericArrayType) {
			Type component = resolve(((GenericArrayType) type).getGenericComponentType(), concrete, declaring);
			if (component instanceof Class) {
				return Array.newInstance((Class<?>) component, 0).getClass();
			}
		}
		return type;
	}

	private static Type resolveVariable(TypeVariable<?> var, Class<?> concrete, Class<?> declaring) {
		// Returns null for a type variable declared by a method, or when the chain never binds it
		// to anything but a type variable; resolve then keeps the variable, and rawClass uses its
		// bound.
		if (!(var.getGenericDeclaration() instanceof Class)) {
			return null;
		}
		Class<?> owner = (Class<?>) var.getGenericDeclaration();
		// walk from the concrete class up to the owner, remembering the arguments given
		Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
		Class<?> cls = concrete;
		while (cls != null && cls != owner) {
			Type sup = cls.getGenericSuperclass();
			Class<?> supRaw = cls.getSuperclass();
			if (sup instanceof ParameterizedType && supRaw != null) {
				Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
				TypeVariable<?>[] params = supRaw.getTypeParameters();
				for (int i = 0; i < params.length && i < args.length; i++) {
					Type arg = args[i];
					// A superclass argument that is itself a variable already bound below is
					// replaced by its binding. With C extends B<String> and B<U> extends A<U>, U
					// maps to String, and then A's T maps to String.
					if (arg instanceof TypeVariable && bindings.containsKey(arg)) {
						arg = bindings.get(arg);
					}
					bindings.put(params[i], arg);
				}
			}
			cls = supRaw;
		}
		Type r = bindings.get(var);
		return r instanceof TypeVariable ? null : r;
	}
}
