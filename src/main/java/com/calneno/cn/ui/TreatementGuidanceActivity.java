/*
 * Shows the guidance maps for the treatment held in YiXinApp.treatmentObject, and offers driving
 * directions and a nearby search for the hospital named by the launching intent. onCreate reads
 * that name, then setupView builds the views and starts the location client, then loadData sends a
 * WSTask query whose listener passes the reply to show. show turns the reply rows into mapList,
 * putting a panorama entry first, and MapAdapter draws that list; tapping a row opens
 * GuidanceActivity. The location listener records the first fix and the city, and only after that
 * does startRoutePlanDriving launch a route.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.webservice.WSTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 *
 * 1. 调用导诊图信息，以地图列表展示
 * 2. 调用百度地图驾车导航
 * 3. 打开附近搜索
 *
 */
public class TreatementGuidanceActivity extends Activity {

	private static final String TAG = "TreatementGuidanceView";
	private Activity mContext;
	private TextView titleHead, titleTag;
	private TextView titleDes;
	private TextView attendingDoctor;
	private LinearLayout back;

	LocationClient mLocClient;
	/**
	 * Registered in setupView, and unregistered either after the first reverse geocode that
	 * returns an address or in onDestroy.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Fallback city used for route planning and nearby search until the geocoder reports a
	 * locality.
	 */
	private String mCity = "成都"; // 地址

	/**
	 * Both codes are only passed to Record.trackErrorEvent when show throws.
	 */
	private static final String CCDBM = "2004";
	private static final String CGNBM = "01";

	private ListView mMapList;
	MapAdapter adapter;
	ArrayList<MapObject> mapList = new ArrayList<MapObject>();

	/**
	 * Raw rows of the last reply, each a map from column name to value; the panorama click reads
	 * its first row.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	private LinearLayout errorLayout;

	private TextView errorTips;
	
	private LinearLayout map_nvi, near;

	// 当前定位点
	double mLat1 = 0.0; // 纬度 latitude
	/**
	 * Stays 0.0 until the first fix; a latitude of 0.0 is treated as no fix when isNull is set.
	 */
	double mLon1 = 0.0; // 经度 longitude

	// 目的地
	double mLat2 = 40.056858;
	double mLon2 = 116.308194;

	/**
	 * Becomes true once a first fix with non-zero latitude and a non-empty city is recorded; while
	 * it is false, startRoutePlanDriving only shows the GPS-failure toast.
	 */
	boolean isNull = false;

	private String mHospitalName; //医院名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		initData();
		// initData only reads the intent, so it can run before the layout is set. setupView must
		// come before loadData, because the task callbacks and show use mMapList, errorLayout and
		// adapter.
		setContentView(R.layout.treatment_guidance_view);
		setupView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered and the client stopped before the activity goes away, so no
		// location callback runs after onDestroy.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mHospitalName = intent.getStringExtra("hospitalName");
		}
	}

	private void setupView() {
		titleHead = (TextView) findViewById(R.id.title);
		titleTag = (TextView) findViewById(R.id.tag);
		titleDes = (TextView) findViewById(R.id.guidance_doctor_name);
		attendingDoctor = (TextView) findViewById(R.id.attending_doctor);
		titleHead.setText(YiXinApp.treatmentObject.getTreatmentHospital());
		titleTag.setText(YiXinApp.treatmentObject.getTreatmentPort());
		// Without a doctor name, the attending-doctor label is hidden; the name view is still set
		// to the empty or null value.
		if (TextUtils.isEmpty(YiXinApp.treatmentObject.getTreatmentDoctor())) {

			attendingDoctor.setVisibility(View.GONE);
		}
		titleDes.setText(YiXinApp.treatmentObject.getTreatmentDoctor());

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mContext.finish();
			}
		});

        mMapList =(ListView)findViewById(R.id.maplist);
		mMapList.setDivider(null);

		errorLayout = (LinearLayout) findViewById(R.id.error_tip);
		errorTips = (TextView) findViewById(R.id.without_data);

		map_nvi = (LinearLayout) findViewById(R.id.map_nvi);
		map_nvi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRoutePlanDriving();
			}
		});
		near = (LinearLayout) findViewById(R.id.near);
		near.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MapSearchActivity.class);
				intent.putExtra("city", mCity);
				intent.putExtra("address", mHospitalName);
				mContext.startActivity(intent);
			}
		});

		//==== 地图列表========
		adapter = new MapAdapter();
		mMapList.setAdapter(adapter);

		 // 开启定位
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/*
	 * 以当前定位点为起点，启动百度地图驾车路线
	 */
	public void startRoutePlanDriving() {

		// When isNull is false there is no usable fix or city yet, so no route is attempted.
		if (!isNull) {
			Toast.makeText(mContext, getString(R.string.gps_fail), Toast.LENGTH_LONG)
					.show();

		} else {

			// 发起点
			LatLng pt_start = new LatLng(mLat1, mLon1);

			// 目的地
			LatLng pt_end = new LatLng(mLat2, mLon2);

			// The route starts at the recorded fix and names the hospital and city as destination;
			// failures of the map call show a short toast.
			RouteParaOption para = new RouteParaOption().startPoint(pt_start)
					.endName(mHospitalName).cityName(mCity);
			try {
                //发起驾车导航
				BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, mContext);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "无法打开百度地图", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void loadData() {
		HashMap<String, String> param_guidance = new HashMap<String, String>();
		// The request carries the treatment ID, hospital ID and treatment time from the shared
		// treatment object.
		param_guidance.put("PAR.3", YiXinApp.treatmentObject.getTreatmentID());
		param_guidance.put("PAR.4", YiXinApp.treatmentObject.getTreatmentHospitalID());
		param_guidance.put("PAR.5", YiXinApp.treatmentObject.getTreatmentTime());
		new WSTask(mContext, guidanceTask,
				"KK20063|Query", param_guidance,
				1).execute();
	}

	WSTask.TaskListener guidanceTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// A successful reply first restores the list over any earlier error view.
			if (mMapList != null && errorLayout != null) {
				mMapList.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}

			try {
				// Any exception from show, such as a ClassCastException when result is not an
				// XMLObjectList, is caught here and reported through Record instead of reaching
				// the task.
				show(result, "1");
			} catch (Exception e) {
				e.printStackTrace();
				Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e, TAG + "->loading", null);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception e) {
			if (mMapList != null && errorLayout != null) {
				mMapList.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorLayout.setOnClickListener(errorListener);
			}
			// A null error code falls back to the poor-network string, so errorTips always gets
			// text.
			if (errcode == null) {
				errcode = mContext.getString(R.string.net_is_poor);
			}
			errorTips.setText(errcode);

		}
	};

	View.OnClickListener errorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tapping the error view re-sends the query, built again from the current treatment
			// object.
			loadData();

		}
	};

    /**
     * One list row: id is the drawable resource shown, type is 1 for the panorama entry and 2 for
     * a room, and cid is the room's CYYKSBM read on click.
     */
    public class MapObject {
        int id;
		int type;
		String name;
        String des;
        String cid;
	}

	public void show(Object obj, String action) {
		XMLObjectList xmlObject = (XMLObjectList) obj;
		// A null reply, or one flagged with an error, only shows a toast and leaves the list and
		// its current rows as they were.
		if (xmlObject != null && !xmlObject.hasError()) {
			list = xmlObject.getContent();

			if (list != null && list.size() != 0) {
				// departID and CID come from the first row only; an empty departID is handled like
				// an empty reply and shows the no-guidance error view.
				departID = list.get(0).get("CJGBM");
				CID = list.get(0).get("CYYKSBM");

				if (!TextUtils.isEmpty(departID)) {

					// mapList is cleared before it is rebuilt, so a retry does not duplicate
					// entries. For example, three rows with one empty CDZ give three entries: the
					// panorama plus two rooms.
					mapList.clear();
					MapObject customItem = new MapObject();
					customItem.id = R.drawable.map_all;
					customItem.name = "医院内景图";
					customItem.des = "全景图";
					customItem.type = 1;
					mapList.add(customItem);

					for (int i = 0; i < list.size(); i++) {
						String titleText = list.get(i).get("CYYKSMC");
						String des = list.get(i).get("CDZ");
						if (!TextUtils.isEmpty(des)) {
                            MapObject item = new MapObject();
                            item.id = R.drawable.treatment_room;
                            // The CDZ text, with every '|' removed, becomes item.name, and the
                            // department name becomes item.des; the adapter shows name in the view
                            // with id des and shows des in the view with id name.
                            item.name = des.replace("|", "");
                            item.des = titleText;
                            item.type = 2;
                            item.cid = list.get(i).get("CYYKSBM");
                            mapList.add(item);
						}
					}

					// Only this branch refreshes the adapter; the error branches leave mapList
					// unchanged.
					adapter.notifyDataSetChanged();


				} else {
					if (mMapList != null && errorLayout != null) {
						mMapList.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						errorLayout.setOnClickListener(errorListener);
						errorTips.setText("暂无导诊信息");
					}
				}
			} else {
				if (mMapList != null && errorLayout != null) {
					mMapList.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					errorLayout.setOnClickListener(errorListener);
					errorTips.setText("暂无导诊信息");
				}
			}

		} else {
			Toast.makeText(mContext, "无导诊信息", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Set by show from the first reply row; departID is sent with every map click.
	 */
	private String departID;
    private String CID;

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// Only the first fix is handled; later callbacks do nothing because isFirstLoc stays
			// false, even if geocoding fails.
			if (isFirstLoc) {
				isFirstLoc = false;

				mLat1 = location.getLatitude();
				mLon1 = location.getLongitude();

				Geocoder gc = new Geocoder(mContext, Locale.getDefault());
				try {
					// Reverse-geocodes at most one address for the fix; Geocoder runs
					// synchronously and throws IOException when its service is unavailable.
					List<Address> addresses = gc.getFromLocation(mLat1, mLon1,
							1);

					StringBuilder sb = new StringBuilder();
					if (addresses.size() > 0) {
						Address address = addresses.get(0);
						// mCity becomes the locality when the geocoder reports one; it is the
						// city passed to route planning and nearby search.
						String locality = address.getLocality();
						if (!TextUtils.isEmpty(locality)) {
							sb.append(locality);
							mCity = sb.toString();
						}

						// The listener is unregistered only when an address came back; otherwise
						// it stays registered but ignores further fixes.
						mLocClient.unRegisterLocationListener(myListener);
					}

					if (!TextUtils.isEmpty(mCity) && mLat1 != 0.0)
						isNull = true;
					Log.d("bbb", mCity);

				} catch (IOException e) {
					e.printStackTrace();
					// On a geocoder failure the fallback city still counts, so routing is enabled
					// as long as the fix has a non-zero latitude.
					if (!TextUtils.isEmpty(mCity) && mLat1 != 0.0)
						isNull = true;
				}

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
		}
	}

	/**
	 * The adapter reads mapList directly, so show must call notifyDataSetChanged after changing
	 * it.
	 */
	class MapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mapList.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated, and its child views are cached in a
			// ViewHolder tag, only when convertView is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.guidance_map_view, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.map);
				holder.category = (TextView) convertView.findViewById(R.id.des);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				MapObject item = mapList.get(position);
				holder.image.setBackgroundResource(item.id);
				holder.category.setText(item.name);
				holder.name.setText(item.des);
			}

			// The listener is replaced on every bind, so a recycled row opens the entry at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 opens the panorama with LoadType "1"; other rows open the building map
                    // and read CID stored on the mapList entry, since mapList has the panorama entry
                    // prepended at index 0 and skips rows without an address.
                    if (position > 0) {
                        String CurrentImageType = "30";
                        String mapName = "大楼图";
                        Intent intent = new Intent(mContext, GuidanceActivity.class);
                        intent.putExtra("departID", departID);
                        intent.putExtra("LoadType", "2");
                        intent.putExtra("OptType", "2");
                        intent.putExtra("MapName", mapName);
                        intent.putExtra("des", "");
                        intent.putExtra("CurrentImageType", CurrentImageType);
                        String cid = mapList.get(position).cid;
                        // The stored CID is trimmed; a null CID is passed on as null.
                        intent.putExtra("CID", cid == null ? null : cid.trim());
                        intent.putExtra("CurrentID", "");
                        mContext.startActivity(intent);
                    } else if (position == 0) {
                        String CurrentImageType = "10";
                        String mapName = "全景图";
                        Intent intent = new Intent(mContext, GuidanceActivity.class);
                        intent.putExtra("departID", departID);
                        intent.putExtra("LoadType", "1");
                        intent.putExtra("OptType", "2");
                        intent.putExtra("MapName", mapName);
                        intent.putExtra("des", "");
                        intent.putExtra("CurrentImageType", CurrentImageType);
                        // position is 0 here, so this reads CYYKSBM from the first reply row.
                        intent.putExtra("CID", list.get(position).get("CYYKSBM"));
                        intent.putExtra("CurrentID", "");
                        mContext.startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the child views of one row; it is kept in the row's tag so that findViewById is not
     * repeated on each bind.
     */
    public class ViewHolder {
        public ImageView image;
        public TextView category;
        public TextView name;
    }
}
