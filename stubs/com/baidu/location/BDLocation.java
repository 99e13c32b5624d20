// Stand-in for com.baidu.location.BDLocation (Baidu location SDK, not served by any registry).
// A location fix: latitude, longitude and accuracy radius in metres.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
}
