/*
 * Shows one department's doctors, and optionally its registrable departments, from two web-service
 * queries, and lets the user re-query by date. onCreate reads the intent extras, binds the two
 * adapters and calls doRequestData. Based on HospitalInfoS.getmIGHLX, doRequestData runs loadData,
 * loadDepart or both in sequence. Their success callbacks refill mDoctorList and tempList, which
 * DoctorAdapter and DepartAdapter read live. They also call setWeekInfo, which builds dateList
 * once for the date dialog. A dialog choice stores Time and reloads, and tapping either kind of
 * row opens DoctorDetailActivity with the current Time, timeNow and the forwarded extras.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.DoctorInfoNew;
import com.calneno.cn.model.DoctorWorkInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.MyListView;
import com.calneno.cn.widget.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DoctorListActivity extends Activity {
	private static final String TAG = "DoctorListActivity";
	private MyListView list;
	private PullToRefreshScrollView mPullScrollView;
	/**
	 * Row 0 is the default-range label, row 1 is today, and later rows are the following days.
	 * setWeekInfo fills it once, and the dialog takes the first 10 characters of rows 1 and up as
	 * a yyyy-MM-dd date.
	 */
	private ArrayList<String> dateList = new ArrayList<String>();
	private DoctorAdapter mDoctorAdapter;
	private LayoutInflater mInflater;
	private List<DoctorWorkInfo> dateWorkInfo = new ArrayList<DoctorWorkInfo>();
	/**
	 * oldDate is the moving cursor while dateList is built. timeNow keeps the server date (first
	 * 10 characters), which is forwarded to the detail screen.
	 */
	private String oldDate, week, timeNow;
	private String weekint = "1";
	/**
	 * departGLBM is sent as CKSBM in both queries. Time is "" for the default range or a
	 * yyyy-MM-dd date once the dialog is used, and stays null before any choice.
	 */
	private String departname, KSBM, arrangeinfo, departGLBM, departxx,
			arrangeshow, GHMS, isorder,URL,Time;
	private TextView et, ksname, ksxx;
	private LinearLayout errorLayout, btn;
	private Activity mContext;
	private boolean needTreatmentCard = false;
	/**
	 * Only used as the fixed code arguments to Record.trackErrorEvent when parsing the doctor
	 * response throws.
	 */
	private static final String CCDBM = "2001", CGNBM = "04";
	private ScrollView sv;
	private List<DoctorInfoNew> mDoctorList = new ArrayList<DoctorInfoNew>();
	ArrayList<checkObject> checkList = new ArrayList<checkObject>();
	// 科室信息展开 收缩
	private boolean spreadSate = false;
	private LinearLayout listlayout;
	private MyListView departList;
	private DepartAdapter departAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorlist);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		ActivityStackManager.add(this);
		
		needTreatmentCard = getIntent().getBooleanExtra("needTreatmentCard",
				false);
		Intent intent = getIntent();
		departGLBM = intent.getStringExtra("departGLBM");
		departname = intent.getStringExtra("departname");
		departxx = intent.getStringExtra("departxx");
		KSBM = intent.getStringExtra("KSBM");
		arrangeinfo = intent.getStringExtra("arrangeinfo");
		// Computed before setupView, which uses it in two labels.
		arrangeshow = changeArrange(arrangeinfo);
		GHMS = intent.getStringExtra("GHMS");
		isorder = intent.getStringExtra("isYY");
		URL=intent.getStringExtra("URL");		
		listlayout = (LinearLayout) findViewById(R.id.listlayout);
		list = (MyListView) findViewById(R.id.mlist);
		mDoctorAdapter = new DoctorAdapter(this);
		list.setAdapter(mDoctorAdapter);		
		
		// 新增 科室
		departList = (MyListView) findViewById(R.id.depart_list);
		departAdapter = new DepartAdapter(this);
		departList.setAdapter(departAdapter);
		list.setFocusable(false);
		// Starts the first load before setupView runs. The callbacks use errorLayout, which
		// setupView assigns, so they must not arrive before onCreate has finished.
		doRequestData(null);
		
		setupView();
		
	}

	
	private void setupView() {
		TextView noteinfo = (TextView) findViewById(R.id.noteinfo);
		
		// changeArrange never returns null or an empty string, so this note is set for every
		// intent.
		if (!"".equals(arrangeshow) && arrangeshow != null) {
			noteinfo.setText("*余号统计可能略有延迟，请以最终预约成功信息为准。"
					+ "\n*默认显示" + arrangeshow + "周的排班统计。");
		}
		
		// 头部
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("医师列表");
		ImageView house = (ImageView) findViewById(R.id.house);
		house.setVisibility(View.VISIBLE);
		house.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityStackManager.clearSubActivityToMain();
			}
		});

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		// 科室展开和收缩
		final RelativeLayout openText = (RelativeLayout) this.findViewById(R.id.open_text);
		final ImageView openIMG = (ImageView) this.findViewById(R.id.zk_img);
		
		
		btn = (LinearLayout) findViewById(R.id.datepick);
		et = (TextView) findViewById(R.id.et);
		et.setText("默认显示最近" + arrangeshow + "周的医生排班");
		ksname = (TextView) findViewById(R.id.ksjs);
		ksname.setText(departname);
		ksxx = (TextView) findViewById(R.id.ksxx);
		// Falls back to a fixed "no introduction" text when the extra is missing or empty.
		if (!"".equals(departxx) && departxx != null) {
			ksxx.setText(departxx);
		} else {
			ksxx.setText("无介绍");
		}

		errorLayout = (LinearLayout) findViewById(R.id.error_tip);
		errorLayout.setVisibility(View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDateDialog(mContext);
			}
		});
		openText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between three visible lines and no limit, swapping the arrow icon to
				// match.
				if (spreadSate) {
					spreadSate = false;
					openIMG.setBackgroundResource(R.drawable.black_arrow_down);
					ksxx.setMaxLines(3);
					ksxx.requestLayout();// 通过此函数重新布局
				} else {
					spreadSate = true;
					openIMG.setBackgroundResource(R.drawable.black_arrow_up);
					ksxx.setMaxLines(Integer.MAX_VALUE);
					ksxx.requestLayout();
				}
			}
		});
	}

	/**
	 * Needs nowtime to have at least 10 characters when it is non-empty. An empty arrangeinfo is
	 * rewritten to "1", and that rewritten value is then sent as IPBXS and forwarded. A
	 * non-numeric value keeps weekInt at 1. Example: arrangeinfo "2" gives weekInt 2, so the
	 * second loop runs i = 2..14. That adds 13 day rows after the two header rows, 15 rows in all.
	 */
	private void setWeekInfo(String nowtime) {
		if (nowtime != null && !"".equals(nowtime)) {
			timeNow = nowtime.substring(0, 10);
		} else {
			timeNow = DateUtils.getDate();
		}
		if (TextUtils.isEmpty(arrangeinfo)) {
			arrangeinfo = "1";
		}
		int weekInt = 1;
		try {
			weekInt = Integer.parseInt(arrangeinfo);
		} catch (Exception e) {
		}
		if (!"".equals(timeNow) && timeNow != null) {
			oldDate = timeNow;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			oldDate = format.format(new Date());
		}
		// 日期列表只生成一次
		if (dateList.size() <= 0) {
			// Runs twice only to order the two header rows: i = 0 adds the range label, i = 1 adds
			// today with its weekday.
			for (int i = 0; i < 2; i++) {
				if (i == 1) {
					dateList.add(oldDate + "(今天)" + "  "
							+ DateUtils.dayForWeek(oldDate));
				}
				if (i == 0) {
					if (!"".equals(arrangeshow) && arrangeshow != null) {
						dateList.add("默认显示最近" + arrangeshow + "周的医生排班");
					} else {
						dateList.add("默认显示最近一周的医生排班");
					}

				}
			}
			for (int i = 2; i < (weekInt) * 7 + 1; i++) {
				// Each row is built from DateUtils.dayAdd applied to the previous row's date, and
				// the cursor then moves to it. Rows i = 2 and i = 3 get the tomorrow and day-after
				// labels.
				String NowDate = DateUtils.dayAdd(oldDate);
				if (i == 2) {
					dateList.add(NowDate + "(明天)" + "  "
							+ DateUtils.dayForWeek(NowDate));
				} else if (i == 3) {
					dateList.add(NowDate + "(后天)" + "  "
							+ DateUtils.dayForWeek(NowDate));
				} else {
					dateList.add(NowDate + "  " + DateUtils.dayForWeek(NowDate));
				}
				
				oldDate = NowDate;
			}
			return;
		}
	}

	/**
	 * date is null or "" for the default range, otherwise yyyy-MM-dd. A mode value containing both
	 * "1" and "2" loads doctors and then departments. Exactly "1" loads only departments, and any
	 * other value loads only doctors.
	 */
	private void doRequestData(String date) {
		if ((HospitalInfoS.getmIGHLX(mContext).contains("1") && HospitalInfoS
				.getmIGHLX(mContext).contains("2"))) {
						
			loadData(date, true);
		} else if (HospitalInfoS.getmIGHLX(mContext).equals("1")) {
			loadDepart();
		} else {
			loadData(date, false);
		}
	}

	/**
	 * With a date, the query sends it as DPBRQ; without one, it sends arrangeinfo as IPBXS so the
	 * server returns the default number of weeks. loadDepat chains loadDepart after this query, on
	 * success and on error alike.
	 */
	private void loadData(String date, final boolean loadDepat) {
		HashMap<String, String> param_department = new HashMap<String, String>();
		if (date != null && !"".equals(date)) {
			param_department.put("DPBRQ", date);
		} else {
			param_department.put("IPBXS", arrangeinfo);
		}
		param_department.put("CKSBM", departGLBM);
		param_department.put("IGHMS", HospitalInfoS.getGHMS(mContext));

		WSTask task = new WSTask(this, new WSTask.TaskListener() {
			@Override
			public void onSuccess(String action, Object result) {
				list.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				 				 					
				XMLObjectList xmlObject = ((XMLObjectList) result);
				ArrayList<HashMap<String, String>> dataList = xmlObject
						.getContent();
				String nowtime = xmlObject.getNowTime();
				try {					
					// Cleared before refilling, so each response replaces the previous doctors
					// rather than appending to them.
					mDoctorList.clear();
										
					for (HashMap<String, String> data : dataList) {
						// week and weekint are overwritten by each row, so after the loop they
						// hold the last row's values.
						week = data.get("CPBXS");
						weekint = data.get("IPBXS");
						DoctorInfoNew item = new DoctorInfoNew();
						item.setDoctorName(data.get("CYSMC"));
						item.setmScore(data.get("DF"));
						item.setDoctorPost(data.get("CZWMC"));	
						item.setDepartments(data.get("CKSMC"));
						item.setSkill(data.get("CZCMC"));
						// Every doctor gets the same fixed level of 4.
						item.setDoctorLevel(4);
						item.setType(data.get("IGHMS"));
						item.setDoctorKSBM(data.get("IKSBM"));
						item.setTotalcuont(data.get("ISYH"));
						item.setmDoctorID(data.get("IYSBM"));
						item.setSex(data.get("CXB"));						
						item.setAvatar(data.get("CTPLJ"));
						item.setWeek(week);	
						
						mDoctorList.add(item);	
									
					}
					setWeekInfo(nowtime);
					if (loadDepat) {
						loadDepart();
					}
					// In mode "2" with no doctors, the no-data text is shown and the return skips
					// the adapter refresh. In other modes an empty list still reaches
					// notifyDataSetChanged.
					if ((mDoctorList == null || mDoctorList.size() == 0)
							&& HospitalInfoS.getmIGHLX(mContext).equals("2")) {
						showError(0);
						return;
					}
				} catch (Exception e1) {					
					// A parse failure is only logged, and control falls through to the check below
					// with whatever rows were added before the exception.
					Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e1,
							"DoctorListActivity->" + "loading", null);
				}
				// Reached after a parse exception or when the first check passed. An empty list in
				// mode "2" therefore gets the tap-to-retry view instead of the plain text.
				if ((mDoctorList == null || mDoctorList.size() == 0)
						&& HospitalInfoS.getmIGHLX(mContext).equals("2")) {
					showError(1);
				} else {
					
					mDoctorAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String action, String errcode, Exception ex) {
				// When departments were chained, they are still requested and the doctor error is
				// not shown. Otherwise a null errcode shows the retry view, and any other errcode
				// is shown as a toast.
				if (loadDepat) {
					loadDepart();
					
				} else if (errcode == null) {					
					showError(1);
				} else {
					Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
				}

			}
		}, "KK20125|Query", param_department, 1, Settings.getHospitalURL(mContext));
		task.execute();
	}

	/**
	 * Queries the department list for departGLBM and replaces tempList with the raw row maps,
	 * which DepartAdapter reads by key.
	 */
	private void loadDepart() {
		HashMap<String, String> param = new HashMap<String, String>();// 科室代码
		param.put("CKSBM", departGLBM);
		
		WSTask task = new WSTask(this, new WSTask.TaskListener() {

			@Override
			public void onSuccess(String action, Object result) {				
				
				XMLObjectList objectList = (XMLObjectList) result;
				String nowtime = objectList.getNowTime();							
				tempList.clear();
				tempList.addAll(objectList.getContent());
				
				departAdapter.notifyDataSetChanged();
				
				
				setWeekInfo(nowtime);
			}

			@Override
			public void onError(String action, String errcode, Exception ex) {
				ToastShowUtil.showToast(mContext, errcode);
			}
		}, "KK10017|GetRegisterDepts", param, 1, Settings.getHospitalURL(mContext));
		task.execute();
	}

	/**
	 * The dialog is shown before its window is resized and given content, then sized to 80% by 60%
	 * of the display. On a 1080×1920 display that is 864×1152. Rows come from dateList through a
	 * new DateAdapter.
	 */
	public void showDateDialog(final Context context){		
		Context c = new ContextThemeWrapper(context, R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(c).create();
		dialog.setTitle("");
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		params.width = (int) (d.getWidth() * 0.8);
		params.height = (int) (d.getHeight() * 0.6);
		window.setAttributes(params);
		window.setContentView(R.layout.check_date_view);
				
		ListView listView = (ListView)window.findViewById(R.id.list);
		DateAdapter adapter = new DateAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the range-label row, so Time becomes "" and doRequestData takes
				// the IPBXS path. Other rows start with a yyyy-MM-dd date, so 10 characters are
				// cut off.
				if(position == 0){
					Time = "";
				}else {
					Time = parent.getItemAtPosition(position).toString().substring(0, 10);
				}
				doRequestData(Time);
				dialog.dismiss();
				// Clears the current doctors right away so the old schedule disappears while the
				// new query runs. The header then shows the chosen row's full text.
				mDoctorList.clear();
				mDoctorAdapter.notifyDataSetChanged();
				et.setText(parent.getItemAtPosition(position).toString());
			}
		});
		
		
	}

	/**
	 * 
	 * @param errorType
	 *            (0,显示无数据文字；1,显示可点击重试的未找到医生提示)
	 */
	public void showError(int errorType) {
		TextView withoutData = (TextView) findViewById(R.id.without_data);
		list.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		if (errorType == 0) {
			withoutData.setVisibility(View.VISIBLE);
		}
		if (errorType == 1) {
			withoutData.setVisibility(View.GONE);
			RelativeLayout subView = (RelativeLayout) mInflater.inflate(
					R.layout.net_error_layout, null);
			subView.setBackgroundResource(R.color.white);
			TextView net = (TextView) subView.findViewById(R.id.net);
			net.setVisibility(View.GONE);
			TextView msg = (TextView) subView.findViewById(R.id.msg);
			msg.setText("未找到相关医生");
			subView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					doRequestData(null);
				}
			});
			// 将自定义的错误提示显示在外层
			if (errorLayout.getChildCount() <= 1) {
				errorLayout.addView(subView);
			}
		}
	}

	/**
	 * Caches the single TextView of a date row so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public TextView date;
	}

	class checkObject {
		public String date;
	}

	/**
	 * Reads dateList directly, so the dialog shows whatever setWeekInfo built at the time it
	 * opened.
	 */
	public class DateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return dateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.check_date_row, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				String info = dateList.get(position);
				holder.date.setText(info);
			}
			return convertView;
		}

	}

	class DoctorAdapter extends BaseAdapter {
		private Context mcontext;

		public DoctorAdapter(Context context) {
			mcontext = context;
		}

		@Override
		public int getCount() {
			return mDoctorList.size() > 0 ? mDoctorList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mDoctorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A fresh ItemViewCache is created on every call but is replaced by the tagged one when
		 * the row is recycled. Each call also attaches a new click listener bound to this
		 * position's doctor.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewCache cache = new ItemViewCache();
			final DoctorInfoNew info = mDoctorList.get(position);			
			if (convertView == null) {
				convertView = View.inflate(mcontext,
						R.layout.activity_doctorlist_detail, null);
				cache.name = (TextView) convertView.findViewById(R.id.name);
				cache.number = (TextView) convertView.findViewById(R.id.number);
				cache.skill = (TextView) convertView.findViewById(R.id.skill);
				cache.post = (TextView) convertView.findViewById(R.id.post);
				cache.sex = (TextView) convertView.findViewById(R.id.sex);
				convertView.setTag(cache);
			} else {
				cache = (ItemViewCache) convertView.getTag();
			}

			if (cache != null) {
				cache.name.setText(info.getDoctorName());
				cache.post.setText(info.getDoctorPost());
				// A missing or empty remaining count is shown as 0.
				if (info.getTotalcuont() != null && !TextUtils.isEmpty(info.getTotalcuont())) {
					cache.number.setText("余号:" + info.getTotalcuont());
				} else {
					cache.number.setText("余号:0");
				}

				if (info.getSkill() != null && !"".equals(info.getSkill())) {
					cache.skill.setText("专业特长:" + info.getSkill());
				} else {
					cache.skill.setText("暂无专业特长介绍");
				}
				// Sex code "0" shows male and "1" shows female; any other value, including null,
				// shows nothing.
				if ("0".equals(info.getSex())) {
					cache.sex.setText("男");
				} else if ("1".equals(info.getSex())) {
					cache.sex.setText("女");
				} else {
					cache.sex.setText("");
				}
				
			}
						
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Passes the doctor's id and department code along with the list-level state.
					// Time is null if the date dialog was never used.
					Intent intent = new Intent(DoctorListActivity.this, DoctorDetailActivity.class);
					intent.putExtra("doctorname", info.getDoctorName());
					intent.putExtra("post", info.getDoctorPost());
					intent.putExtra("sex", info.getSex());					
					intent.putExtra("skill", info.getSkill());
					intent.putExtra("avatar", info.getAvatar());
					intent.putExtra("KSname", departname);
					intent.putExtra("ISBM", info.getmDoctorID());
					intent.putExtra("departBM", info.getDoctorKSBM());
					intent.putExtra("TIME", Time);
					intent.putExtra("timeNow", timeNow);
					intent.putExtra("arrangeinfo", arrangeinfo);
					intent.putExtra("GHMS", GHMS);
					intent.putExtra("isYY", isorder);
					intent.putExtra("URL", URL);
					
					intent.putExtra("needTreatmentCard", needTreatmentCard);
					startActivity(intent);
				}
			});		
						
			return convertView;
		}
	}

	/**
	 * Shared by both adapters because they inflate the same row layout.
	 */
	private static class ItemViewCache {
		public TextView name;
		public TextView number;
		public TextView post;
		public TextView sex;
		public TextView skill;
	}
	
/**
 * Raw rows from the department query, keyed by CKSMC, CFYMC, CFYBM, CGHZL, IGHZL and IKSBM.
 * loadDepart replaces its contents, and DepartAdapter reads it live.
 */
private ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String,String>>();
	
	class DepartAdapter extends BaseAdapter {
		private Context mcontext;

		public DepartAdapter(Context context) {
			mcontext = context;
		}

		@Override
		public int getCount() {
			return tempList.size() > 0 ? tempList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the doctor row layout with the post and sex views hidden and a fixed availability
		 * text. The skill line shows the CFYMC value.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewCache cache = new ItemViewCache();
			final HashMap<String, String> info = tempList.get(position);
			if (convertView == null) {
				convertView = View.inflate(mcontext,
						R.layout.activity_doctorlist_detail, null);
				cache.name = (TextView) convertView.findViewById(R.id.name);
				cache.number = (TextView) convertView.findViewById(R.id.number);
				cache.skill = (TextView) convertView.findViewById(R.id.skill);
				cache.post = (TextView) convertView.findViewById(R.id.post);
				cache.sex = (TextView) convertView.findViewById(R.id.sex);
				convertView.setTag(cache);
			} else {
				cache = (ItemViewCache) convertView.getTag();
			}

			if (cache != null) {
				cache.name.setText(info.get("CKSMC"));
				cache.post.setVisibility(View.GONE);
				cache.number.setText("有  号");
				cache.skill.setText(info.get("CFYMC"));
				cache.sex.setVisibility(View.GONE);
				
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DoctorListActivity.this, DoctorDetailActivity.class);
					// Department rows open the detail screen with isDepart true and empty doctor
					// fields. They pass the fee and registration values from the row instead.
					intent.putExtra("isDepart", true);
					intent.putExtra("doctorname", "");
					intent.putExtra("post", "");
					intent.putExtra("sex", "");					
					intent.putExtra("skill", "");
					intent.putExtra("FYMC", info.get("CFYMC"));
					intent.putExtra("FYBM", info.get("CFYBM"));
					intent.putExtra("KSname", info.get("CKSMC"));
					intent.putExtra("CGHZL", info.get("CGHZL"));
					intent.putExtra("IGHZL", info.get("IGHZL"));				
					intent.putExtra("ISBM", "");
					intent.putExtra("departBM", info.get("IKSBM"));
					intent.putExtra("TIME", Time);
					intent.putExtra("timeNow", timeNow);
					intent.putExtra("arrangeinfo", arrangeinfo);
					intent.putExtra("GHMS", GHMS);
					intent.putExtra("isYY", isorder);
					intent.putExtra("URL", URL);
					
					intent.putExtra("needTreatmentCard", needTreatmentCard);
					startActivity(intent);
				}
			});		
						
			return convertView;
		}
	}

	/**
	 * Maps "2" to "5" onto the matching Chinese numeral word. Anything else, including null, gives
	 * "一", because equals is called on the literal and never throws.
	 */
	private String changeArrange(String arrange) {
		String arrangeShow = "一";
		try {
			if ("2".equals(arrange)) {
				arrangeShow = "二";
			} else if ("3".equals(arrange)) {
				arrangeShow = "三";
			} else if ("4".equals(arrange)) {
				arrangeShow = "四";
			} else if ("5".equals(arrange)) {
				arrangeShow = "五";
			} else {
				arrangeShow = "一";
			}
		} catch (Exception e) {
			
		}
		return arrangeShow;
	}

}
