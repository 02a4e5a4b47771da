/*
 * Supplies a request's parameter map and receives its success or failure, plus onFinish.
 */
package com.lenovo.launcher.category.proto;

import java.util.HashMap;

public interface ConstProtoValue$CategoryHttpRequestCallback {
		public HashMap getRequestData();
		
		public void onSuccess(String responseMsg);
		public void onFailure(String errorMsg);
		public void onFinish();
}
