/*
 * Reports a result flag with a user message through onResule, and has a separate onFinish.
 */
package com.lenovo.launcher.category.proto;

public interface ConstProtoValue$CategoryLogInCallback {
		public void onResule(boolean result, String userMsg);
		
		public void onFinish();
}
