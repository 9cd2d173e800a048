/*
 * Holds one static Volley queue with no response cache and an HttpURLConnection-based network
 * stack, shared by all request helpers; addRequest tags and queues a request, and cancelRequest
 * cancels every request with an equal tag.
 */
package com.lorletia.zeaken.netutils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * 全局的 Volley 请求队列，由 MyApplication 启动
 */
public class VolleyRequestQueueManager {
	/**
	 * Created at class load but not started here; requests added before start() stay queued.
	 */
	public static RequestQueue requestQueue = new RequestQueue(new NoCache(),
			new BasicNetwork(new HurlStack()));

	/**
	 * 加入队列，tag 用于取消
	 */
	public static void addRequest(Request<?> request, Object tag) {
		// An untagged request cannot be reached later by cancelRequest.
		if (tag != null) {
			request.setTag(tag);
		}
		requestQueue.add(request);
	}

	/**
	 * 取消带这个 tag 的请求，tag 为 null 时什么都不做
	 */
	public static void cancelRequest(Object tag) {
		if (tag != null) {
			requestQueue.cancelAll(tag);
		}
	}
}
