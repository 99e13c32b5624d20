/*
 * Displays one hospital guidance map in a zoomable image view, or forwards to FoorActivity when
 * the server answer describes a floor. onCreate binds the views, wires the zoom buttons and reads
 * the intent extras, then calls loadIMG, whose request reports to the shared task listener. That
 * listener decodes the returned Base64 image and uses the first tag row and currentImageType to
 * choose an outcome: open the floor screen and finish, show the bitmap, or show the no-data
 * layout. The zoom buttons move the static ZoomImageView.initScale in steps of one between 1 and
 * 4.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.calneno.cn.R;
import com.calneno.cn.model.ImageObject;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.CustomView;
import com.calneno.cn.view.ZoomImageView;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class GuidanceActivity extends Activity {

	private ZoomImageView widget;
	private LinearLayout root;
	private TextView hint;
	private ZoomControls zoom;
	private Activity mContext;
	/**
	 * These defaults are overwritten in onCreate by the matching intent extras, and an absent
	 * extra leaves the field null rather than keeping the default.
	 */
	private String loadType = "0", departID, cid, currentID;
	private String IZXKSBM;
	private String currentImageType = "10", optType;
	private static final String TAG = GuidanceActivity.class.getSimpleName();
	private static final String CCDBM = "2002";
	/*
	 * 挂号系统代码
	 */
	private static final String CGNBM = "02";

	CustomView customView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guidance_map);
		mContext=this;
		root=(LinearLayout) findViewById(R.id.error_layout);
		hint=(TextView) findViewById(R.id.hint_no_data);
        // An exception while binding views, reading extras or starting the request is printed and
        // swallowed, so the activity stays open with whatever was set up before it.
        try {
			widget = (ZoomImageView) findViewById(R.id.widget);

			zoom = (ZoomControls) findViewById(R.id.zoomControls1);
			this.setUpController();
			Intent intent = getIntent();
			String name = intent.getStringExtra("MapName");
			// An absent or empty MapName falls back to the fixed indoor-view title.
			if(TextUtils.isEmpty(name)){
				name="医院内景";
			}
			TextView titletext = (TextView) findViewById(R.id.title);
			titletext.setText(name);
			LinearLayout back = (LinearLayout) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			departID = intent.getStringExtra("departID");
			loadType = intent.getStringExtra("LoadType");
			currentImageType = intent.getStringExtra("CurrentImageType");
			currentID = intent.getStringExtra("CurrentID");
			cid = intent.getStringExtra("CID");
			optType = intent.getStringExtra("OptType");
			IZXKSBM = intent.getStringExtra("IZXKSBM");
			loadIMG();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requests the map for department code IZXKSBM with ITYPE fixed at "10" from the hospital URL
	 * in Settings. The reply goes to the task field listener, which the field initializer has
	 * already assigned by the time onCreate runs.
	 */
	private void loadIMG(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("ITYPE", "10");
		param.put("IZXKSBM", IZXKSBM);
		WSTask task= new WSTask(GuidanceActivity.this, this.task,
				"KK20067|getAddressWithSign", param, 4,Settings.getHospitalURL(mContext));
		task.execute(new Void[0]);
	}

	/**
	 * Joins imageType, id, CID and optType with '|' into PAR.3, so "30", "12", "5" and "1" give
	 * "30|12|5|1". Unlike loadIMG, it passes no hospital URL.
	 */
	private void loadImage(String type, String id, String imageType,
			String CID, String optType) {
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("PAR.1", departID);
			param_department.put("PAR.2", type);
			param_department.put("PAR.3", imageType + "|" + id + "|" + CID + "|"
					+ optType);
			WSTask loadDepartmentTask= new WSTask(GuidanceActivity.this, task,
					"KK20067|GetAddress", param_department, 4);
			loadDepartmentTask.execute(new Void[0]);
		
		
	}
	// 获取地图
	WSTask.TaskListener task = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			// The bitmap is decoded before the branch, but only the last branch uses it, and there
			// a null bitmap gives a toast instead of an image.
			ImageObject object = (ImageObject) result;
			Bitmap bitmap = ImageUtils.base64ToImage(object.getImageStr());

			if (object.getTag() != null && object.getTag().size() > 0) {
				// Only the first tag row is inspected. ITYPE "40" there sends the whole tag list,
				// the department id and CID to the floor screen, and this activity finishes so
				// that back skips it.
				String imageType = (String) ((HashMap) object.getTag().get(0)).get("ITYPE");
				if (!TextUtils.isEmpty(imageType) && imageType.equals("40")) {
					Intent foor = new Intent(GuidanceActivity.this,
							FoorActivity.class);
					foor.putExtra("tag", object.getTag());
					foor.putExtra("par", departID);
					foor.putExtra("CID", cid);
					startActivity(foor);
					finish();

				}
				// 判断当前是否为楼层位置照片,如果是进入楼层页面
				else if (currentImageType.equals("30")) {
					Intent foor = new Intent(GuidanceActivity.this,
							FoorActivity.class);
					foor.putExtra("tag", object.getTag());
					foor.putExtra("par", departID);
					foor.putExtra("CID", cid);
					startActivity(foor);
					finish();
				} else {
					if (bitmap == null)
						Toast.makeText(GuidanceActivity.this,
								getString(R.string.map_loading_fail),
								Toast.LENGTH_SHORT).show();
					else
						widget.setImageBitmap(bitmap);
				}
			}else{
				// An empty or missing tag list counts as no data even when an image string came
				// back, and the zoom controls are hidden because there is nothing to zoom.
				root.setVisibility(View.VISIBLE);
				hint.setText("暂时没有数据！");
				zoom.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Every request failure shows the same error layout with the load-failure text.
			root.setVisibility(View.VISIBLE);
			hint.setText(getString(R.string.map_loading_fail));
			zoom.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onDestroy() {
		// customView starts null, so a bitmap is cleared only after something assigns it.
		if (customView != null)
			customView.ClearBitmap();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "GuidanceActivity is destroy");

	}

	private void setUpController() {
		zoom.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// initScale is static on ZoomImageView, so the level is shared by every
				// ZoomImageView and outlives this activity. Zooming in from 3 gives 4, which hits
				// the cap and disables zoom-in, while any lower result keeps both buttons enabled.
				ZoomImageView.initScale += 1;
				if (ZoomImageView.initScale >= 4) {
					ZoomImageView.initScale = 4;
					zoom.setIsZoomInEnabled(false);
					zoom.setIsZoomOutEnabled(true);
				} else {
					zoom.setIsZoomInEnabled(true);
					zoom.setIsZoomOutEnabled(true);
				}

				widget.setZoomImageView(ZoomImageView.initScale);
			}
		});
		// Zoom-out starts disabled, so the first available step is zoom-in.
		zoom.setIsZoomOutEnabled(false);
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zooming out from 2 gives 1, which clamps there and disables zoom-out. The new
				// level is pushed to the widget in every case.
				ZoomImageView.initScale -= 1;
				if (ZoomImageView.initScale <= 1) {
					ZoomImageView.initScale = 1;
					zoom.setIsZoomOutEnabled(false);
					zoom.setIsZoomInEnabled(true);
				} else {
					zoom.setIsZoomOutEnabled(true);
					zoom.setIsZoomInEnabled(true);
				}
				widget.setZoomImageView(ZoomImageView.initScale);
			}
		});

	}

}
