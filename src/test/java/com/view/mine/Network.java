/*
 * Runs the given steps with the app's shared Volley queue swapped for one whose URL rewriter
 * returns null for addresses starting with the prefix, so those requests fail. It then stops that
 * queue and puts the original back, even if a step throws.
 */
package com.view.mine;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;

/** A network that refuses the app's requests whose address starts so, as a device refuses cleartext "http:". */
public final class Network {
	public static void refusing(String prefix, Runnable steps) {
		RequestQueue app = VolleyRequestQueueManager.requestQueue;
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> url.startsWith(prefix) ? null : url)));
		queue.start();
		VolleyRequestQueueManager.requestQueue = queue;
		try {
			steps.run();
		} finally {
			queue.stop();
			VolleyRequestQueueManager.requestQueue = app;
		}
	}
}
