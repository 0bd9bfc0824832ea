/*
 * Wraps Java reflection for loading classes by name, creating objects and arrays, calling methods,
 * and reading or writing fields, including non-public and inherited members. Lookups first try the
 * exact signature and then scan declared members with paramsMatch, where a null entry in the
 * wanted types stands for any non-primitive parameter. Access is forced with setAccessible before
 * each use. Failures are logged and turned into null or false, so a null result cannot tell a
 * failed call from a method that returned null or void.
 */
package com.student.ischool.framework.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射调用的封装。所有方法在类、方法或字段找不到以及调用失败时都返回null(或false),不向外抛异常,
 * 由调用者判断返回值。
 */
public class ReflectHelper {

	private static final String TAG = "ReflectHelper";

	/**
	 * Any Throwable from Class.forName gives null, including an error thrown while the class
	 * initialises.
	 */
	private static Class<?> loadClass(String className) {
		if (className == null) {
			return null;
		}
		try {
			return Class.forName(className);
		} catch (Throwable e) {
			AspLog.w(TAG, "class not found: " + className);
			return null;
		}
	}

	/**
	 * Each wanted type must be assignable to the declared type at the same position, so subclasses
	 * match; a null wanted array means no parameters. Primitives match only their own class. For
	 * example, declared (Object, int) against wanted (String, null) fails on the null, and int
	 * against Integer.class fails as well.
	 */
	private static boolean paramsMatch(Class<?>[] declared, Class<?>[] wanted) {
		if (wanted == null) {
			wanted = new Class<?>[0];
		}
		if (declared.length != wanted.length) {
			return false;
		}
		for (int i = 0; i < declared.length; i++) {
			if (wanted[i] == null) {
				if (declared[i].isPrimitive()) {
					return false;
				}
			} else if (!declared[i].isAssignableFrom(wanted[i])) {
				return false;
			}
		}
		return true;
	}

	private static Constructor<?> findConstructor(Class<?> clazz, Class<?>[] paramTypes) {
		if (clazz == null) {
			return null;
		}
		try {
			// Exact lookup comes first; a null paramTypes asks for the no-argument constructor.
			return clazz.getDeclaredConstructor(paramTypes == null ? new Class<?>[0] : paramTypes);
		} catch (Throwable e) {
		}
		// This loose fallback is needed when the wanted types are subclasses or contain null; the
		// first matching constructor is returned.
		for (Constructor<?> c : clazz.getDeclaredConstructors()) {
			if (paramsMatch(c.getParameterTypes(), paramTypes)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * 先找公有方法(含继承的),再沿父类向上找声明的方法。
	 */
	private static Method findMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes) {
		if (clazz == null || methodName == null) {
			return null;
		}
		Class<?>[] types = paramTypes == null ? new Class<?>[0] : paramTypes;
		try {
			// getMethod finds public methods by exact signature, inherited ones included.
			return clazz.getMethod(methodName, types);
		} catch (Throwable e) {
		}
		// Walks from the class up through its superclasses, so a non-public method in the nearest
		// class wins over one further up.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(methodName, types);
			} catch (Throwable e) {
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(methodName) && paramsMatch(m.getParameterTypes(), paramTypes)) {
					return m;
				}
			}
		}
		return null;
	}

	private static Field findField(Class<?> clazz, String fieldName) {
		// The fieldName check in the loop condition makes a null name return null with no lookup;
		// only exact names match, nearest class first.
		for (Class<?> c = clazz; c != null && fieldName != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (Throwable e) {
			}
		}
		return null;
	}

	private static Object invoke(Method method, Object obj, Object[] args) {
		if (method == null) {
			return null;
		}
		try {
			// Needed so private and protected methods can be called; an exception thrown by the
			// target method itself is also caught and gives null.
			method.setAccessible(true);
			return method.invoke(obj, args == null ? new Object[0] : args);
		} catch (Throwable e) {
			AspLog.w(TAG, "invoke " + method.getName() + " fail, reason=" + e);
			return null;
		}
	}

	public static Object newInstance(String className) {
		return newInstance(loadClass(className), null, null);
	}

	public static Object newInstance(Class<?> clazz) {
		return newInstance(clazz, null, null);
	}

	/**
	 * 创建元素类型为className、长度为length的数组。
	 */
	public static Object newInstance(String className, int length) {
		Class<?> clazz = loadClass(className);
		if (clazz == null) {
			return null;
		}
		return Array.newInstance(clazz, length);
	}

	public static Object newInstance(String className, Class<?>[] paramTypes, Object[] args) {
		return newInstance(loadClass(className), paramTypes, args);
	}

	public static Object newInstance(Class<?> clazz, Class<?>[] paramTypes, Object[] args) {
		Constructor<?> c = findConstructor(clazz, paramTypes);
		if (c == null) {
			AspLog.w(TAG, "constructor not found: " + clazz);
			return null;
		}
		try {
			c.setAccessible(true);
			// A null args array calls with no arguments; the arguments must fit the constructor
			// that was found, or the call fails and returns null.
			return c.newInstance(args == null ? new Object[0] : args);
		} catch (Throwable e) {
			AspLog.w(TAG, "newInstance " + clazz.getName() + " fail, reason=" + e);
			return null;
		}
	}

	public static Object callMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] args) {
		if (obj == null) {
			return null;
		}
		// Looks up on the runtime class, so a method added or overridden by a subclass is found.
		return invoke(findMethod(obj.getClass(), methodName, paramTypes), obj, args);
	}

	public static Object callMethod(Object obj, Method method) {
		if (obj == null) {
			return null;
		}
		return invoke(method, obj, null);
	}

	public static Object callStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object[] args) {
		return callStaticMethod(loadClass(className), methodName, paramTypes, args);
	}

	public static Object callStaticMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args) {
		// An instance method found here gets a null receiver, which fails inside invoke and yields
		// null.
		return invoke(findMethod(clazz, methodName, paramTypes), null, args);
	}

	public static Object callDeclaredMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] args) {
		if (obj == null) {
			return null;
		}
		// Uses the same lookup as callMethod; findMethod already reaches the non-public methods of
		// the class and its superclasses.
		return invoke(findMethod(obj.getClass(), methodName, paramTypes), obj, args);
	}

	/**
	 * 调用className类中声明的方法(可以是私有的),obj须是该类或其子类的实例。
	 */
	public static Object callDeclaredMethod(Object obj, String className, String methodName, Class<?>[] paramTypes, Object[] args) {
		if (obj == null) {
			return null;
		}
		// A null className falls back to the runtime class. A name that fails to load leaves clazz
		// null, so the call returns null.
		Class<?> clazz = className == null ? obj.getClass() : loadClass(className);
		return invoke(findMethod(clazz, methodName, paramTypes), obj, args);
	}

	public static Field getDeclaredField(Class<?> clazz, String fieldName) {
		Field f = findField(clazz, fieldName);
		if (f != null) {
			try {
				f.setAccessible(true);
			} catch (Throwable e) {
				return null;
			}
		}
		return f;
	}

	public static Method getDeclaredMethod(Class<?> clazz, String methodName) {
		// With null parameter types, only methods that take no parameters match, in both the exact
		// and the loose lookup.
		Method m = findMethod(clazz, methodName, null);
		if (m != null) {
			try {
				m.setAccessible(true);
			} catch (Throwable e) {
				return null;
			}
		}
		return m;
	}

	public static Object getFieldValue(Object obj, Field field) {
		if (field == null) {
			return null;
		}
		try {
			field.setAccessible(true);
			// Static fields are read with a null receiver, so obj may be null for them; an
			// instance field with a null or unrelated obj fails and returns null.
			return field.get(Modifier.isStatic(field.getModifiers()) ? null : obj);
		} catch (Throwable e) {
			AspLog.w(TAG, "get field " + field.getName() + " fail, reason=" + e);
			return null;
		}
	}

	public static Object getDeclaredFieldValue(Object obj, String fieldName) {
		if (obj == null) {
			return null;
		}
		return getFieldValue(obj, findField(obj.getClass(), fieldName));
	}

	public static Object getDeclaredFieldValue(Object obj, String className, String fieldName) {
		if (obj == null) {
			return null;
		}
		Class<?> clazz = className == null ? obj.getClass() : loadClass(className);
		return getFieldValue(obj, findField(clazz, fieldName));
	}

	private static boolean setFieldValue(Object obj, Field field, Object value) {
		if (field == null) {
			return false;
		}
		try {
			field.setAccessible(true);
			// A value of the wrong type throws here and is reported as false. The public setters
			// below drop this result, so a failed write shows only in the log.
			field.set(Modifier.isStatic(field.getModifiers()) ? null : obj, value);
			return true;
		} catch (Throwable e) {
			AspLog.w(TAG, "set field " + field.getName() + " fail, reason=" + e);
			return false;
		}
	}

	public static void setDeclaredFieldValue(Object obj, String fieldName, Object value) {
		if (obj == null) {
			return;
		}
		setFieldValue(obj, findField(obj.getClass(), fieldName), value);
	}

	public static void setDeclaredFieldValue(Object obj, String className, String fieldName, Object value) {
		if (obj == null) {
			return;
		}
		Class<?> clazz = className == null ? obj.getClass() : loadClass(className);
		setFieldValue(obj, findField(clazz, fieldName), value);
	}

	public static Object getStaticFieldValue(String className, String fieldName) {
		return getStaticFieldValue(loadClass(className), fieldName);
	}

	public static Object getStaticFieldValue(Class<?> clazz, String fieldName) {
		// Reads with a null receiver, so only a static field yields a value.
		return getFieldValue(null, findField(clazz, fieldName));
	}

	/**
	 * methodName为"&lt;init&gt;"时检查构造函数。
	 */
	public static boolean methodSupported(String className, String methodName, Class<?>[] paramTypes) {
		Class<?> clazz = loadClass(className);
		if (clazz == null) {
			return false;
		}
		// <init> is the JVM's name for constructors, so this string selects the constructor lookup
		// instead of a method lookup.
		if ("<init>".equals(methodName)) {
			return findConstructor(clazz, paramTypes) != null;
		}
		return findMethod(clazz, methodName, paramTypes) != null;
	}

	public static boolean methodSupported(Object obj, String methodName, Class<?>[] paramTypes) {
		if (obj == null) {
			return false;
		}
		if ("<init>".equals(methodName)) {
			return findConstructor(obj.getClass(), paramTypes) != null;
		}
		return findMethod(obj.getClass(), methodName, paramTypes) != null;
	}

	public static boolean classDerivedFrom(String className, Class<?> baseClass) {
		Class<?> clazz = loadClass(className);
		// True when the class loads and is the same as baseClass, or a subclass or implementation
		// of it; for example, java.util.ArrayList with List.class gives true.
		return clazz != null && baseClass != null && baseClass.isAssignableFrom(clazz);
	}
}
