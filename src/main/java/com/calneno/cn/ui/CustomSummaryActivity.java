/*
 * Shows a summary screen of text fields and up to three report sections, each able to hold up to
 * three images. The data comes either from a web-service query, when the "load" extra is "1", or
 * from a serialized XMLObject extra, and both routes end in show(). show() fills the text views
 * and inflates one row for each non-empty section, then starts loadImgTask, which decodes base64
 * images off the UI thread into imgMap and attaches them on the UI thread. imgMap is shared
 * between that background thread and onDestroy, so writes and teardown both go through imgLock and
 * the destroyed flag.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomSummaryActivity extends Activity {

	private Activity mContext;
	private LayoutInflater mInflater;
	public TextView summary_hospital_name;
	public TextView summary_treatment_date;
	public TextView summary_illess_name;
	public TextView summary_chief_complaint;
	public TextView mDescription;
	public TextView mMoney ;
	private TextView titleHead;
	private LinearLayout back;
	private Button histroy ;
	private Button feedback;
	private boolean isSubView = false;
	private LinearLayout header;
	private LinearLayout reportLay;
	private LinearLayout content;
	private LinearLayout errorLayout;
	private TextView errorTips;
	private String mHospitalName = "" ;
	private String mHospitalID = "" ;
	private String mTreatmentID = "" ;
	private View blView;
	private View cfView;
	private View bgView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_summary_view);
		mContext = this;
		// setupView must run before init, because init's non-loading branch calls show() at once,
		// and show() writes to the views that setupView looks up.
		setupView();
		init();
	}

	private void setupView() {
		mInflater = LayoutInflater.from(mContext);
		header = (LinearLayout) findViewById(R.id.header);
		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.treament_summary_title));
		back  = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mContext.finish();
			}
		});
		reportLay = (LinearLayout) findViewById(R.id.reportlay);
		content = (LinearLayout) findViewById(R.id.content);
		errorLayout = (LinearLayout) findViewById(R.id.error_layout);
		errorTips = (TextView) findViewById(R.id.hint_no_data);
		
		summary_hospital_name = (TextView) findViewById(R.id.summary_hospital_name);
		summary_treatment_date = (TextView) findViewById(R.id.summary_treatment_date);
		summary_illess_name = (TextView) findViewById(R.id.summary_illess_name);
		summary_chief_complaint = (TextView) findViewById(R.id.summary_chief_complaint);
		mMoney = (TextView) findViewById(R.id.money_value);
		mDescription =	(TextView)findViewById(R.id.description_value);
		histroy =(Button) findViewById(R.id.hostroy);
		feedback = (Button) findViewById(R.id.feedback);
		histroy.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext, TreatmentActivity.class));
			}
		});
		feedback.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent  = new Intent(mContext,TreatementViewActivity.class);
				intent.putExtra("activity_type", "5");
				mContext.startActivity(intent);
			}
		});
		// When isSubView is true, the history and feedback buttons and the header are hidden, so
		// only the summary content shows.
		if(isSubView) {
			histroy.setVisibility(View.GONE);
			feedback.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
		}
	}
	
	private void init() {
		Intent intent = getIntent();
		String isload = intent.getStringExtra("load");
		mTreatmentID = intent.getStringExtra("treatmentID");
		// The PAR.1 to PAR.3 extras are only read here to be forwarded as query parameters, while
		// treatmentID is kept in a field for the image preview.
		String hospitalID = intent.getStringExtra("PAR.1");
		String TreamentID = intent.getStringExtra("PAR.2");
		String showTime = intent.getStringExtra("PAR.3");
		
		// Calling equals on the constant means a missing "load" extra (null) does not throw and
		// falls through to the serialized-object branch.
		if("1".equals(isload)) {
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("PAR.1", hospitalID);
			param_department.put("PAR.2", TreamentID);
			param_department.put("PAR.3", showTime);
			param_department.put("PAR.6", Settings.getTreatmentGRID(mContext));
			param_department.put("PAR.10", "4");
			// The query runs asynchronously and its result comes back through listener, which
			// passes the XMLObject to show().
			new WSTask(mContext, listener, "KK10006|Query",
					param_department, 0).execute();
		} else {
			Serializable object = intent.getSerializableExtra("object");
			// If the "object" extra is absent, show() gets null and its try block catches the
			// resulting exception, so the screen stays empty.
			XMLObject xmlObject = (XMLObject) object;
			Log.d("bbb", content.toString());
			show(xmlObject);
		}
	}
	
	WSTask.TaskListener listener = new WSTask.TaskListener() {

		public void onSuccess(String action, Object result) {
			// A null result is ignored without any message, while a failed call shows a toast
			// instead.
			if(result != null) {
				XMLObject xmlObject = (XMLObject) result;
				show(xmlObject);
			}
		}

		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, mContext.getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Keys are a section prefix (BL, CF or BG) plus a 1-based index, for example "CF2" for the
	 * second image of the CF section.
	 */
	private HashMap<String, Bitmap> imgMap = new HashMap<String, Bitmap>();
	private final Object imgLock = new Object();
	private boolean destroyed = false;
	
	/**
	 * This runs on the background thread. Once the activity is destroyed, a newly decoded bitmap
	 * is recycled instead of stored, because onDestroy has already emptied and nulled the map.
	 */
	private void putImg(String key, Bitmap bitmap) {
		synchronized (imgLock) {
			if (destroyed || imgMap == null) {
				if (bitmap != null) bitmap.recycle();
				return;
			}
			imgMap.put(key, bitmap);
		}
	}
	
	private void show(XMLObject object) {
		try {
			HashMap<String, String> summaryMap = object.getContent();
			
			if(summaryMap != null) {
				summary_hospital_name.setText(summaryMap.get("CJGMC"));
				String money = summaryMap.get("MZJE");
				String moneyStr = "未知";
				// Double.valueOf throws on a null or non-numeric value, which leaves the fallback
				// text in moneyStr, while "5" becomes "5.00元".
				try {
					DecimalFormat df = new DecimalFormat("0.00");
					moneyStr = "" + df.format(Double.valueOf(money)) + "元";
				} catch(Exception e) {
					e.printStackTrace();
				}
				// DecimalFormat "0.00" keeps the leading zero, so a zero amount formats as
				// "0.00元". For example, 12.3 becomes "12.30元".
				mMoney.setText(".00元".equals(moneyStr) ? "0.00元" : moneyStr);
				mDescription.setText(StringUtils.isNull(summaryMap.get("CJZSM")) ? "未知" : summaryMap.get("CJZSM"));
				// Only the first 11 characters of the date are shown. Values shorter than that are
				// treated like empty ones and show the no-info text.
				if(TextUtils.isEmpty(summaryMap.get("DJZ")) || summaryMap.get("DJZ").length() < 11) {
					summary_treatment_date.setText(mContext.getString(R.string.info_without));
				} else {
					summary_treatment_date.setText(summaryMap.get("DJZ").substring(0, 11));
				}
				if(TextUtils.isEmpty(summaryMap.get("CJBMC"))) {
					summary_illess_name.setText(mContext.getString(R.string.info_without));
				} else {
					// Several names are stored separated by "|", and replacing it with a space
					// shows them on one line, so "A|B" becomes "A B".
					summary_illess_name.setText(summaryMap.get("CJBMC").replace("|", " "));
				}
				if(TextUtils.isEmpty(summaryMap.get("CZZMC"))) {
					summary_chief_complaint.setText(mContext.getString(R.string.info_without));
				} else {
					summary_chief_complaint.setText(summaryMap.get("CZZMC").replace("|", " "));
				}
				// Each section view is null when both its text and image fields are empty, and the
				// null checks in onPostExecute rely on that.
				blView = initReportLay(mContext.getString(R.string.bl_details), summaryMap.get("CBLSM"), summaryMap.get("CBLTP"));
				cfView = initReportLay(mContext.getString(R.string.cf_details),summaryMap.get("CCFSM"), summaryMap.get("CCFTP"));
				bgView = initReportLay(mContext.getString(R.string.bg_details), summaryMap.get("CBGSM"), summaryMap.get("CBGTP"));
				// The task starts only after all three section views are assigned, because
				// onPostExecute reads blView, cfView and bgView.
				new loadImgTask(summaryMap).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decoding happens in doInBackground and view updates in onPostExecute. As an inner class, the
	 * task reads the activity's fields and imgMap directly.
	 */
	final class loadImgTask extends AsyncTask<Void, Void, Void> {
		HashMap<String, String> dataMap;
		
		public loadImgTask(HashMap<String, String> map) {
			dataMap = map;
		}
		
		protected Void doInBackground(Void... params) {
			parseImg("BL", dataMap.get("CBLTP"));
			parseImg("CF", dataMap.get("CCFTP"));
			parseImg("BG", dataMap.get("CBGTP"));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Each section is checked because initReportLay returns null for a section with no
			// text and no image.
			if(blView != null) {
				showImg("BL", blView);
			}
			if(cfView != null) {
				showImg("CF", cfView);
			}
			if(bgView != null) {
				showImg("BG", bgView);
			}
		}
		
		// Decodes up to three "|"-separated base64 images into imgMap as key1..key3
		private void parseImg(String key, String img) {
			// A null field means the section has no images. The "|" is escaped because split takes
			// a regular expression.
			String[] imgArray = img == null ? null : img.split("\\|");
			if(imgArray != null) {
				try {
					// Only one to three parts are handled, so a field with four or more parts
					// stores nothing. If one decode throws, the images after it in that section
					// are skipped, but those already stored stay.
					if(imgArray.length == 1) {
						putImg(key + "1", ImageUtils.base64ToImage(imgArray[0]));
					}
					if(imgArray.length == 2) {
						putImg(key + "1", ImageUtils.base64ToImage(imgArray[0]));
						putImg(key + "2", ImageUtils.base64ToImage(imgArray[1]));
					}
					if(imgArray.length == 3) {
						putImg(key + "1", ImageUtils.base64ToImage(imgArray[0]));
						putImg(key + "2", ImageUtils.base64ToImage(imgArray[1]));
						putImg(key + "3", ImageUtils.base64ToImage(imgArray[2]));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Each of the three slots has its own try, so a failure in one slot does not stop the
		 * others. A slot whose bitmap is missing keeps its layout visibility and gets no click
		 * handler.
		 */
		private void showImg(final String key, View view) {
			try {
				if(imgMap.get(key + "1") != null) {
					ImageView img1 = (ImageView) view.findViewById(R.id.img1);
					img1.setVisibility(View.VISIBLE);
					img1.setBackgroundDrawable(new BitmapDrawable(imgMap.get(key +"1")));
					img1.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							// The preview index is 0-based while the imgMap key suffix is 1-based,
							// so img1 ("BL1", say) opens index 0.
							ClickPreview(key, 0); //img1
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(imgMap.get(key + "2") != null) {
					ImageView img2 = (ImageView) view.findViewById(R.id.img2);
					img2.setVisibility(View.VISIBLE);
					img2.setBackgroundDrawable(new BitmapDrawable(imgMap.get(key +"2")));
					img2.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							ClickPreview(key, 1);//img2
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(imgMap.get(key + "3") != null) {
					ImageView img3 = (ImageView) view.findViewById(R.id.img3);
					img3.setVisibility(View.VISIBLE);
					img3.setBackgroundDrawable(new BitmapDrawable(imgMap.get(key +"3")));
					img3.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							ClickPreview(key, 2);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Only the stored treatment ID, the section prefix and the index (as a string) are passed,
		 * and no bitmap goes to the preview screen.
		 */
		private void  ClickPreview(String type, int index) {
				Intent intent = new Intent(mContext, PreviewImageActivity.class);
				intent.putExtra("actionID", mTreatmentID);
				intent.putExtra("imageType", type);
				intent.putExtra("index", "" + index);
				mContext.startActivity(intent);
		}
	}
	
	/**
	 * Adds one row to reportLay when the text or the image field has content, and returns the row
	 * or null.
	 */
	private View initReportLay(String titleStr, String contentStr, String img) {
		View view = null;
		if(!TextUtils.isEmpty(contentStr) || !TextUtils.isEmpty(img)) {
			view = mInflater.inflate(R.layout.report_chufang_row, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView content = (TextView) view.findViewById(R.id.content);
			LinearLayout imgLay = (LinearLayout) view.findViewById(R.id.img_lay);
			
			title.setText(titleStr);
			content.setVisibility(View.VISIBLE);
			imgLay.setVisibility(View.VISIBLE);
			// The content view is made visible even when only images exist, but its text is set
			// only when there is some.
			if(!TextUtils.isEmpty(contentStr))
				content.setText(contentStr);
			reportLay.addView(view);
		}
		return view;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "CustomSummaryActivity is destroy");
	}

	@Override
	protected void onDestroy() {
		// Clears references to views and strings once the activity is destroyed.
		mInflater = null;
		summary_hospital_name = null;
		summary_treatment_date = null;
		summary_illess_name = null;
		summary_chief_complaint = null;
		titleHead = null;
		back  = null;
		histroy = null;
		feedback = null;
		header = null;
		errorTips = null;
		reportLay = null;
		content = null;
		errorLayout = null;
		mHospitalName = null;
		mHospitalID = null;
		mTreatmentID = null;
		
		blView = null;
		cfView = null;
		bgView = null;
		
		// destroyed is set under imgLock before the loop. A racing putImg therefore either stores
		// its bitmap before the loop and has it recycled here, or sees the flag and recycles the
		// bitmap itself.
		synchronized (imgLock) {
		destroyed = true;
		try {
			if(imgMap != null) {
				Iterator<Map.Entry<String, Bitmap>> iterator = imgMap.entrySet().iterator();
				if(iterator != null) {
					while(iterator.hasNext()) {
						Map.Entry<String, Bitmap> entry = iterator.next();
						if(imgMap.get(entry.getKey()) != null)
							imgMap.get(entry.getKey()).recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After this, imgMap is null, and putImg checks for that as well as for destroyed.
		imgMap = null;
		}
		super.onDestroy();
	}
	
}
