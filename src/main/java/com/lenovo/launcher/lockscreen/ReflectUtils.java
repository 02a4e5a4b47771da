package com.lenovo.launcher.lockscreen;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Make reflect easy.
 */
public class ReflectUtils {
	public static final String TAG = "ReflectUtils";

	public static final String MSG_EXCEPTION_GET_FIELD_VALUE = "Exception occured when get field value";
	public static final String MSG_EXCEPTION_GET_FIELD = "Exception occured when get field";
	public static final String MSG_EXCEPTION_INVOKE_METHOD = "Exception occured when invoke method";

	/**
	 * Get value of field in object, without throwing exception.
	 * 
	 * @param object
	 *            The Object.
	 * @param fieldName
	 *            Name of field.
	 * @return Value of field in object.
	 */
	public static Object getFieldValue(Object object, String fieldName) {
		// Uses the runtime class, so a null object throws NullPointerException before the lookup.
		// Only fields declared on that exact class are found, not inherited ones.
		return getFieldValue(object.getClass(), object, fieldName);
	}

	/**
	 * Get value of field in a Class, without throwing exception.
	 * 
	 * @param class1
	 *            The Class.
	 * @param obj
	 *            The Object.
	 * @param fieldName
	 *            Name of field.
	 * @return Value of field.
	 */
	public static Object getFieldValue(Class<?> class1, Object obj, String fieldName) {
		// Stays null on any failure. Callers cannot tell a failed lookup from a field that really
		// holds null.
		Object result = null;
		try {
			result = getFieldValueOrThrow(obj, class1.getDeclaredField(fieldName));
		} catch (Exception e) {
			Log.e(TAG, MSG_EXCEPTION_GET_FIELD_VALUE, e);
		}
		return result;
	}

	/**
	 * Get value of field in object, without throwing exception.
	 * 
	 * @param object
	 *            The Object.
	 * @param field
	 *            the field.
	 * @return Value of field.
	 */
	public static Object getFieldValue(Object object, Field field) {
		Object result = null;
		try {
			result = getFieldValueOrThrow(object, field);
		} catch (Exception e) {
			Log.e(TAG, MSG_EXCEPTION_GET_FIELD_VALUE, e);
		}
		return result;
	}

	/**
	 * Get static value of field in a Class, without throwing exception.
	 * 
	 * @param className
	 *            Name of class.
	 * @param fieldName
	 *            Name of field.
	 * @return Value of field.
	 */
	public static Object getFieldValue(String className, String fieldName) {
		Object result = null;
		try {
			// The null receiver works only for static fields. An instance field named here fails
			// inside field.get and is logged.
			result = getFieldValueOrThrow(null, Class.forName(className).getDeclaredField(fieldName));
		} catch (Exception e) {
			Log.e(TAG, MSG_EXCEPTION_GET_FIELD_VALUE, e);
		}
		return result;
	}

	/**
	 * Get value of field in object, throw exception if any.
	 * 
	 * @param object
	 *            The Object.
	 * @param fieldName
	 *            Name of field.
	 * @return Value of field in object.
	 */
	public static Object getFieldValueOrThrow(Object object, String fieldName) {
		// Same rule as the non-throwing variant: a null object throws NullPointerException, and
		// superclass fields are not searched.
		return getFieldValueOrThrow(object.getClass(), object, fieldName);
	}

	/**
	 * Get value of field in a Class, throw exception if any.
	 * 
	 * @param class1
	 *            The Class.
	 * @param obj
	 *            The Object.
	 * @param fieldName
	 *            Name of field.
	 * @return Value of field.
	 */
	public static Object getFieldValueOrThrow(Class<?> class1, Object obj, String fieldName) {
		Object result = null;
		try {
			result = getFieldValueOrThrow(obj, class1.getDeclaredField(fieldName));
		} catch(RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(MSG_EXCEPTION_GET_FIELD_VALUE, e);
		}
		return result;
	}

	/**
	 * Get value of field in object, throw exception if any.
	 * 
	 * @param object
	 *            The Object.
	 * @param field
	 *            the field.
	 * @throws RuntimeException
	 *             Any exception occured.
	 * 
	 * @return Value of field, or null if field is null.
	 */
	public static Object getFieldValueOrThrow(Object object, Field field) {
		Object result = null;
		try {
			// A null field gives a null result rather than an exception, so this "OrThrow" variant
			// can still return null quietly.
			if (field != null) {
				// setAccessible lets private fields be read. The change stays on this Field
				// instance.
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				// For a primitive field the value comes back boxed. For a static field the object
				// argument is ignored.
				result = field.get(object);
			}
		} catch (Exception e) {
			throw new RuntimeException(MSG_EXCEPTION_GET_FIELD_VALUE, e);
		}
		return result;
	}

	/**
	 * Get static value of field in a Class, throw exception if any.
	 * 
	 * @param className
	 *            Name of class.
	 * @param fieldName
	 *            Name of field.
	 * @return Value of field.
	 */
	public static Object getFieldValueOrThrow(String className, String fieldName) {
		Object result = null;
		try {
			Class<?> class1 = Class.forName(className);
			result = getFieldValueOrThrow(null, class1.getDeclaredField(fieldName));
		} catch(RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(MSG_EXCEPTION_GET_FIELD_VALUE, e);
		}
		return result;
	}

	/**
	 * Get field in object, without throwing exception.
	 * 
	 * @param object
	 *            The Object.
	 * @param filedName
	 *            Name of field.
	 * @return The field in object.
	 */
	public static Field getField(Object object, String filedName) {
		// Searches only fields declared directly on the runtime class of the object.
		return getField(object.getClass(), filedName);
	}

	/**
	 * Get field in a Class, without throwing exception.
	 * 
	 * @param clz
	 *            The Class.
	 * @param filedName
	 *            Name of field.
	 * @return The field.
	 */
	public static Field getField(Class<?> clz, String filedName) {
		Field result = null;
		try {
			result = getFieldOrThrow(clz, filedName);
		} catch (Exception e) {
			Log.e(TAG, MSG_EXCEPTION_GET_FIELD, e);
		}
		return result;
	}

	/**
	 * Get field in a Class, without throwing exception.
	 * 
	 * @param className
	 *            Name of class.
	 * @param fieldName
	 *            Name of field.
	 * @return The field.
	 */
	public static Field getField(String className, String fieldName) {
		Field result = null;
		try {
			result = getFieldOrThrow(Class.forName(className), fieldName);
		} catch (Exception e) {
			Log.e(TAG, MSG_EXCEPTION_GET_FIELD, e);
		}
		return result;
	}

	/**
	 * Get field in object, throw exception if any.
	 * 
	 * @param object
	 *            The Object.
	 * @param filedName
	 *            Name of field.
	 * @return The field in object.
	 */
	public static Field getFieldOrThrow(Object object, String filedName) {
		return getFieldOrThrow(object.getClass(), filedName);
	}

	/**
	 * Get field in a Class, throw exception if any.
	 * 
	 * @param clz
	 *            The Class.
	 * @param filedName
	 *            Name of field.
	 * @return The field.
	 */
	public static Field getFieldOrThrow(Class<?> clz, String filedName) {
		Field result = null;
		try {
			// getDeclaredField throws NoSuchFieldException rather than returning null. The
			// accessible flag is set before returning, so callers can read private fields right
			// away.
			result = clz.getDeclaredField(filedName);
			if (result != null && !result.isAccessible()) {
				result.setAccessible(true);
			}
		} catch (Exception e) {
			throw new RuntimeException(MSG_EXCEPTION_GET_FIELD, e);
		}
		return result;
	}

	/**
	 * Get field in a Class, throw exception if any.
	 * 
	 * @param className
	 *            Name of class.
	 * @param filedName
	 *            Name of field.
	 * @return The field.
	 */
	public static Field getFieldOrThrow(String className, String filedName) {
		Field result = null;
		try {
			result = getFieldOrThrow(Class.forName(className), filedName);
		} catch(RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(MSG_EXCEPTION_GET_FIELD, e);
		}
		return result;
	}

	/**
	 * Invoke method in object, without throwing exception.
	 * 
	 * @param object
	 *            The Object.
	 * @param methodName
	 *            Method name.
	 * @param paramTypes
	 *            Parameter types.
	 * @param params
	 *            Method parameters.
	 * @return Return value of the method.
	 */
	public static Object invokeMethod(Object object, String methodName, Class<?>[] paramTypes, Object[] params) {
		// The lookup uses the runtime class, so methods declared only in a superclass are not
		// found.
		return invokeMethod(object.getClass(), object, methodName, paramTypes, params);
	}

	/**
	 * Invoke method in a Class, without throwing exception.
	 * 
	 * @param clz
	 *            The Class.
	 * @param obj
	 *            The Object method invoked on.
	 * @param methodName
	 *            Method name.
	 * @param paramTypes
	 *            Parameter types.
	 * @param params
	 *            Method parameters.
	 * @return Return value of the method.
	 */
	public static Object invokeMethod(Class<?> clz, Object obj, String methodName, Class<?>[] paramTypes,
			Object[] params) {
		Object result = null;
		try {
			// Every failure is logged and turned into a null return, including exceptions thrown
			// by the invoked method. A void method also returns null.
			result = invokeMethodOrThrow(clz, obj, methodName, paramTypes, params);
		} catch (Exception e) {
			Log.e(TAG, MSG_EXCEPTION_INVOKE_METHOD, e);
		}
		return result;
	}

	/**
	 * Invoke static method in a Class, without throwing exception.
	 * 
	 * @param clzName
	 *            Name of the Class.
	 * @param methodName
	 *            Method name.
	 * @param paramTypes
	 *            Parameter types.
	 * @param params
	 *            Method parameters.
	 * @return Return value of the method.
	 */
	public static Object invokeMethod(String clzName, String methodName, Class<?>[] paramTypes, Object[] params) {
		Object result = null;
		try {
			// A null receiver is valid only for static methods. An instance method fails and is
			// logged.
			result = invokeMethodOrThrow(Class.forName(clzName), null, methodName, paramTypes, params);
		} catch (Exception e) {
			Log.e(TAG, MSG_EXCEPTION_INVOKE_METHOD, e);
		}
		return result;
	}

	/**
	 * Invoke method in object, throw exception if any.
	 * 
	 * @param object
	 *            The Object.
	 * @param methodName
	 *            Method name.
	 * @param paramTypes
	 *            Parameter types.
	 * @param params
	 *            Method parameters.
	 * @return Return value of the method.
	 */
	public static Object invokeMethodOrThrow(Object object, String methodName, Class<?>[] paramTypes, Object[] params) {
		return invokeMethodOrThrow(object.getClass(), object, methodName, paramTypes, params);
	}

	/**
	 * Invoke method in Class, throw exception if any.
	 * 
	 * @param clz
	 *            The Class.
	 * @param obj
	 *            The Object method invoked on.
	 * @param methodName
	 *            Method name.
	 * @param paramTypes
	 *            Parameter types.
	 * @param params
	 *            Method parameters.
	 * @return Return value of the method.
	 */
	public static Object invokeMethodOrThrow(Class<?> clz, Object obj, String methodName, Class<?>[] paramTypes, Object[] params) {
		Object result = null;
		try {
			// paramTypes must match the declared types exactly; boxed and primitive types are
			// different here. getDeclaredMethod throws instead of returning null.
			Method method = clz.getDeclaredMethod(methodName, paramTypes);
			if (method != null) {
				if (!method.isAccessible()) {
					method.setAccessible(true);
				}
				// Exceptions thrown by the target come back as InvocationTargetException, then get
				// wrapped again below, so the real cause sits two levels down.
				result = method.invoke(obj, params);
			}
		} catch (Exception e) {
			throw new RuntimeException(MSG_EXCEPTION_INVOKE_METHOD, e);
		}
		return result;
	}

	/**
	 * Invoke static method in a Class, throw exception if any.
	 * 
	 * @param clzName
	 *            Name of the Class.
	 * @param methodName
	 *            Method name.
	 * @param paramTypes
	 *            Parameter types.
	 * @param params
	 *            Method parameters.
	 * @return Return value of the method.
	 */
	public static Object invokeMethodOrThrow(String clzName, String methodName, Class<?>[] paramTypes, Object[] params) {
		Object result = null;
		try {
			result = invokeMethodOrThrow(Class.forName(clzName), null, methodName, paramTypes, params);
		} catch(RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(MSG_EXCEPTION_INVOKE_METHOD, e);
		}
		return result;
	}
}
