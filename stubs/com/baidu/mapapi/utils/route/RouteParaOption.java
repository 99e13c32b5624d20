// Stand-in for com.baidu.mapapi.utils.route.RouteParaOption (Baidu map SDK, not served by any registry).
// Start/end (point or name), city and bus strategy of a route request.
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {

	/**
	 * Only bus_recommend_way is defined in this stub, while the SDK's enum also offers other
	 * strategies, such as time-first and fewer transfers.
	 */
	public enum EBusStrategyType {
		bus_recommend_way
	}

	LatLng startPoint;
	LatLng endPoint;
	String startName;
	String endName;
	String cityName;
	EBusStrategyType busStrategyType;

	public RouteParaOption startPoint(LatLng startPoint) {
		this.startPoint = startPoint;
		return this;
	}

	public RouteParaOption endPoint(LatLng endPoint) {
		this.endPoint = endPoint;
		return this;
	}

	public RouteParaOption startName(String startName) {
		this.startName = startName;
		return this;
	}

	public RouteParaOption endName(String endName) {
		this.endName = endName;
		return this;
	}

	public RouteParaOption cityName(String cityName) {
		this.cityName = cityName;
		return this;
	}

	public RouteParaOption busStrategyType(EBusStrategyType busStrategyType) {
		this.busStrategyType = busStrategyType;
		return this;
	}

	@Override
	public String toString() {
		return "start=" + (startName != null ? startName : startPoint == null ? null : startPoint.latitude + "," + startPoint.longitude)
				+ " end=" + (endName != null ? endName : endPoint == null ? null : endPoint.latitude + "," + endPoint.longitude)
				+ " city=" + cityName;
	}
}
