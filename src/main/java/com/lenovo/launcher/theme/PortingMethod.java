/*
 * Wraps a reflected Method with stored arguments so it can be called with a typed result. The
 * PortingClass argument is not used.
 */
package com.lenovo.launcher.theme;

import java.lang.reflect.Method;

public class PortingMethod {
    private Method realMethod = null;
    private Object[] methodInvokeParams = null;

    public PortingMethod(PortingClass portingClass, Method method) {
        this.realMethod = method;
    }

    public PortingMethod setInvokeParams(Object... invokeParams) {
        this.methodInvokeParams = invokeParams;
        return this;
    }

    /**
     * The class argument only fixes T, and the cast is unchecked, so a wrong type fails at the
     * caller. Any exception is printed, and null is returned, the same as when no method is set.
     */
    public <T> T invoke(Object intance, Class<T> returnParam_type) {
        try {
            if (realMethod != null) {
                return methodInvokeParams == null ?
                        (T) realMethod.invoke(intance) :
                        (T) realMethod.invoke(intance, methodInvokeParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
