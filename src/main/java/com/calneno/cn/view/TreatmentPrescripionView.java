/*
 * Fetches one prescription's line items from a web service, or takes them already fetched through
 * show, and groups the rows by prescription number into typed groups. It then inflates one section
 * per group into the list layout. Each row is a map of field codes to strings. Western and
 * patent-medicine groups go to a ListView backed by WestMedicineAdapter, herbal groups go to a
 * grid backed by ChineseMedicineAdapter, and groups of any other type are not shown. createView
 * must run before loadData or show, because parsing and the task listener write into the views it
 * looks up.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.ChuFang;
import com.calneno.cn.model.ChuFangList;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.NoScrollGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TreatmentPrescripionView extends AbsTreatment {
	private static final String TAG = TreatmentPrescripionView.class
			.getSimpleName();
	/**
	 * Both codes are passed only to the error tracker when parsing fails.
	 */
	private static final String CCDBM = "2003";
	private static final String CGNBM = "02";
	private LinearLayout content;
	private LinearLayout errorLayout;
	private TextView errorTips;
	private LinearLayout back;
	private TextView titleHead;
	private LinearLayout header;
	private LinearLayout chufangContent;
	ListView mListView;
	private ArrayList<ChuFangList> mChuFangList = new ArrayList<ChuFangList>();
	/**
	 * Set only by the first constructor; loadData checks only whether it is non-empty to choose
	 * the query sent to the hospital URL.
	 */
	private String Type = "";
	private String CSJID = "";
	private String DJZ = "";
	private String CCFH = "";
	/**
	 * Sent as CJGBM, and only in the KK10009 branch of loadData.
	 */
	private String JGBM = "";
	/**
	 * When true, createView hides the header holding the title and back button.
	 */
	private boolean isSubView = false;
	/**
	 * Formats parsed quantities to one decimal place, e.g. "12" parses to 12.0 and prints "12.0".
	 */
	DecimalFormat df = new DecimalFormat("0.0");
	Activity mContext;
	private LayoutInflater mInflater;

	public TreatmentPrescripionView(Activity context, String Type,
			String evenID, String showtime, String CFN) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.Type = Type;
		this.CSJID = evenID;
		this.DJZ = showtime;
		this.CCFH = CFN;

	}

	public TreatmentPrescripionView(Activity context, String hosptialid,
			String evenID, String showtime, String CFN, boolean isSubView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.JGBM = hosptialid;
		this.CSJID = evenID;
		this.DJZ = showtime;
		this.CCFH = CFN;
		this.isSubView = isSubView;
	}

	/**
	 * Leaves CSJID, DJZ and CCFH empty, so loadData from this instance sends empty values through
	 * the KK10009 branch; show still works.
	 */
	public TreatmentPrescripionView(Activity context, boolean isSubView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.isSubView = isSubView;
	}

	@Override
	public View createView() {
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.treatment_prescription_view, null);
		header = (LinearLayout) view.findViewById(R.id.header);
		titleHead = (TextView) view.findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.treament_prescription));
		back = (LinearLayout) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		// Both fields point at the same view: content is toggled by the task listener and
		// chufangContent receives the prescription sections.
		chufangContent = (LinearLayout) view.findViewById(R.id.list_layout);
		content = (LinearLayout) view.findViewById(R.id.list_layout);
		errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
		errorTips = (TextView) view.findViewById(R.id.hint_no_data);
		if (isSubView) {
			header.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * A null result, null content or no rows gives a toast. Any exception, including a
	 * ClassCastException when the object is not an XMLObjectList, gives the same toast and is
	 * reported to the error tracker.
	 */
	private void initPrescriptionObject(Object str) {
		try {
			XMLObjectList mResult = (XMLObjectList) str;
			if (mResult != null && mResult.getContent() != null
					&& !(mResult.getContent().size() == 0)) {
				Map<String, String> keys = new HashMap<String, String>();
				ArrayList<HashMap<String, String>> allResult = mResult
						.getContent();
				// Maps each prescription number CCFH to its type CLX; for repeated CCFH values a
				// later row overwrites the type, so a group's type comes from its last row.
				for (int i = 0; i < allResult.size(); i++) {
					keys.put(allResult.get(i).get("CCFH"), allResult.get(i)
							.get("CLX"));
				}
				// HashMap iteration order is not defined, so sections may appear in a different
				// order than the rows arrived.
				for (Map.Entry<String, String> entry : keys.entrySet()) {
					ChuFangList item = new ChuFangList();
					ArrayList<ChuFang> list = new ArrayList<ChuFang>();
					// Each group rescans every row, so the work is groups times rows.
					for (int i = 0; i < allResult.size(); i++) {
						// A row without CCFH gives a null key, which matches rows without CCFH.
						if (TextUtils.equals(entry.getKey(), allResult.get(i).get("CCFH"))) {
							ChuFang chufang = new ChuFang();
							chufang.setDoctorName(allResult.get(i).get("CYSMC"));
							// Herbal rows take the method from CZYYF and set no per-dose text;
							// every other type takes it from CYPYF.
							if (entry.getValue() != null
									&& entry.getValue().equals(
											mContext.getString(R.string.treament_prescription_zhong))) {
								chufang.setName(allResult.get(i).get("CYPMC"));
								chufang.setNameDes(allResult.get(i).get("CYPMC"));
								chufang.setCbm(allResult.get(i).get("CYPBM"));
								chufang.setDayCount(allResult.get(i).get(
										"CYPYC"));
								chufang.setEatMethod(allResult.get(i).get(
										"CZYYF"));
								// Total is IYPSL plus unit CYFDW, e.g. "10" and "g" give "10.0g".
								// A null IYPSL makes parseFloat throw, and the catch turns it into
								// "-g"; a non-numeric value is kept as written.
								try {
									float n = Float.parseFloat(allResult.get(i)
											.get("IYPSL"));
									chufang.setTotal(df.format(n)
											+ allResult.get(i).get("CYFDW"));
								} catch (Exception e) {
									if (TextUtils.isEmpty(allResult.get(i).get(
											"IYPSL"))) {
										chufang.setTotal("-"
												+ allResult.get(i).get("CYFDW"));
									} else {
										chufang.setTotal(allResult.get(i).get(
												"IYPSL")
												+ allResult.get(i).get("CYFDW"));
									}

								}
								list.add(chufang);
							} else {
								chufang.setName(allResult.get(i).get("CYPMC"));
								chufang.setNameDes(allResult.get(i).get("CYPMC"));
								chufang.setEatMethod(allResult.get(i).get(
										"CYPYF"));
								chufang.setDayCount(allResult.get(i).get(
										"CYPYC"));
								chufang.setCbm(allResult.get(i).get("CYPBM"));
								// Per-dose text is amount, unit and "/次", e.g. "0.5", "g" give
								// "0.5g/次"; a missing field concatenates as "null".
								chufang.setEatTime(allResult.get(i)
										.get("IDCYL")
										+ allResult.get(i).get("CJLDW")
										+ "/次");
								try {
									float n = Float.parseFloat(allResult.get(i)
											.get("IYPSL"));
									chufang.setTotal(df.format(n)
											+ allResult.get(i).get("CYFDW"));
								} catch (Exception e) {
									if (TextUtils.isEmpty(allResult.get(i).get(
											"IYPSL"))) {
										chufang.setTotal("-"
												+ allResult.get(i).get("CYFDW"));
									} else {
										chufang.setTotal(allResult.get(i).get(
												"IYPSL")
												+ allResult.get(i).get("CYFDW"));
									}

								}
								list.add(chufang);
							}
						}
					}
					// A group whose type is null is built but skipped by showPrescripionView.
					item.setChuFangType(entry.getValue());

					item.setChuFang(list);
					mChuFangList.add(item);
				}
				showPrescripionView(mChuFangList);
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.treament_prescription_without), Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			Toast.makeText(mContext,
					mContext.getString(R.string.treament_prescription_without), Toast.LENGTH_LONG).show();
			ex.printStackTrace();
			Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, ex,
					"TreatmentPrescripionView->loading", null);
		}
	}

	private void showPrescripionView(ArrayList<ChuFangList> mChuFangList) {
		for (int i = 0; i < mChuFangList.size(); i++) {
			LinearLayout prescriptionView = null;
			// Types are matched against localized string resources, so CLX values must equal the
			// app's strings exactly.
			if (mChuFangList.get(i).getChuFangType() != null
					&& (mChuFangList.get(i).getChuFangType()
							.equals(mContext
									.getString(R.string.treament_prescription_xi)) || mChuFangList
					.get(i)
					.getChuFangType()
					.equals(mContext
							.getString(R.string.treament_prescription_zhongcheng)))) {
				prescriptionView = (LinearLayout) mInflater.inflate(
						R.layout.chu_fang_format_1, null);
				TextView chufang_title = (TextView) prescriptionView
						.findViewById(R.id.chufang_title);
				ListView prescription_list = (ListView) prescriptionView
						.findViewById(R.id.prescription_list);
				WestMedicineAdapter WestAapter = new WestMedicineAdapter(
						mChuFangList.get(i).getChuFang());
				prescription_list.setAdapter(WestAapter);
				chufang_title.setText(mChuFangList.get(i).getChuFangType());
			} else if (mChuFangList.get(i).getChuFangType() != null
					&& mChuFangList.get(i).getChuFangType()
					.equals(mContext.getString(R.string.treament_prescription_zhong))) {
				prescriptionView = (LinearLayout) mInflater.inflate(
						R.layout.chu_fang_format_3, null);
				TextView chufang_title = (TextView) prescriptionView
						.findViewById(R.id.chufang_title);
				NoScrollGridView prescription_list = (NoScrollGridView) prescriptionView
						.findViewById(R.id.prescription_list);
				TextView method = (TextView) prescriptionView
						.findViewById(R.id.method_chu_fang);
				// The method text comes from the first item. Each group's key was taken from one
				// of its own rows, so every group has at least one item.
				method.setText(mContext.getString(
						R.string.chinese_mechine_method,
						mChuFangList.get(i).getChuFang().get(0).getEatMethod()));
				ChineseMedicineAdapter chineseAapter = new ChineseMedicineAdapter(
						mContext, mChuFangList.get(i).getChuFang());
				prescription_list.setAdapter(chineseAapter);
				chufang_title.setText(mContext
						.getString(R.string.treament_chufang_zhong));
			}
			if (prescriptionView != null) {
				chufangContent.addView(prescriptionView);

			}

		}
	}

	/**
	 * Caches the views of one western-medicine row through the view tag so reused rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView method;
		public TextView eatTime;
		public TextView eatDayCount;
		public TextView total;// 总量
		public LinearLayout chufangContent;
	}

	private class ChineseViewHolder {
		public TextView name;
		public TextView jiliang;
		public TextView count;
	}

	class WestMedicineAdapter extends BaseAdapter {

		private ArrayList<ChuFang> list;

		public WestMedicineAdapter(ArrayList<ChuFang> treatments) {
			list = treatments;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * A recycled row keeps its holder from the tag; a freshly inflated row builds and stores
		 * one.
		 */
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final ViewHolder holder;

			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.chufang,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.name);
				holder.method = (TextView) v.findViewById(R.id.method);
				holder.eatTime = (TextView) v.findViewById(R.id.eat_time);
				holder.eatDayCount = (TextView) v.findViewById(R.id.daycount);
				holder.total = (TextView) v.findViewById(R.id.total);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			if (holder != null) {
				ChuFang med = list.get(position);
				holder.name.setText(med.getNameDes());
				holder.method.setText(mContext.getString(R.string.chufang_method, med.getEatMethod()));
				holder.eatTime.setText(mContext.getString(R.string.chufang_one_eat, med.getEatTime()));
				holder.eatDayCount.setText(mContext.getString(R.string.chufang_count_day, med.getDayCount()));

				holder.total.setText(mContext.getString(R.string.chufang_total, med.getTotal()));

			}

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoPrescripionDetails(
							mContext.getString(R.string.treament_prescription_xi), list,
							position);

				}
			});
			return v;
		}

	}

	/**
	 * Binds only name and total for each herbal item, shown in a non-scrolling grid.
	 */
	class ChineseMedicineAdapter extends BaseAdapter {
		private ArrayList<ChuFang> list;
		private Context context;

		public ChineseMedicineAdapter(Context context,
				ArrayList<ChuFang> treatments) {
			this.context = context;
			this.list = treatments;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ChineseViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chufang_chinese_medicine_item, null);
				holder = new ChineseViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.Chinese_medicine_name);
				holder.jiliang = (TextView) convertView
						.findViewById(R.id.total);
				convertView.setTag(holder);
			} else {
				holder = (ChineseViewHolder) convertView.getTag();
			}
			if (holder != null) {
				holder.name.setText(list.get(position).getName());
				holder.jiliang.setText(list.get(position).getTotal());
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoPrescripionDetails(
							mContext.getString(R.string.treament_prescription_zhong), list,
							position);

				}
			});
			return convertView;
		}

	}

	private void gotoPrescripionDetails(String type,
			ArrayList<ChuFang> chufangList, int position) {
	}

	/**
	 * A non-empty Type sends the KK20131 query to the hospital URL from Settings. Otherwise it
	 * sends the KK10009 query with the extra CJGBM field. Both use chuFangListListener.
	 */
	@Override
	public void loadData() {
		HashMap<String, String> parMap = new HashMap<String, String>();
		if (!StringUtils.isNull(Type) && !"".equals(Type)) {
			parMap.put("CSJID", CSJID);
			parMap.put("DJZ", DJZ);
			parMap.put("CCFH", CCFH);
			new WSTask(mContext, chuFangListListener,
					"KK20131|QueryOnePrescriptionDetails", parMap, 1,
					Settings.getHospitalURL(mContext)).execute();
		} else {
			parMap.put("CSJID", CSJID);
			parMap.put("DJZ", DJZ);
			parMap.put("CCFH", CCFH);
			parMap.put("CJGBM", JGBM);
			new WSTask(mContext, chuFangListListener,
					"KK10009|QueryOnePrescriptionDetails", parMap, 1).execute();
		}

	}

	/**
	 * onSuccess shows the list and hides the error layout before parsing. onError does the reverse
	 * and shows errMsg, falling back to the poor-network text when it is null. errorTips is used
	 * without a null check, so createView must have run first.
	 */
	WSTask.TaskListener chuFangListListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String taskName, Object result) {
			if (content != null && errorLayout != null) {
				content.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			initPrescriptionObject(result);
		}

		@Override
		public void onError(String taskName, String errMsg, Exception ex) {
			if (content != null && errorLayout != null) {
				content.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorLayout.setOnClickListener(errorListener);
			}
			String errMessage;
			if (errMsg == null) {
				errMessage = mContext.getString(R.string.net_is_poor);
			} else {
				errMessage = errMsg;
			}
			errorTips.setText(errMessage);

		}
	};

	/**
	 * Parses an already fetched result directly, without a network call or the visibility changes
	 * the listener makes.
	 */
	@Override
	public void show(Object object, String params) {
		initPrescriptionObject(object);
	}

}
