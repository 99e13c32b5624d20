package com.calneno.cn.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 定位当前城市：百度定位取得经纬度，再用 Geocoder 反查城市名。
 */
public class LocationUtils {

	/** 后台线程等待定位结果的最长时间（秒） */
	private static final int WAIT_SECONDS = 5;

	/** 最近一次定位到的城市 */
	private static String sCityName;

	/**
	 * 当前城市名，定位不到时为 null。在后台线程调用时最多等待 WAIT_SECONDS 秒取得新的定位；
	 * 在主线程调用时不等待，直接返回最近一次定位到的城市。
	 */
	public static String getCityName(Context context) {
		final Context appContext = context.getApplicationContext();
		final CountDownLatch latch = new CountDownLatch(1);
		final LocationClient client = new LocationClient(appContext);
		BDLocationListener listener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					String city = cityOf(appContext, location.getLatitude(), location.getLongitude());
					if (city != null) {
						sCityName = city;
					}
				}
				latch.countDown();
				client.unRegisterLocationListener(this);
				client.stop();
			}
		};
		client.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.start();
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			client.unRegisterLocationListener(listener);
			client.stop();
		}
		return sCityName;
	}

	private static String cityOf(Context context, double latitude, double longitude) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
