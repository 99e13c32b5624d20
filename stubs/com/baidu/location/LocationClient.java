// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, not served by any registry).
// The fix comes from the device's own location service: start() hands the last known position
// (GPS, else network) to the listeners; with no known position there is no fix and no call.
package com.baidu.location;

import java.util.ArrayList;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {

	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private final Context context;

	public LocationClient(Context context) {
		this.context = context;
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

	/** start() 只回调一次，没有持续的定位要停 */
	public void stop() {
	}

	/** 取系统最近一次已知位置交给监听者；没有位置时不回调 */
	public void start() {
		Location last = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return;
		}
		if (last != null) {
			BDLocation fix = new BDLocation();
			fix.setLatitude(last.getLatitude());
			fix.setLongitude(last.getLongitude());
			fix.setRadius(last.getAccuracy());
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(fix);
			}
		}
	}
}
