package com.lenovo.launcher.theme;

import java.lang.reflect.Method;

/**
 * Base of wrappers that call methods of a platform class by name, for methods that only some
 * devices' builds have (see WallpaperManagerEx). The object called is set with setRealObject.
 */
public class PortingClass {
    private final String mClassName;
    private Object mRealObject;

    public PortingClass(String className) {
        mClassName = className;
    }

    public void setRealObject(Object realObject) {
        mRealObject = realObject;
    }

    /**
     * Calls the public method of the given name and parameter types on the real object. A
     * method this device does not have throws UnsupportedOperationException, so that callers can
     * fall back to another way; a failure inside the call gives null.
     */
    protected <T> T invokeInstanceMethod(String name, Class<?>[] paramTypes, Class<T> returnType,
            Object... args) {
        Method method;
        try {
            // Looked up again on every call; getMethod finds only public methods, inherited ones
            // included, with exactly these parameter types.
            method = Class.forName(mClassName).getMethod(name, paramTypes);
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException(mClassName + " not found", e);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException(mClassName + "." + name + " not found", e);
        }
        // Calls go to the object given to setRealObject.
        return new PortingMethod(this, method).setInvokeParams(args).invoke(mRealObject, returnType);
    }
}
