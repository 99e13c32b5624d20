/*
 * Launches Baidu Map route planning for walking, driving or transit using fixed places. onCreate
 * only sets the layout and title. SearchButtonProcess dispatches on the clicked view's id to one
 * of three start methods. Each builds a RouteParaOption and passes it to the matching
 * BaiduMapRoutePlan open call. onDestroy calls finish on both BaiduMapRoutePlan and
 * BaiduMapPoiSearch with this activity.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.poi.BaiduMapPoiSearch;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.calneno.cn.R;

/**
 * 演示路线搜索功能
 */
public class RoutePlan extends Activity {
    /**
     * These are fixed coordinate pairs; mLat2/mLon2 become the transit end point.
     */
    double mLat1 = 39.915291;
    double mLon1 = 116.403857;
    double mLat2 = 40.056858;
    double mLon2 = 116.308194;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while setting the layout or title is printed rather than crashing the
        // activity.
        try {
            setContentView(R.layout.activity_routeplan);
            CharSequence titleLable = "路线规划功能";
            setTitle(titleLable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起路线规划搜索示例
     */
    public void startRoutePlanWalking() {
        LatLng pt_start = new LatLng(34.264642646862, 108.95108518068);
        // 百度大厦坐标
        LatLng pt_end = new LatLng(mLat2, mLon2);
        // Walking starts from a fixed coordinate and names the destination and city only by text.
        RouteParaOption para = new RouteParaOption().startPoint(pt_start)
                .endName("大雁塔").cityName("西安");
        try {
            // Any exception from the SDK call is printed and the screen stays open.
            BaiduMapRoutePlan.openBaiduMapWalkingRout(para, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRoutePlanDriving() {
        LatLng pt_start = new LatLng(34.264642646862, 108.95108518068);
        // 百度大厦坐标
        LatLng pt_end = new LatLng(mLat2, mLon2);
        // Driving uses the same start point, destination name and city as walking, but opens the
        // driving route.
        RouteParaOption para = new RouteParaOption().startPoint(pt_start)
                .endName("大雁塔").cityName("西安");
        try {
            BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发起路线规划搜索示例
     */
    public void startRoutePlanTransit() {
        // 天安门坐标
        LatLng pt_start = new LatLng(mLat1, mLon1);
        // 百度大厦坐标
        LatLng pt_end = new LatLng(mLat2, mLon2);
        // Transit names the start by text and the end by coordinate, using the recommended bus
        // strategy.
        RouteParaOption para = new RouteParaOption().startName("天安门")
                .endPoint(pt_end).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 响应路线规划按钮点击事件
     */
    public void SearchButtonProcess(View v) {
        // A view whose id is none of the three ids is ignored.
        if (v.getId() == R.id.drive) {
            startRoutePlanDriving();
        } else if (v.getId() == R.id.transit) {
            startRoutePlanTransit();
        } else if (v.getId() == R.id.walk) {
            startRoutePlanWalking();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both SDK helpers are told this activity is finishing, after the framework's own
        // teardown.
        BaiduMapRoutePlan.finish(this);
        BaiduMapPoiSearch.finish(this);
    }

}
