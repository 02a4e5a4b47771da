/*
 * A runtime annotation placed on a bean class to list the type strings that the class handles.
 */
package com.lenovo.launcher.search2.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ItemClassify {
	
	/**
	 * A class annotated without types falls back to the single "unknow" type.
	 */
	String[] types() default { FindItemBeanWrapper.TOPIC_TYPE_EMPTY };

}
