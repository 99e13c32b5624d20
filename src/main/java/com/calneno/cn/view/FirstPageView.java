/*
 * Builds the home page. Six entry tiles share one click listener that opens search pages, news or
 * a web guide. A header gallery of focus images auto-advances and shows up to four indicator dots.
 * Creating the view also starts a version check. initData fills the image map and focus list that
 * createHeaderImage hands to the gallery adapter, so it must run first. A Handler loop then moves
 * the gallery one step every interval until the activity is finishing.
 */
package com.calneno.cn.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calneno.cn.R;
import com.calneno.cn.busy.AppUpdateBusy;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.AppSearch;
import com.calneno.cn.ui.HospitalActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MediaclGuideWebActivity;
import com.calneno.cn.ui.NewsActivity;
import com.calneno.cn.ui.WebviewActivity;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.GalleryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FirstPageView {

	/**
	 * Delay in milliseconds between automatic gallery advances, so 5000 gives one step every five
	 * seconds.
	 */
	private static final int IMAGE_SWITCH_INTERVAL = 5000;
	private static final int IMAGE_NEXT = 1;
	private static final int IMAGE_LOADED = 2;
	private static final int UPDATE_LOADED = 5;

	private MainActivity mContext;
	private LayoutInflater mInflater;
	private LinearLayout diseaseDatabase;
	private LinearLayout foundDisease;
	private LinearLayout medicineDatabase;
	private LinearLayout indexNote;
	private LinearLayout news;
	private LinearLayout healthFile;
	private LinearLayout mImageHeader;
	private HashMap<Integer, Integer> mHeaderImgMap;
	private PageViewGallery mHeaderGallery;
	private LinearLayout mIndicatorLayout;
	private GalleryAdapter mGalleryAdapter;
	private ArrayList<HashMap<String, String>> mFocusImages;

	public FirstPageView(MainActivity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public View createView() {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.firt_page,
				null);

		mImageHeader = (LinearLayout) view.findViewById(R.id.image_header);
		diseaseDatabase = (LinearLayout) view.findViewById(R.id.diseasedata);
		foundDisease = (LinearLayout) view.findViewById(R.id.foundill);
		medicineDatabase = (LinearLayout) view.findViewById(R.id.medicinedata);
		indexNote = (LinearLayout) view.findViewById(R.id.indexnote);
		news = (LinearLayout) view.findViewById(R.id.news);
		healthFile = (LinearLayout) view.findViewById(R.id.jkda);
		
		// All six tiles share layoutClick, which branches on the clicked view's id.
		diseaseDatabase.setOnClickListener(layoutClick);
		foundDisease.setOnClickListener(layoutClick);
		medicineDatabase.setOnClickListener(layoutClick);
		indexNote.setOnClickListener(layoutClick);
		news.setOnClickListener(layoutClick);
		healthFile.setOnClickListener(layoutClick);
	

		// Must precede createHeaderImage, which passes mHeaderImgMap and mFocusImages to the
		// gallery adapter and sizes the dots from mFocusImages.
		initData();
		createHeaderImage();

		new AppUpdateBusy(mContext).checkVersion(false);

		return view;
	}

	/**
	 * Requests the focus-image list with NUM set to "3"; the result arrives in payListTask.
	 */
	private void appUpdate() {

		HashMap<String, String> param2 = new HashMap<String, String>();
		param2.put("NUM", "3");
		new WSTask(mContext, payListTask, "KK20099|Query", param2,
				1).execute();

	}

	/**
	 * Both outcomes end by resetting the data and building a header again. Success first copies
	 * the returned content and sets foucsImgUrl on each entry. Error builds a one-entry list
	 * instead.
	 */
	WSTask.TaskListener payListTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList resultObj = (XMLObjectList) result;

			if (resultObj != null) {
				mFocusImages = resultObj.getContent();

				for (int i = 0; i < mFocusImages.size(); i++) {
					HashMap<String, String> item = mFocusImages.get(i);
					item.put("foucsImgUrl", "xxx");
				}
				initData();
				createHeaderImage();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			mFocusImages = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("foucsImgUrl", "xxx");
			mFocusImages.add(item);
			initData();
			createHeaderImage();
		}
	};

	/**
	 * Replaces both fields: a map with one drawable at key 0 and a focus list holding a single
	 * entry.
	 */
	private void initData() {
		mHeaderImgMap = new HashMap<Integer, Integer>();
		mHeaderImgMap.put(0, R.drawable.b2);

		mFocusImages = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("foucsImgUrl", "xxx");
		mFocusImages.add(item);

	}

	/**
	 * Each call inflates a fresh header stub, appends it to mImageHeader and then binds the
	 * gallery and dots inside it.
	 */
	private void createHeaderImage() {
		LinearLayout header = (LinearLayout) mInflater.inflate(
				R.layout.mainactivity_stub, null);
		mIndicatorLayout = (LinearLayout) header
				.findViewById(R.id.select_position_layout);
		mHeaderGallery = (PageViewGallery) header.findViewById(R.id.mGallery);
		mImageHeader.addView(header);

		handleFocusImage();
	}

	/**
	 * Moves the gallery one item forward; it does nothing while the focus list is null or empty.
	 */
	private void updateHeaderImage() {
		if (mFocusImages == null || mFocusImages.isEmpty())
			return;
		mHeaderGallery.setSelection(mHeaderGallery.getSelectedItemPosition() + 1);
	}

	/**
	 * Self-reposting loop. Each IMAGE_NEXT advances the gallery, clears any pending IMAGE_NEXT so
	 * only one stays queued, and schedules the next. The loop stops once the activity is
	 * finishing.
	 */
	private final Handler mImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case IMAGE_NEXT:
				if (mContext.isFinishing())
					break;
				updateHeaderImage();
				removeMessages(IMAGE_NEXT);
				mImageHandler.sendEmptyMessageDelayed(IMAGE_NEXT,
						IMAGE_SWITCH_INTERVAL);
				break;

			default:
				break;
			}

		}
	};

	private void handleFocusImage() {
		// Starts the auto-advance loop at once; later steps follow every IMAGE_SWITCH_INTERVAL.
		mImageHandler.sendEmptyMessage(IMAGE_NEXT);
		mGalleryAdapter = new GalleryAdapter(mContext, mHeaderImgMap,
				mFocusImages);
		mHeaderGallery.setAdapter(mGalleryAdapter);
		mHeaderGallery.setOnItemSelectedListener(mGallerySelectedListener);
		mHeaderGallery.setOnItemClickListener(mGalleryClickListener);
		// Starts from a fixed large position, and dots are chosen by position modulo the dot
		// count. With one image 1073741823 % 1 = 0, so the first dot is lit.
		mHeaderGallery.setSelection(1073741823);

		// At most four dots: six images give 4 dots, and a single image gives 1.
		int size = mFocusImages.size() < 4 ? mFocusImages.size() : 4;
		for (int i = 0; i < size; i++) {
			ImageView imageview = new ImageView(mContext);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			params.setMargins(1, 0, 3, 5);

			imageview.setLayoutParams(params);
			imageview.setPadding(2, 0, 0, 5);
			mIndicatorLayout.addView(imageview);
		}
	}

	/**
	 * Lights the dot at position modulo the dot count and resets the rest; for example, with 3
	 * dots, position 7 lights dot 1. A missing child makes imageView null, so that dot is skipped.
	 */
	private final AdapterView.OnItemSelectedListener mGallerySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			int size = mFocusImages.size() < 4 ? mFocusImages.size() : 4;
			for (int i = 0; i < size; i++) {

				ImageView imageView = null;
				try {
					imageView = ((ImageView) mIndicatorLayout.getChildAt(i));
				} catch (Exception e) {

				}

				if (mIndicatorLayout != null && imageView != null) {
					if (size > 0 && i == position % size)
						imageView.setImageResource(R.drawable.instruction_dot_s);
					else {
						imageView.setImageResource(R.drawable.instruction_dot);
					}

				}

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Maps the selected position to an entry the same way as the dots. Only entries whose CTYPE is
	 * "wap" act.
	 */
	private final AdapterView.OnItemClickListener mGalleryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final int count = mFocusImages.size() < 4 ? mFocusImages.size() : 4;
			int index = mHeaderGallery.getSelectedItemPosition() % count;
			HashMap<String, String> fimg;
			fimg = (HashMap<String, String>) mFocusImages.get(index);
			if (fimg == null)
				return;
			String type = fimg.get("CTYPE");
			String action = fimg.get("CACTION");
			String imgUrl = fimg.get("CIMAGE_URI");

			if ("wap".equals(type)) {
				if (action != null) {

					// An action beginning with "http" opens in WebviewActivity. Any other action
					// must split into at least two parts on '|', for example "A|B" gives code "A"
					// and name "B", and then opens HospitalActivity.
					if (action.startsWith("http")) {
						Intent intent = new Intent(mContext,
								WebviewActivity.class);
						intent.putExtra("URL", action);
						intent.putExtra("TITLE", "新闻公告");
						mContext.startActivity(intent);
					} else {
						// The pipe is escaped because split takes a regular expression; a bare "|"
						// would split between every character.
						String[] acs = action.split("\\|");
						if (acs != null && acs.length > 1) {

							Intent intent = new Intent(mContext,
									HospitalActivity.class);
							intent.putExtra("JGBM", acs[0]);
							intent.putExtra("JGMC", acs[1]);
							mContext.startActivity(intent);

						}
					}
				}
			}

		}
	};

	// 点击事件
	View.OnClickListener layoutClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared AppSearch intent for the four search tiles. The news and emergency tiles
			// build their own intents instead.
			Intent it = new Intent(mContext, AppSearch.class);

			// 疾病
			if (v.getId() == R.id.diseasedata) {

				it.putExtra("TITLE", "疾病库");
				it.putExtra("URL",
						"http://203.0.113.10:8820//KKCLOUD/appsearch/commons_category.jsp?type=TBZDRTBW");
				it.putExtra("from", "app");
				// Each search tile sends its own searchType string together with its own category
				// URL.
				it.putExtra("searchType", "1");
				mContext.startActivity(it);
			}
			// 症状
			else if (v.getId() == R.id.foundill) {

				it.putExtra("TITLE", "找症状");
				it.putExtra(
						"URL",
						"http://203.0.113.10:8820//KKCLOUD/appsearch/commons_category.jsp?type=TBZDRTBW&isZZ=true");
				it.putExtra("from", "app");
				it.putExtra("searchType", "05");
				mContext.startActivity(it);

			}

			else if (v.getId() == R.id.news) {
				Intent intent = new Intent(mContext, NewsActivity.class);
				mContext.startActivity(intent);
			} else if (v.getId() == R.id.indexnote) {
				it.putExtra("TITLE", "指标解释");
				it.putExtra("URL",
						"http://203.0.113.10:8820//KKCLOUD/appsearch/commons_category.jsp?type=TBZDBGDFL");
				it.putExtra("from", "app");
				it.putExtra("searchType", "10");
				mContext.startActivity(it);
			} else if (v.getId() == R.id.medicinedata) {
				it.putExtra("TITLE", "药物库");
				it.putExtra("URL",
						"http://203.0.113.10:8820//KKCLOUD/appsearch/commons_category.jsp?type=TBZDYPFL");
				it.putExtra("from", "app");
				it.putExtra("searchType", "0");
				mContext.startActivity(it);
			} else if (v.getId() == R.id.jkda) {
				Intent intentNotice = new Intent(mContext,
						MediaclGuideWebActivity.class);
				// The emergency tile opens a web guide page and passes explain "call".
				intentNotice.putExtra("url",
						"http://203.0.113.10:8255/KKHIS/ZB/HOSP/YQJJ.html");
				intentNotice.putExtra("titleName", "院前急救");
				intentNotice.putExtra("explain", "call");

				mContext.startActivity(intentNotice);
			}

		}
	};
}
