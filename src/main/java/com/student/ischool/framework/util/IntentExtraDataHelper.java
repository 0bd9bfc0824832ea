/*
 * Copies an object's own declared fields to Intent extras and back, keyed by field name. putObject
 * writes each non-static, non-final field of type short, int, long, float, double, boolean, byte
 * or String. fromIntent creates an object from a class name through ReflectHelper and fills those
 * fields from matching extras. Fields of other types, and fields whose reflective access throws,
 * are skipped.
 */
package com.student.ischool.framework.util;

import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class IntentExtraDataHelper
{
    private static final String TAG = "IntentExtraDataHelper";
    
    public static void putObject(Intent i, Object param)
    {
        if (param == null)
        {
            return;
        }
        
        // getDeclaredFields covers only this class's own fields, not those of a superclass.
        Field[] fs = param.getClass().getDeclaredFields();
        for (Field f : fs)
        {
            Class<?> cl = f.getType();
            int modify = f.getModifiers();
            if (Modifier.isFinal(modify) || Modifier.isStatic(modify))
            {
                continue;
            }
            
            // Access is not widened, so a field that reflection may not read from here throws and
            // is skipped by the catch below; other types, such as char or arrays, fall through the
            // chain and are not written.
            try
            {
                if (cl.equals(short.class))
                {
                    i.putExtra(f.getName(), f.getShort(param));
                }
                else if (cl.equals(int.class))
                {
                    i.putExtra(f.getName(), f.getInt(param));
                }
                else if (cl.equals(long.class))
                {
                    i.putExtra(f.getName(), f.getLong(param));
                }
                else if (cl.equals(float.class))
                {
                    i.putExtra(f.getName(), f.getFloat(param));
                }
                else if (cl.equals(double.class))
                {
                    i.putExtra(f.getName(), f.getDouble(param));
                }
                else if (cl.equals(boolean.class))
                {
                    i.putExtra(f.getName(), f.getBoolean(param));
                }
                else if (cl.equals(byte.class))
                {
                    i.putExtra(f.getName(), f.getByte(param));
                }
                else if (cl.equals(String.class))
                {
                    // A null String is still put, as a null extra under the field name.
                    i.putExtra(f.getName(), (String) f.get(param));
                }
            }
            catch (Exception e)
            {
                continue;
            }
        }
    }
    
    // 此方法根据从Intent里面提取的参数，对反射出来的对象里面的成员变量进行赋值，根据其定制的类型决定了赋值类型，如果此参数到Intent里面找不到，
    // 则不进行赋值。
    public static Object fromIntent(Intent i, String paramClassName)
    {
        // Anything the intent does not carry keeps the field default of this new instance.
        Object param = ReflectHelper.newInstance(paramClassName);
        Field[] fs = param.getClass().getDeclaredFields();
        boolean hasParam = false;
        for (Field f : fs)
        {
            Class<?> cl = f.getType();
            int modify = f.getModifiers();
            // hasExtra keeps missing keys from overwriting defaults, so the 0 and false defaults
            // below apply only when an extra exists with another type; for example, a long extra
            // read for an int field gives 0.
            if (Modifier.isFinal(modify) || Modifier.isStatic(modify) || !i.hasExtra(f.getName()))
            {
                continue;
            }
            try
            {
                if (cl.equals(short.class))
                {
                    f.setShort(param, i.getShortExtra(f.getName(), (short) 0));
                }
                else if (cl.equals(int.class))
                {
                    f.setInt(param, i.getIntExtra(f.getName(), 0));
                }
                else if (cl.equals(long.class))
                {
                    f.setLong(param, i.getLongExtra(f.getName(), 0));
                }
                else if (cl.equals(float.class))
                {
                    f.setFloat(param, i.getFloatExtra(f.getName(), 0));
                }
                else if (cl.equals(double.class))
                {
                    f.setDouble(param, i.getDoubleExtra(f.getName(), 0));
                }
                else if (cl.equals(boolean.class))
                {
                    f.setBoolean(param, i.getBooleanExtra(f.getName(), false));
                }
                else if (cl.equals(byte.class))
                {
                    f.setByte(param, i.getByteExtra(f.getName(), (byte) 0));
                }
                else if (cl.equals(String.class))
                {
                    String v = i.getStringExtra(f.getName());
                    if (v != null)
                    {
                        f.set(param, v);
                    }
                }
                
                // Runs after the chain for every field with a matching key, so hasParam also
                // becomes true for a field of an unlisted type, or for a null String extra, even
                // though nothing was set.
                AspLog.v(TAG, "get params from intent:" + f.getName() + "=" + f.get(param));
                hasParam = true;
            }
            catch (Exception e)
            {
                continue;
            }
        }
        
        // Returning null tells the caller that no field was filled from the intent, instead of
        // handing back an object holding only defaults.
        if (!hasParam)
        { return null; }
        
        return param;
    }
}
