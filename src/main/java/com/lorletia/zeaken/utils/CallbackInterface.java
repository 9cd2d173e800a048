/*
 * Groups small callback interfaces for handing network results back to the caller, plus
 * CallbackBean, whose call forwards only the payload to response.
 */
package com.lorletia.zeaken.utils;

import android.graphics.Bitmap;

/**
 * 网络请求结果的回调
 */
public abstract class CallbackInterface {

	public interface CallbackBitmap {
		void response(Bitmap bitmap);
	}

	public interface CallbackSBResult {
		void response(Boolean bResult, String sResult);
	}

	public interface CallbackBooleanResult {
		void response(Boolean booleanResult);
	}

	public interface CallbackStringResult {
		void response(String result);
	}

	/**
	 * 请求方调用 call，结果交给 response；失败时 t 为 null
	 */
	public static abstract class CallbackBean<T> {

		/**
		 * success and message are ignored and response always runs, so it must handle a null t.
		 */
		public void call(boolean success, String message, T t) {
			response(t);
		}

		public abstract void response(T t);
	}
}
