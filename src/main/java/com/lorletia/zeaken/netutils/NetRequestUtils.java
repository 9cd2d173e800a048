/*
 * Wraps Volley string requests: each public method builds a SessionStringRequest and hands it to
 * VolleyRequestQueueManager with the URL as tag. The withUser flag decides whether getHeaders adds
 * the session cookie, and params supply the form body for POST. Responses reach the listener as
 * raw text.
 */
package com.lorletia.zeaken.netutils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorletia.zeaken.xian.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回文本的网络请求。请求以 url 为 tag，可用 VolleyRequestQueueManager.cancelRequest(url) 取消；
 * 带 UserHeader 的请求附上登录会话 PHPSESSID
 */
public class NetRequestUtils {

	public static void get(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		// params is null here; Volley only asks getParams when it builds a body, which a GET does
		// not have.
		VolleyRequestQueueManager.addRequest(new SessionStringRequest(Request.Method.GET, url,
				null, false, listener, errorListener), url);
	}

	public static void getWithUserHeader(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		VolleyRequestQueueManager.addRequest(new SessionStringRequest(Request.Method.GET, url,
				null, true, listener, errorListener), url);
	}

	/**
	 * params 以表单提交
	 */
	public static void postWithUserHeader(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		VolleyRequestQueueManager.addRequest(new SessionStringRequest(Request.Method.POST, url,
				params, true, listener, errorListener), url);
	}

	/**
	 * A StringRequest that carries its own form fields and a flag for the session cookie, both
	 * fixed at construction.
	 */
	private static class SessionStringRequest extends StringRequest {
		private Map<String, String> params;
		private boolean withUser;

		SessionStringRequest(int method, String url, Map<String, String> params, boolean withUser,
				Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			this.params = params;
			this.withUser = withUser;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return params;
		}

		/**
		 * Called when the request is actually sent, so the cookie uses whatever
		 * MyApplication.PHPSESSID holds at that moment, not when the request was queued.
		 */
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> header = new HashMap<String, String>();
			if (withUser) {
				header.put("Cookie", "PHPSESSID=" + MyApplication.PHPSESSID);
			}
			return header;
		}
	}
}
