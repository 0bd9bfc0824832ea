/*
 * Copies an object's own fields into Intent extras and builds an object back from them, using each
 * field's name as the extra key. putObject writes and fromIntent reads. Both look only at fields
 * declared on the object's class itself and skip static and final ones. They handle only short,
 * int, long, float, double, boolean, byte and String, and ignore fields of any other type.
 */
package com.student.ischool.utils;

import android.content.Intent;

import com.student.ischool.framework.util.AspLog;
import com.student.ischool.framework.util.ReflectHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * This helper used to delegate object field as Intent extra data
 * 
 */
public class IntentExtraDataHelper
{
    private final static String TAG = "IntentExtraDataHelper";

    /**
     * A null object adds nothing. A field whose reflective read throws is skipped silently, and
     * the remaining fields still go in.
     */
    public static void putObject(Intent intent, Object object)
    {
        if (object != null) {
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field f : fields) {
                Class<?> fieldType = f.getType();
                int modifiers = f.getModifiers();
                if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers)) {
                    continue;
                }
                try {
                    if (fieldType.equals(short.class)) {
                        intent.putExtra(f.getName(), f.getShort(object));
                    } else if (fieldType.equals(int.class)) {
                        intent.putExtra(f.getName(), f.getInt(object));
                    } else if (fieldType.equals(long.class)) {
                        intent.putExtra(f.getName(), f.getLong(object));
                    } else if (fieldType.equals(float.class)) {
                        intent.putExtra(f.getName(), f.getFloat(object));
                    } else if (fieldType.equals(double.class)) {
                        intent.putExtra(f.getName(), f.getDouble(object));
                    } else if (fieldType.equals(boolean.class)) {
                        intent.putExtra(f.getName(), f.getBoolean(object));
                    } else if (fieldType.equals(byte.class)) {
                        intent.putExtra(f.getName(), f.getByte(object));
                    } else if (fieldType.equals(String.class)) {
                        // A null String field is put as a null extra under its name, so hasExtra
                        // reports it on the way back.
                        intent.putExtra(f.getName(), (String) f.get(object));
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Creates the instance by class name, then sets each field that has an extra of the same name.
     * Example: for a class with int age and String name, an intent holding only age=7 yields an
     * object with age 7 and name left at its default. An intent holding neither yields null.
     */
    public static Object fromIntent(Intent intent, String classname)
    {
        Object object = ReflectHelper.newInstance(classname);
        Field[] fields = object.getClass().getDeclaredFields();
        boolean serialized = false;
        for (Field f : fields) {
            Class<?> fieldType = f.getType();
            int modifiers = f.getModifiers();
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            if (intent.hasExtra(f.getName())) {
                try {
                    if (fieldType.equals(short.class)) {
                        f.setShort(object, intent.getShortExtra(f.getName(), (short) 0));
                    } else if (fieldType.equals(int.class)) {
                        f.setInt(object, intent.getIntExtra(f.getName(), 0));
                    } else if (fieldType.equals(long.class)) {
                        f.setLong(object, intent.getLongExtra(f.getName(), 0));
                    } else if (fieldType.equals(float.class)) {
                        f.setFloat(object, intent.getFloatExtra(f.getName(), 0f));
                    } else if (fieldType.equals(double.class)) {
                        f.setDouble(object, intent.getDoubleExtra(f.getName(), 0d));
                    } else if (fieldType.equals(boolean.class)) {
                        f.setBoolean(object, intent.getBooleanExtra(f.getName(), false));
                    } else if (fieldType.equals(byte.class)) {
                        f.setByte(object, intent.getByteExtra(f.getName(), (byte) 0));
                    } else if (fieldType.equals(String.class)) {
                        String name = f.getName();
                        // A null value leaves the field at its default, yet the field still counts
                        // toward a non-null result.
                        String value = intent.getStringExtra(name);
                        if (value != null) {
                            f.set(object, value);
                        }
                    }
                    AspLog.v(TAG, "get params from intent:"+f.getName()+"="+f.get(object));
                    // Reached only when the set and the log line did not throw; one such field is
                    // enough to return the object.
                    serialized = true;
                } catch (Exception ex) {
                }
            }
        }
        return serialized ? object : null;
    }
}
