/*
 * Fetches a map image through a web-service task and shows it in a zoomable view. onCreate wires
 * the views before starting the request, so the listener finds the wrapper and layout it fills.
 * loadData forwards the three PAR extras from the caller to WSTask. The listener turns the
 * returned ImageObject into a bitmap and adds a ZoomImageView, and the zoom buttons step the
 * static ZoomImageView.initScale between 1 and 4 and apply it to that view.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.calneno.cn.R;
import com.calneno.cn.model.ImageObject;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.view.ZoomImageView;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class FoorMapActivity extends Activity {
	ZoomImageView customView;
	Activity mContext;
	private Bitmap mBitmap;
	LinearLayout imageLayout;
	ListView mListView;
	private ZoomControls zoom;
	private AbsoluteLayout zoom_wraper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Reuses the list screen's layout. setUpView hides its ListView, so only the title bar,
		// zoom controls and image area remain.
		setContentView(R.layout.foor_list_view);
		setUpView();
		loadData();
	}

	private void setUpView() {
		zoom_wraper = (AbsoluteLayout) findViewById(R.id.zoom_wraper);
		imageLayout = (LinearLayout) findViewById(R.id.image_lay);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setVisibility(View.GONE);

		TextView titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.foor_sub_map));

		zoom = (ZoomControls) findViewById(R.id.zoomControls1);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		setUpController();
	}

	/**
	 * Requires the launching intent to carry extras. Each of PAR.1 to PAR.3 is copied unchanged
	 * into the request map, and FoorActivity sets all three.
	 */
	private void loadData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		HashMap<String, String> param_department = new HashMap<String, String>();
		param_department.put("PAR.1", bundle.getString("PAR.1"));
		param_department.put("PAR.2", bundle.getString("PAR.2"));
		param_department.put("PAR.3", bundle.getString("PAR.3"));

		WSTask mTask = new WSTask(mContext, task, "KK20067|GetAddress",
				param_department, 4);
		mTask.execute();
	}

	WSTask.TaskListener task = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				// If the image string can't be turned into a bitmap, a failure toast is shown.
				// Otherwise a ZoomImageView that fills its parent holds the bitmap, and the hidden
				// image containers are made visible.
				ImageObject imageObject = (ImageObject) result;
				if (imageObject != null) {
					try {
						mBitmap = ImageUtils.base64ToScanImage(imageObject
								.getImageStr());
						if (mBitmap == null) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.map_loading_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							customView = new ZoomImageView(mContext);
							customView.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
							customView.setImageBitmap(mBitmap);
							zoom_wraper.setVisibility(View.VISIBLE);
							imageLayout.setVisibility(View.VISIBLE);
							imageLayout.addView(customView);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, mContext.getString(R.string.map_loading_fail),
					Toast.LENGTH_SHORT).show();
		}

	};

	private void setUpController() {
		zoom.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initScale is static, so one level is shared by every ZoomImageView and lasts
				// beyond this screen. Zoom in adds 1 and stops at 4: 3 becomes 4, and zoom in is
				// then disabled. Every step re-enables zoom out.
				ZoomImageView.initScale = ZoomImageView.initScale + 1;
				if (ZoomImageView.initScale >= 4) {
					ZoomImageView.initScale = 4;
					zoom.setIsZoomInEnabled(false);
				}
				zoom.setIsZoomOutEnabled(true);
				customView.setZoomImageView(ZoomImageView.initScale);
			}
		});
		// Zoom out starts disabled, as if the view were at its lowest level.
		zoom.setIsZoomOutEnabled(false);
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom out subtracts 1, and a result of 0 or less is raised to 1. Reaching 1
				// disables zoom out, so 2 becomes 1 and stops there.
				ZoomImageView.initScale = ZoomImageView.initScale - 1;
				if (ZoomImageView.initScale <= (float) 0) {
					ZoomImageView.initScale = (float) 1;
				}
				if (ZoomImageView.initScale <= (float) 1) {
					zoom.setIsZoomOutEnabled(false);
				}
				zoom.setIsZoomInEnabled(true);
				customView.setZoomImageView(ZoomImageView.initScale);
			}
		});

	}

	@Override
	protected void onDestroy() {

		// Recycling frees the bitmap's pixel memory now rather than at garbage collection. The
		// isRecycled check avoids recycling a bitmap twice.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		customView = null;
		imageLayout = null;
		mListView = null;
		zoom_wraper = null;
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "FoorActivityC is destroy");
	}

}
