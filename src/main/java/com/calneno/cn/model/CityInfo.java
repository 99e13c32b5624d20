/*
 * Holds one city name, exposed through a getter only.
 */
package com.calneno.cn.model;

/**
 * 城市
 */
public class CityInfo {

	private String cityName;

	public String getCityName() {
		return cityName;
	}
}
