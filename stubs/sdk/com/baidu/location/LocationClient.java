package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: there is no location device here, so
 * start() reports one fixed place to the listeners, on the main looper as the SDK does. The place
 * is Xi'an (34.2658,108.9541, 西安市, city code 233) unless the system property baidu.location
 * gives another as "latitude,longitude,city,cityCode".
 */
public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		String[] place = System.getProperty("baidu.location", "34.2658,108.9541,西安市,233").split(",");
		final BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(place[0]));
		location.setLongitude(Double.parseDouble(place[1]));
		location.setCity(place[2]);
		location.setCityCode(place[3]);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
