package com.lenovo.launcher.widgets;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers in two flavours: the plain methods log and return null on any failure, the
 * OrThrow methods wrap checked reflection errors in RuntimeException. A null return is therefore
 * ambiguous: it can mean failure or a field or method whose value really is null.
 */
public class ReflectUtils {

    public static final String TAG = "ReflectUtils";

    public static final String MSG_EXCEPTION_GET_FIELD = "Exception occured when get field";
    public static final String MSG_EXCEPTION_GET_FIELD_VALUE = "Exception occured when get field value";
    public static final String MSG_EXCEPTION_INVOKE_METHOD = "Exception occured when invoke method";

    //
    // get field value
    //

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Object getFieldValue(Object object, String fieldName) {
        // Looks only at fields declared by the runtime class itself; a field inherited from a
        // superclass is not found, so pass the declaring class to the overload below instead. A
        // null object throws before the try, so it is not caught.
        return getFieldValue(object.getClass(), object, fieldName);
    }

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Object getFieldValue(Class<?> clz, Object object, String fieldName) {
        Object ret = null;
        try {
            // getDeclaredField ignores superclasses but does see private members.
            Field field = clz.getDeclaredField(fieldName);
            ret = getFieldValueOrThrow(object, field);
        } catch (Exception e) {
            Log.e(TAG, MSG_EXCEPTION_GET_FIELD_VALUE, e);
        }
        return ret;
    }

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Object getFieldValue(Object object, Field field) {
        Object ret = null;
        try {
            ret = getFieldValueOrThrow(object, field);
        } catch (Exception e) {
            Log.e(TAG, MSG_EXCEPTION_GET_FIELD_VALUE, e);
        }
        return ret;
    }

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Object getFieldValue(String className, String fieldName) {
        Object ret = null;
        try {
            Class<?> clz = Class.forName(className);
            Field field = clz.getDeclaredField(fieldName);
            // Null target means the field must be static; an instance field fails here and is
            // logged.
            ret = getFieldValueOrThrow(null, field);
        } catch (Exception e) {
            Log.e(TAG, MSG_EXCEPTION_GET_FIELD_VALUE, e);
        }
        return ret;
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Object getFieldValueOrThrow(Object object, String fieldName) {
        // Unlike getFieldValue(Object, String), a null object here throws NullPointerException
        // directly rather than a wrapped exception.
        return getFieldValueOrThrow(object.getClass(), object, fieldName);
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Object getFieldValueOrThrow(Class<?> clz, Object object, String fieldName) {
        try {
            Field field = clz.getDeclaredField(fieldName);
            return getFieldValueOrThrow(object, field);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(MSG_EXCEPTION_GET_FIELD_VALUE, e);
        }
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Object getFieldValueOrThrow(Object object, Field field) {
        Object ret = null;
        // A null field yields null instead of an exception, despite the OrThrow name.
        if (field != null) {
            try {
                // Forces access so private or protected fields can be read; the flag stays set on
                // this Field object afterwards.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                ret = field.get(object);
            } catch (Exception e) {
                throw new RuntimeException(MSG_EXCEPTION_GET_FIELD_VALUE, e);
            }
        }
        return ret;
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Object getFieldValueOrThrow(String className, String fieldName) {
        try {
            Class<?> clz = Class.forName(className);
            Field field = clz.getDeclaredField(fieldName);
            return getFieldValueOrThrow(null, field);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(MSG_EXCEPTION_GET_FIELD_VALUE, e);
        }
    }

    //
    // get field
    //

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Field getField(Object object, String fieldName) {
        // Same limit as getFieldValue: only fields declared by the runtime class itself are found.
        return getField(object.getClass(), fieldName);
    }

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Field getField(Class<?> clz, String fieldName) {
        Field ret = null;
        try {
            ret = getFieldOrThrow(clz, fieldName);
        } catch (Exception e) {
            Log.e(TAG, MSG_EXCEPTION_GET_FIELD, e);
        }
        return ret;
    }

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Field getField(String className, String fieldName) {
        Field ret = null;
        try {
            Class<?> clz = Class.forName(className);
            ret = getFieldOrThrow(clz, fieldName);
        } catch (Exception e) {
            Log.e(TAG, MSG_EXCEPTION_GET_FIELD, e);
        }
        return ret;
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Field getFieldOrThrow(Object object, String fieldName) {
        return getFieldOrThrow(object.getClass(), fieldName);
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Field getFieldOrThrow(Class<?> clz, String fieldName) {
        try {
            Field ret = clz.getDeclaredField(fieldName);
            // The returned Field is already made accessible, so callers can get or set it
            // directly.
            if (ret != null && !ret.isAccessible()) {
                ret.setAccessible(true);
            }
            return ret;
        } catch (Exception e) {
            throw new RuntimeException(MSG_EXCEPTION_GET_FIELD, e);
        }
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Field getFieldOrThrow(String className, String fieldName) {
        try {
            Class<?> clz = Class.forName(className);
            return getFieldOrThrow(clz, fieldName);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(MSG_EXCEPTION_GET_FIELD, e);
        }
    }

    //
    // invoke method
    //

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Object invokeMethod(Object object, String methodName,
            Class<?>[] parameterTypes, Object[] parameters) {
        // Only methods declared by the runtime class itself are found, not inherited ones;
        // parameterTypes must match the declared signature exactly, with no widening or boxing.
        return invokeMethod(object.getClass(), object, methodName, parameterTypes, parameters);
    }

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Object invokeMethod(Class<?> clz, Object object, String methodName,
            Class<?>[] parameterTypes, Object[] parameters) {
        Object ret = null;
        try {
            ret = invokeMethodOrThrow(clz, object, methodName, parameterTypes, parameters);
        } catch (Exception e) {
            Log.e(TAG, MSG_EXCEPTION_INVOKE_METHOD, e);
        }
        return ret;
    }

    // if reflect failed, this function will return '->null',
    // and print error message
    public static Object invokeMethod(String className, String methodName,
            Class<?>[] parameterTypes, Object[] parameters) {
        Object ret = null;
        try {
            Class<?> clz = Class.forName(className);
            // Static call: the method must be static, otherwise invoke fails and null is logged.
            ret = invokeMethodOrThrow(clz, null, methodName, parameterTypes, parameters);
        } catch (Exception e) {
            Log.e(TAG, MSG_EXCEPTION_INVOKE_METHOD, e);
        }
        return ret;
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Object invokeMethodOrThrow(Object object, String methodName,
            Class<?>[] parameterTypes, Object[] parameters) {
        return invokeMethodOrThrow(object.getClass(), object,
                methodName, parameterTypes, parameters);
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Object invokeMethodOrThrow(Class<?> clz, Object object,
            String methodName, Class<?>[] parameterTypes, Object[] parameters) {
        Object ret = null;
        try {
            Method method = clz.getDeclaredMethod(methodName, parameterTypes);
            if (method != null) {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                // An exception thrown by the target method arrives wrapped in
                // InvocationTargetException and then again in RuntimeException, so check getCause
                // twice. A void method returns null.
                ret = method.invoke(object, parameters);
            }
            return ret;
        } catch (Exception e) {
            // Every checked reflection error ends up here, including NoSuchMethodException when
            // the name or types do not match.
            throw new RuntimeException(MSG_EXCEPTION_INVOKE_METHOD, e);
        }
    }

    // if reflect failed, this function will throw 'RuntimeException'
    public static Object invokeMethodOrThrow(String className, String methodName,
            Class<?>[] parameterTypes, Object[] parameters) {
        try {
            Class<?> clz = Class.forName(className);
            return invokeMethodOrThrow(clz, null, methodName, parameterTypes, parameters);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(MSG_EXCEPTION_INVOKE_METHOD, e);
        }
    }

}
