// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, not served by any registry).
// No location service exists here: listeners are kept, but start() never produces a fix, so they
// are never called.
package com.baidu.location;

import java.util.ArrayList;

import android.content.Context;

public class LocationClient {

	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 无定位服务，不会回调 */
	public void start() {
	}
}
