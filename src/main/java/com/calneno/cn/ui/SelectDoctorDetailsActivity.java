/*
 * Shows one doctor's profile, rating and up to seven days of schedule, and opens
 * RegistrationInfoActivity when a morning or afternoon slot is tapped. setUpview must run first,
 * since it reads the intent fields and binds the views that loadDoctorData and the listener use.
 * loadDoctorData sends the user, doctor and hospital IDs to the queryDetails service. On success
 * the listener fills the profile fields and score, then builds a TableAdapter from either the
 * schedule list passed in the intent or the service's WORK row. Failures swap the scroll view for
 * the error layout, whose retry view calls loadDoctorData again.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.DoctorWorkInfo;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.RemoteImageView;
import com.calneno.cn.webservice.WSTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

/**
 * 医生详情排班信息
 * 
 */
public class SelectDoctorDetailsActivity extends Activity {
	private static final String TAG = "SelectDoctorDetailsActivity";
	private Activity context;
	/**
	 * CCDBM and CGNBM are only passed to Record.trackErrorEvent when parsing the result fails.
	 */
	private static final String CCDBM = "2001";
	private static final String CGNBM = "05";
	private String GRID;                     				//用户ID
	private String hospitalName, departName, CYSBM, departID; 		//医院名称、科室名称、医生序号、科室ID
	private GridView gridView;
	private TextView mKeshi, mName, mXuewei, mHospital, mZhuanchang, mScore;
	private LayoutInflater mInflater;
	private RemoteImageView mAvatar;
	private RatingBar mBar;
	private ImageView mHouse;
	private TableAdapter adapter;
	private TextView score;
	/**
	 * Overwritten in setUpview by the "workinfo" extra, so it is null when that extra is absent;
	 * that null decides which schedule source onSuccess uses.
	 */
	private List<DoctorWorkInfo> dateWorkInfo = new ArrayList<DoctorWorkInfo>();//从带挂医生传过来的排班信息
	private String hospitalID;           //医院序号
	private LinearLayout errorLayout;
	private ScrollView scrollView;
	/**
	 * Set from attribute C9 on each successful load and forwarded as "needTreatmentCard" when a
	 * slot is opened.
	 */
	private boolean needCard = false;   //是否需要就诊卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_doctor_details_layout);
		ActivityStackManager.add(this);
		this.context = this;
		this.mInflater = LayoutInflater.from(context);
		// setUpview must come before loadDoctorData, because the request reads GRID, CYSBM and
		// hospitalID from it.
		setUpview();
		loadDoctorData();
		setupControl();

	}

	private void setupControl() {
		mHouse.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The home icon closes this screen and opens MainActivity.
			finish();
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);
		}
	};
	
	private void loadDoctorData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Extras missing from the intent are sent as null parameters.
		map.put("PAR.3", GRID);
		map.put("PAR.4", CYSBM);
		map.put("PAR.5", hospitalID);
		WSTask task = new WSTask(context, listener,
				"KK20077|queryDetails", map, 3);
		task.execute();
	}

	WSTask.TaskListener listener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			try {
				// Every success first restores the content and hides the error layout, undoing an
				// earlier showError.
				scrollView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				// A null result hides the schedule grid and is handled like a failed request.
				if (result == null) {
					gridView.setVisibility(View.GONE);
					onError(null,null,null);
					return;
				}
				XMLElement o = (XMLElement) result;
				Element content = o.getContent();
				Element temElement = content.element("Rows");
				// Only the first Row under Rows is read; a missing Rows or Row element throws and
				// ends up in the catch below.
				Element element =   temElement.element("Row");
				String CTPLJ = element.attributeValue("C11");
				mAvatar.setDefaultImage(R.drawable.ic_sex_male);
				// The male default image stays when C11 is empty.
				if (!StringUtils.isNull(CTPLJ)) {
					mAvatar.setImageUrl("http://203.0.113.42:8820//HOSPITAL/" + CTPLJ);
				}
				String name = element.attributeValue("C2");
				mName.setText(name == null ? "" : name);
				String duty = element.attributeValue("C3");
				mXuewei.setText(duty == null ? "" : duty);
				String hosptalName = element.attributeValue("C4");
				mHospital.setText(hosptalName == null ? "" : hosptalName);
				String cc = element.attributeValue("C5");
				mZhuanchang.setText(cc == null ? "" : cc);
				String fkType = element.attributeValue("C9");
				// Only the exact value "1" requires a treatment card.
				if ("1".equals(fkType)) {
					needCard = true;
				} else {
					needCard = false;
				}
				Float score;
				String scoreNums;
				//医生分数
				try {
					// C6 is formatted with one decimal, e.g. "4.56" gives "4.6"; a missing or
					// non-numeric value gives rating 0 and text "0".
					score = Float.valueOf(element.attributeValue("C6"));
					scoreNums = df.format(score);
				}catch(Exception e) {
					score = 0f;
					scoreNums = "0";
				}
				//评价人数
				String commentNum;
				// Drops any fractional part of C7, e.g. "12.0" becomes "12"; null or non-numeric
				// input gives "0".
				try {
					commentNum = element.attributeValue("C7");
					int index = commentNum.indexOf(".");
					commentNum = index==-1?commentNum:commentNum.substring(0,index);
					commentNum = "" + Integer.valueOf(commentNum);
				}catch(Exception e) {
					commentNum = "0";
				}
				mBar.setRating(score);
				scoreNums = scoreNums +"分("+commentNum+"人)";
				mScore.setText(scoreNums);
				SpannableStringBuilder style;
				style = new SpannableStringBuilder(mScore.getText().toString());
				// For "4.6分(12人)", scoreLength is 3, so the first span colours "4.6" (0 to 3) and
				// the second colours "12" (5 to 7) in red.
				int scoreLength = scoreNums.indexOf("分");
				style.setSpan(
						new ForegroundColorSpan(Color.RED), 0, scoreLength,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(
						new ForegroundColorSpan(Color.RED), scoreLength+2, scoreNums.indexOf("人"),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				mScore.setText(style);

				// A schedule list from the intent is shown as is, with the time type taken from C6
				// of the first WORK row. Otherwise the schedule is built from that row's C8, and
				// departName is refreshed from C5.
				if (dateWorkInfo != null) {
					Element element2 = content.element("WORK");
					Element element_2 =   element2.element("Row");
					adapter = new TableAdapter(context, dateWorkInfo, name,element_2.attributeValue("C6"));
					gridView.setAdapter(adapter);
				}else{
					if (content.element("WORK") != null) {
						Element element2 = content.element("WORK");
						Element element_2 =   element2.element("Row");
						if (element_2 != null) {
							departName = element_2.attributeValue("C5");
							adapter = new TableAdapter(context, StringUtils.getDateWorkInfo(context, element_2.attributeValue("C8"), ""), name,element_2.attributeValue("C6"));
							gridView.setAdapter(adapter);
						}else {
							noWorkFind();
						}
					}else {
						noWorkFind();
					}
				}
			} catch (Exception e) {
				showError(0);
				Record.trackErrorEvent(context, "2", CCDBM,
						CGNBM, e,
						"SelectDoctorDetailsActivity->loading", null);
				onError(null,null,null);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Every failure path ends here with a toast and the "doctor not found" error view
			// carrying a retry.
			Toast.makeText(context, "暂无排班信息", Toast.LENGTH_LONG).show();
			showError(1);
		}
	};

	/**
	 * Pattern "0.0" always yields exactly one decimal digit for the score text.
	 */
	DecimalFormat df= new DecimalFormat("0.0");

	/**
	 * 无排班信息
	 */
	private void noWorkFind(){
		// Also called from TableAdapter.getView when binding a cell throws, which hides the whole
		// grid.
		gridView.setVisibility(View.GONE);
		((TextView)findViewById(R.id.work_tips)).setText("暂无排班");
	}

	private void setUpview() {
		Intent intent = getIntent();
		GRID = intent.getStringExtra("GRID");   				//用户ID
		hospitalID = intent.getStringExtra("hospitalID");   //医院ID
		hospitalName = intent.getStringExtra("hospitalName");   //医院大名
		departID = intent.getStringExtra("departID");   //科室ID
		departName = intent.getStringExtra("departName");   //科室
		CYSBM = intent.getStringExtra("CYSBM");   				//医生序号
		// Unchecked cast of the serialized extra; a null here makes onSuccess build the schedule
		// from the service response.
		dateWorkInfo = (List<DoctorWorkInfo>) intent.getSerializableExtra("workinfo");
		mKeshi = (TextView) findViewById(R.id.tv_keshi);
		mKeshi.setText(departName);
		mAvatar = (RemoteImageView) findViewById(R.id.iv_avatar);
		mName = (TextView) findViewById(R.id.tv_name);
		mXuewei = (TextView) findViewById(R.id.tv_xuewei);
		mHospital = (TextView) findViewById(R.id.tv_danwei);
		mZhuanchang = (TextView) findViewById(R.id.tv_zhuanchang);
		mBar = (RatingBar) findViewById(R.id.rb_code);
		mScore = (TextView) findViewById(R.id.tv_score);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(clickListener);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.doctor_details));
		gridView = (GridView) findViewById(R.id.gridview);
		mHouse = (ImageView) findViewById(R.id.house);
		mHouse.setVisibility(View.VISIBLE);
		errorLayout = (LinearLayout) findViewById(R.id.error_tip);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				goBack(v);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Empties and releases the schedule list, and removes this activity from
		// ActivityStackManager.
		if (dateWorkInfo != null) {
			dateWorkInfo.clear();
			dateWorkInfo = null;
		}
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
	
	public void goBack(View view) {
			finish();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Logs only when the garbage collector finalizes the object, not when the screen closes.
		Log.d("ddd", "SelectDoctorDetailsActivity is destroy");
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 表格数据适配器
	 *
	 */
	public class TableAdapter extends BaseAdapter {
		/**
		 * The schedule list, doctor name and time type are fixed at construction; a new load
		 * replaces the whole adapter.
		 */
		Activity context;
		List<DoctorWorkInfo> list;
		String doctorName ; 
		String timeType;

		public TableAdapter(Activity activity, List<DoctorWorkInfo> workInfos, String name,String timeType) {
			super();
			this.context = activity;
			this.list = workInfos;
			this.doctorName = name;
			this.timeType = timeType;
		}
		
		@Override
		public int getCount() {
			// Shows at most seven days: 10 entries give 7 cells, 4 give 4, and null gives 0.
			return list == null ? 0 : (list.size() <= 7 ? list.size() : 7);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// A recycled cell reuses the view lookups stored in its tag instead of searching
				// the layout again.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.doctor_table_item, null);
					holder = new ViewHolder();
					holder.scheculeDate = (TextView) convertView.findViewById(R.id.scheculeDate);
					holder.morning = (RelativeLayout) convertView.findViewById(R.id.morning);
					holder.noon = (RelativeLayout) convertView.findViewById(R.id.noon);
					holder.morning_tv = (TextView) convertView.findViewById(R.id.morning_tv);
					holder.morning_im = (ImageView) convertView.findViewById(R.id.morning_im);
					holder.noon_tv = (TextView) convertView.findViewById(R.id.noon_tv);
					holder.noon_im = (ImageView) convertView.findViewById(R.id.noon_im);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if(holder!=null){
					final DoctorWorkInfo item = list.get(position);
					
					// Drops the first five characters of the date, so a "yyyy-MM-dd" value shows
					// "MM-dd", with the weekday on a second line.
					holder.scheculeDate.setText(item.getDate().substring(5)+"\n"+item.getWeek());

					// Code "1" shows only the morning slot, "2" only the afternoon, and "3" both.
					// Any other value keeps the visibility left by a recycled cell.
					if (item.getMorning() != null) {
						if(item.getMorning().equals("1")){
							holder.morning_tv.setVisibility(View.VISIBLE);
							holder.morning_im.setVisibility(View.VISIBLE);
							holder.noon_tv.setVisibility(View.GONE);
							holder.noon_im.setVisibility(View.GONE);
						}else if(item.getMorning().equals("2")){
							holder.morning_tv.setVisibility(View.GONE);
							holder.morning_im.setVisibility(View.GONE);
							holder.noon_tv.setVisibility(View.VISIBLE);
							holder.noon_im.setVisibility(View.VISIBLE);
						}else if(item.getMorning().equals("3")){
							holder.morning_tv.setVisibility(View.VISIBLE);
							holder.morning_im.setVisibility(View.VISIBLE);
							holder.noon_tv.setVisibility(View.VISIBLE);
							holder.noon_im.setVisibility(View.VISIBLE);
						}
						// Listeners are set again on every bind so that they hold the current
						// position; 1 means morning and 2 means afternoon.
						holder.morning_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								click( position,1);
							}
						});
						holder.noon_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {  
								click(position,2);
							}
						});
					}
				}
			} catch (Exception e) {
				noWorkFind();
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Opens registration for the tapped day and half-day. A user who is not logged in gets the
		 * login dialog, and a user without a real name gets a prompt to edit their details;
		 * neither case navigates.
		 */
		private void click(int position, int morning_noon){
			try {
				final String clickTime = DateUtils.getDateTime();
				final DoctorWorkInfo item = list.get(position);
				if (!Settings.isLogined(SelectDoctorDetailsActivity.this.context)) {
					//提示登陆
					CommonsLogin commonLogin = new CommonsLogin(context);
					commonLogin.showLoginDialog();
				}else {
					// The name must be non-empty and not the placeholder "未设置" before booking is
					// allowed.
					if (!StringUtils.isNull(Settings.getName(context)) && !"未设置".equals(Settings.getName(context))) {
						if (item.getMorning() != null) {
							Intent intent = new Intent(context, RegistrationInfoActivity.class);
							intent.putExtra("hospitalName", hospitalName);
							intent.putExtra("departName", departName);
							intent.putExtra("departID", departID);
							intent.putExtra("doctorName", doctorName);//医生名字
							intent.putExtra("treatmentDay", item.getDate());//时间
							intent.putExtra("morning_noon", morning_noon + ""); // 1 为上午
							intent.putExtra("timeType", timeType);
							// With time type "1", the remaining count is passed on, e.g. max "20"
							// minus taken "15" gives 5. If either value fails to parse, the extra
							// is left out.
							if("1".equals(timeType)){
								try {
									int maxNum = Integer.parseInt(item.getMaxCount());
									int haveNum = Integer.parseInt(item.getHaveCount());
									intent.putExtra("lastNumber", (maxNum-haveNum));
								}catch(Exception ex) {}
							}
							// The start and end times come from the half-day that was tapped.
							if (morning_noon == 1) {
								intent.putExtra("startTime", item.getMorningStartTime()); // 上午开始时间
								intent.putExtra("endTime", item.getMorningEndTime()); // 上午结束时间
							} else {
								intent.putExtra("startTime", item.getNoonStartTime()); // 下午开始时间
								intent.putExtra("endTime", item.getNoonEndTime()); // 下午结束时间
							}
							intent.putExtra("doctorType", item.getTypeID());//号种编号
							intent.putExtra("money", item.getMoney());//号费
							intent.putExtra("TreatmentID", hospitalID);
							intent.putExtra("count", item.getMaxCount()); // 最大数量
							intent.putExtra("clickTime", clickTime);//时间
							intent.putExtra("DoctorID", CYSBM);
							intent.putExtra("doctorTypeName", item.getTypeName());//号种名字
							intent.putExtra("doctorPaibanID", item.getIndexID());
							intent.putExtra("needTreatmentCard", needCard);  //是否需要就诊卡
							intent.putExtra("IGHLX", "2");  //1:医院，2：医生
									context.startActivity(intent);
							}
									
					} else {
                      // The positive button closes the prompt and opens EditPersonInfoActivity.
                      CustomAlertDialog alert = new CustomAlertDialog(context,getString(R.string.set_info));
					  alert.setOnPositiveClickListener(new View.OnClickListener() {

					       @Override 
					       public void onClick(View v) {
						       alert.getDialog().dismiss();
						       Intent it = new Intent(context, EditPersonInfoActivity.class);
						       startActivity(it);
					        }
				     });
					}
				}
			}catch(Exception ex) {}

		}
	}
	/**
	 * Holds one schedule cell's child views, stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	private final static class ViewHolder {
		public TextView doc_name;
		public TextView scheculeDate,morning_tv,noon_tv;
		public RelativeLayout morning,noon;
		public ImageView morning_im,noon_im;
	}

	/**
	 * 显示错误提示
	 * errorType 0代表无数类型的错误提示 1代表获取不到医生信息的提示
	 * @param errorType
	 */
	public void showError(int errorType ){
		// Both error types hide the scroll view and show the error layout.
		TextView withoutData = (TextView)findViewById(R.id.without_data);
		scrollView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		// Type 0 shows only the "without data" text. Type 1 hides that text and adds a tappable
		// "未找到相关医生" view.
		if (errorType == 0) {
			withoutData.setVisibility(View.VISIBLE);
		}
		if(errorType == 1){
			withoutData.setVisibility(View.GONE);
			View subView = (RelativeLayout) mInflater.inflate(R.layout.net_error_layout, null);
			TextView net = (TextView) subView.findViewById(R.id.net);
			net.setVisibility(View.GONE);
			TextView msg = (TextView) subView.findViewById(R.id.msg);
			msg.setText("未找到相关医生");
			subView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A retry reissues the query, and a later success hides the error layout
					// again.
					loadDoctorData();
				}
			});
			// The retry view is added only while the layout has at most one child, so repeated
			// errors stop adding copies once it holds two.
			if(errorLayout.getChildCount() <=1){
				errorLayout.addView(subView);
			}
		}
	}
}
