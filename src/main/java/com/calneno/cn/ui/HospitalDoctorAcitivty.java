/*
 * Shows two swipeable pages in a Workspace, a hospital list and a doctor list, each with a tab
 * header. On creation a background thread resolves the device's city, and mLoadCityHandler asks
 * the user whether to filter hospitals by it before running the hospital query. hospitalTask fills
 * mHospitalInfo, which HospitalAdapter shares. The doctor page needs a login; opening it with an
 * empty list runs the doctor query, which fills mDoctorList. Tapping a doctor row expands a
 * schedule grid whose data is fetched on demand, and a schedule cell opens the registration
 * screen. currentClickPos ties each schedule reply to the row that asked for it.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.DoctorInfo;
import com.calneno.cn.model.DoctorWorkInfo;
import com.calneno.cn.model.HospitalInfo;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.LocationUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.AppointmentView;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.RemoteImageView;
import com.calneno.cn.view.Workspace;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.BaseLazyLoadAdapter;
import com.calneno.cn.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择医生
 */
public class HospitalDoctorAcitivty extends Activity{
	private final static String TAG = "HospitalDoctorAcitivty";
	/**
	 * Tab ids double as Workspace child indexes: mHospitalView is added first (index 0) and
	 * mDoctorView second (index 1).
	 */
	private static final int mHospitalTabId = 0;
	private static final int mDoctorTabId = 1;
	private static final int mNearbyHospitalTabId = 2;
	private ImageView mHospitalFocus;
	private ImageView mDoctorFocus;
	private ImageView mNearbyFocus;
	private RelativeLayout mHospitalLayout;
	private RelativeLayout mDoctorLayout;
	private RelativeLayout mNearbyHospitalLayout;
	private TextView mHospitalText;
	private TextView mDoctorText;
	private TextView mNearbyText;
	private Workspace mWorkspace;
	/**
	 * Mode passed with programmatic screen switches. The scroll listener only runs its tab logic
	 * when the reported mode differs from this value.
	 */
	private static final int SCROLL_MODE_SELECTED = 1;
	private LayoutInflater mInflater;
	private ListView mDoctorListView;
	private ListView mHospitalListView;
	private View mHospitalView;
	private View mDoctorView;
	Activity mContext;
	private DoctorAdapter mDoctorAdapter;
	private HospitalAdapter mHospitalAdapter;
	private List<DoctorInfo> mDoctorList = new ArrayList<DoctorInfo>();
	private List<HospitalInfo> mHospitalInfo = new ArrayList<HospitalInfo>();
	private EditText mSearchEdit;
	private ImageView mSearch;
	private CustomViewDialog mProgressDialog;
	String cityCBM;
	String cityCMC;
	/**
	 * Index into mDoctorList of the row whose schedule reply is being handled. The row click
	 * listener sets it before a request, and the reply wrappers in loadDoctorWorkInfo restore it
	 * before delegating.
	 */
	private int currentClickPos;
	/**
	 * Tag passed to MainActivity by goBack when not in the register flow. It is replaced by the
	 * "to" intent extra when that extra is non-empty.
	 */
	private String to = "TAG_TREATMENT";
	/**
	 * True while a doctor-list request is in flight, so repeated calls to defaultDoctor start no
	 * second request. Both doctorListTask callbacks reset it, which lets the list be requested
	 * again.
	 */
	private boolean loadedDoctor = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_doctor);
		ActivityStackManager.add(this);
		mContext = this;
		// setupView must run before loadCity. The city handler's hospital query reports into
		// hospitalTask, which reads mHospitalView and mHospitalAdapter, and both are created here.
		setupView();
		loadCity();
	}
	/**
	 * Receives the city codes chosen in another screen through onActivityResult.
	 */
	AppointmentView registerView = null;
	private void setupView() {
		mInflater = LayoutInflater.from(mContext);
		// A null or empty "to" extra keeps the default tag.
		String tempTo = getIntent().getStringExtra("to");
		if(!StringUtils.isNull(tempTo))
			to = tempTo;
		mHospitalText = (TextView) findViewById(R.id.hospital_tv);
		mDoctorText= (TextView) findViewById(R.id.doctor_tv);
		mSearchEdit = (EditText) findViewById(R.id.search_left);
		mSearchEdit.setVisibility(View.GONE);
		TextView title = (TextView)findViewById(R.id.title);
		TextView back = (TextView)findViewById(R.id.back_fh);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		title.setText("选择医生");
		mSearch = (ImageView) findViewById(R.id.search_right);
		mSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mContext, SelectDoctorActivity.class);
				startActivity(it);
			}
		});
		// Both pages are inflated before they are added to the Workspace, in hospital-then-doctor
		// order so that child indexes match the tab ids.
		createListView(mHospitalTabId);
		createListView(mDoctorTabId);
		// Makes the doctor list fill its LinearLayout container with weight 1.
		mDoctorListView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		mHospitalFocus = (ImageView) findViewById(R.id.hospital_focus);
		mDoctorFocus = (ImageView) findViewById(R.id.doctor_focus);
		mHospitalLayout = (RelativeLayout) findViewById(R.id.hospital_layout);
		mDoctorLayout = (RelativeLayout) findViewById(R.id.doctor_layout);
		
		mHospitalLayout.setOnClickListener(mTabClickListener);
		mDoctorLayout.setOnClickListener(mTabClickListener);
		registerView  = new AppointmentView(mContext);
		mWorkspace = (Workspace) findViewById(R.id.detail_workspace);
		mWorkspace.addView(mHospitalView);
		mWorkspace.addView(mDoctorView);
		mWorkspace.setOnScrollListener(new Workspace.OnScrollListener() {
			@Override
			public void onScroll(float screenFraction, int mode) {
				// Rounds the fractional scroll position to a page index, e.g. 0.6 rounds to 1 and
				// selects the doctor tab, while 0.4 rounds to 0 and stays on hospitals.
				int index = Math.round(screenFraction);
				if (mode != SCROLL_MODE_SELECTED) {
					// A logged-out user swiping onto the doctor page is snapped back to hospitals
					// and shown the login dialog. The early return keeps initTab from marking the
					// doctor tab.
					if (index == mDoctorTabId && !Settings.isLogined(mContext)) {
						mWorkspace.setCurrentScreenNow(mHospitalTabId, SCROLL_MODE_SELECTED);
						initTab(mHospitalTabId);
						Toast.makeText(mContext, getString(R.string.please_login1), Toast.LENGTH_LONG).show();
						CommonsLogin mLogin = new CommonsLogin(mContext);
						mLogin.showLoginDialog();
						return;
					}
					initTab(index);
				}
			}
		}, true);
		// Marks the hospital tab as current before the adapters are attached.
		initTab(mHospitalTabId);
		// The adapter keeps a reference to mHospitalInfo itself, so hospitalTask can clear and
		// refill that list in place and then notify the adapter.
		mHospitalAdapter = new HospitalAdapter(this,mHospitalInfo);
		mHospitalListView.setAdapter(mHospitalAdapter);
		// DoctorAdapter takes no list. It reads the mDoctorList field directly on every call.
		mDoctorAdapter = new DoctorAdapter(this);
		mDoctorListView.setAdapter(mDoctorAdapter);
	}
	private void loadhospital(){
		WSTask task = new WSTask(this, hospitalTask,"KK20004|Query",null,1);
		task.execute();
	}
	/**
	 * Shows a progress dialog, then resolves the city name on a new thread so the UI thread is not
	 * held up. The result travels back as msg.obj to mLoadCityHandler, which was created with the
	 * activity and therefore runs on the main thread.
	 */
	private void loadCity(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);
        mProgressDialog = new CustomViewDialog(mContext, view);
        mProgressDialog.getDialog().show();
		new Thread(){
			@Override
			public void run() {
				String cityName=LocationUtils.getCityName(mContext);
				Message msg = new Message();
				msg.obj = cityName;
				mLoadCityHandler.sendMessage(msg);
				super.run();
			}
		}.start();
	}
	/**
	 * Decides how the hospital query is filtered. A blank or missing city queries with an empty
	 * parameter map. Otherwise a non-cancelable dialog offers the city: the positive button sends
	 * it as CSMC, and the negative button sends an empty map.
	 */
	Handler mLoadCityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Returns without querying once the activity is finishing, so no dialog is shown on a
			// closing screen.
			if(mProgressDialog!=null && !isFinishing()){
				mProgressDialog.getDialog().dismiss();
			}
			if(isFinishing()){
				return;
			}
			String cityName = (String)msg.obj;
			cityName = StringUtils.replaceBlank(cityName);
			if(msg==null || msg.obj==null || StringUtils.isNull(cityName)){
				HashMap<String,String> param_hospital = new HashMap<String,String>();
				WSTask task = new WSTask(HospitalDoctorAcitivty.this, hospitalTask,"KK20004|Query",param_hospital,1);
				task.execute();
			}else{
				Log.i("cityName", "==="+cityName+"===");
				String tipsValue =  getString(R.string.location_tips, cityName);
				final String tempCity = cityName;
		        final CustomAlertDialog tips = new CustomAlertDialog(mContext, tipsValue);
		        // Not cancelable, so the user has to pick one of the two buttons, and each of them
		        // starts a hospital query.
		        tips.getDialog().setCancelable(false);
		        tips.setOnPositiveClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tips.getDialog().dismiss();
						// The CSMC filter is added only for a non-empty city; otherwise this query
						// is the same as the unfiltered one.
						HashMap<String,String> param_hospital = new HashMap<String,String>();
						if(!StringUtils.isNull(tempCity))
						param_hospital.put("CSMC", tempCity);
						WSTask task = new WSTask(HospitalDoctorAcitivty.this, hospitalTask,"KK20004|Query",param_hospital,1);
						task.execute();
					}
		        });
		        tips.setOnNegativeBtnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String,String> param_hospital = new HashMap<String,String>();
						tips.getDialog().dismiss();
						WSTask task = new WSTask(HospitalDoctorAcitivty.this, hospitalTask,"KK20004|Query",param_hospital,1);
						task.execute();
					}
				});
			}
		super.handleMessage(msg);
		}
	};
	/**
	 * Only RESULT_OK results are used. They carry city_cmc and city_cbm, which are handed to
	 * registerView as an area caption.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			cityCMC = data.getStringExtra("city_cmc");
			cityCBM = data.getStringExtra("city_cbm");
			registerView.setAreaCaption(cityCBM, cityCMC);
		}
	}
	/**
	 * Updates only the focus markers and tab text colours; callers move the Workspace themselves.
	 * Selecting the doctor tab while mDoctorList is empty also starts the doctor query.
	 */
	private void initTab(int currentTab){
		Resources rs = getResources();
		switch (currentTab) {
		case mHospitalTabId:
			mHospitalFocus.setVisibility(View.VISIBLE);
			mDoctorFocus.setVisibility(View.INVISIBLE);
			mHospitalText.setTextColor(rs.getColor(R.color.black));
			mDoctorText.setTextColor(rs.getColor(R.color.text_common_grey));
			break;
		case mDoctorTabId:
			if (mDoctorList.size() == 0){
				defaultDoctor();
			}
			mHospitalFocus.setVisibility(View.INVISIBLE);
			mDoctorFocus.setVisibility(View.VISIBLE);
			mHospitalText.setTextColor(rs.getColor(R.color.text_common_grey));
			mDoctorText.setTextColor(rs.getColor(R.color.black));
			break;

		default:
			break;
		}
	}
	View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hospital_layout:
				initTab(mHospitalTabId);
				mWorkspace.setCurrentScreenNow(mHospitalTabId, SCROLL_MODE_SELECTED);
				break;
			// The doctor tab opens only after login. Otherwise a toast and the login dialog
			// appear, and the current tab stays selected.
			case R.id.doctor_layout:
				if(Settings.isLogined(mContext)){
					mWorkspace.setCurrentScreenNow(mDoctorTabId, SCROLL_MODE_SELECTED);
					initTab(mDoctorTabId);
				}else{
					Toast.makeText(mContext, getString(R.string.please_login1), Toast.LENGTH_LONG).show();
					CommonsLogin mLogin = new CommonsLogin(mContext);
					mLogin.showLoginDialog();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Runs the hospital query with a fixed CSMC city name instead of the located one.
	 */
	private void initData(){
		HashMap<String,String> param_hospital = new HashMap<String,String>();
		param_hospital.put("CSMC", "成都市");
		WSTask task = new WSTask(HospitalDoctorAcitivty.this, hospitalTask,"KK20004|Query",param_hospital,1);
		task.execute();
	}
	/**
	 * Sends the doctor-list query with no parameters. The loadedDoctor flag drops calls made while
	 * a request is pending.
	 */
	private void defaultDoctor(){
		if(!loadedDoctor){
			loadedDoctor = true;
			HashMap<String,String> paramDoctorList = new HashMap<String,String>();
			WSTask task = new WSTask(HospitalDoctorAcitivty.this, doctorListTask,"KK20050|Query",paramDoctorList,1);
			task.execute();
		}
	}
	/**
	 * Always opens MainActivity and finishes this screen. The "to" tag is added only when the
	 * isRegister extra is false or absent.
	 */
	public void goBack(View view){
		boolean isRegister = getIntent().getBooleanExtra("isRegister", false);
		Intent it = new Intent(this,MainActivity.class);
		if(isRegister){
			startActivity(it);
			finish();
		}else{
			it.putExtra("to", to);
			startActivity(it);
			finish();
		}
	}
	/**
	 * Empties and drops both data lists, then removes this activity from ActivityStackManager
	 * before calling the superclass.
	 */
	@Override
	protected void onDestroy() {
		  mDoctorList.clear();
		  mHospitalInfo.clear();
		  mDoctorList = null;
		  mHospitalInfo = null;
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		goBack(null);
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "HospitalDoctorAcitivty is destroy");
	}
	/**
	 * Inflates a fresh list_view layout for the tab. The hospital id fills the hospital fields,
	 * and any other id fills the doctor fields, whose list also loses its divider.
	 */
	public void createListView(int tabIndex) {
    	LinearLayout subView = (LinearLayout) mInflater.inflate(R.layout.list_view, null);
    	if(tabIndex == mHospitalTabId){
      		mHospitalListView = (ListView)subView.findViewById(R.id.listview);
      		mHospitalView = subView;
		}else{
			mDoctorListView = (ListView)subView.findViewById(R.id.listview);
      		mDoctorListView.setDivider(null);
      		mDoctorView = subView;
    	}
    }
	/**
	 * Hides the page's list and shows its error area. errorType 0 shows the no-data text.
	 * errorType 1 hides that text and adds a tappable network-error panel, which retries by
	 * rerunning loadCity for hospitals or defaultDoctor for doctors.
	 */
	public void showError(View view, int errorType, final int tabIndex) {
		if(view!=null){
			ListView listview = (ListView)view.findViewById(R.id.listview);
			LinearLayout errorTip = (LinearLayout)view.findViewById(R.id.error_tip);
			TextView withoutData  = (TextView)view.findViewById(R.id.without_data);
			listview.setVisibility(View.GONE);
			errorTip.setVisibility(View.VISIBLE);
			// 无数据
			if (errorType == 0) {
				withoutData.setVisibility(View.VISIBLE);
			}
			// 网络错误
			if (errorType == 1) {
				// The hospital retry goes through loadCity, so the location prompt is shown again
				// before the hospital query runs.
				withoutData.setVisibility(View.GONE);
				RelativeLayout subView = (RelativeLayout) mInflater.inflate(R.layout.net_error_layout, null);
				subView.setBackgroundResource(R.color.white);
				TextView net = (TextView)subView.findViewById(R.id.net);
				net.setVisibility(View.GONE);
				TextView msgView = (TextView)subView.findViewById(R.id.msg);
				subView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(tabIndex==mHospitalTabId){
							loadCity();
						}else{
							defaultDoctor();
						}
					}
				});
				// The panel is added only while error_tip has at most one child. A first error
				// adds it, and later errors find two or more children and add nothing, so panels
				// do not pile up.
				if (errorTip.getChildCount() <= 1) {
					errorTip.addView(subView);
				}
			}
		}
	}
	/**
	 * Description:加载医院列表的回调接口
	 */
	WSTask.TaskListener hospitalTask = new WSTask.TaskListener() {
		// Clears mHospitalInfo first so that a repeated query replaces the list instead of
		// appending to it. It then restores list visibility before mapping each row into a
		// HospitalInfo. An empty result, or any exception while parsing, shows the no-data state
		// and a toast, and the exception is also reported through Record.
		@Override
		public void onSuccess(String action, Object result) {
			try {
				mHospitalInfo.clear();
				XMLObjectList xmlObject = (XMLObjectList) result;
				ListView listview = (ListView)mHospitalView.findViewById(R.id.listview);
				LinearLayout errorTip = (LinearLayout)mHospitalView.findViewById(R.id.error_tip);
				listview.setVisibility(View.VISIBLE);
				errorTip.setVisibility(View.GONE);
				ArrayList<HashMap<String,String>> dataList = xmlObject.getContent();
				if(dataList==null || dataList.size()==0){
					showError(mHospitalView,0,mHospitalTabId);
					Toast.makeText(mContext, "无医院信息", Toast.LENGTH_LONG).show();
				}else{
					for (HashMap<String,String> data : dataList) {
						HospitalInfo hosInfo = new HospitalInfo();
						hosInfo.setmHospitalID(data.get("CBM"));//主键
						hosInfo.setHospitalName(data.get("CJC"));//医院简称
						hosInfo.setHospitalLevel(data.get("CYYDJ"));// 等级
						hosInfo.setHospitalAddress(data.get("CLCDZ"));// 具体地址
						hosInfo.setCLXDH(data.get("CLXDH"));//联系电话
						hosInfo.setmLogo(data.get("CYYTPLJ"));//医院头像路径
						// Only the exact string "1" sets these flags; a missing key or any other
						// value leaves them false.
						hosInfo.setNeedTreatment("1".equals(data.get("BYLK")));
						hosInfo.setBKSZY("1".equals(data.get("BKSZY")));
						hosInfo.setIGHLX(data.get("IGHLX"));//挂号类型
						hosInfo.setIPBXS(data.get("IPBXS"));//排班显示
						hosInfo.setIsZB(data.get("BYYZB"));//是否有转班 
						// Relative logo paths are prefixed with the image host. A row with no
						// CYYTPLJ value gets no header.
						if(data.get("CYYTPLJ")!=null && !data.get("CYYTPLJ").startsWith("http")){//添加图片路径
							hosInfo.setHospitalHeader("http://203.0.113.10:8820/"+data.get("CYYTPLJ"));
						}else{
							hosInfo.setHospitalHeader(data.get("CYYTPLJ"));
						}
						mHospitalInfo.add(hosInfo);
					}
					mHospitalAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				showError(mHospitalView,0,mHospitalTabId);
				Toast.makeText(mContext, "无医院信息", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				 Record.trackErrorEvent(mContext,"2","2001","01",e,"HospitalDoctorAcitivty->loading",null);
			}
			
		}
		// Shows the network-error panel with retry. The toast shows the server's errcode when
		// there is one, or the generic poor-network text when errcode is null.
		@Override
		public void onError(String action, String errcode, Exception ex) {
			try{
				showError(mHospitalView,1,mHospitalTabId);
				if (errcode == null) {
					Toast.makeText(mContext,mContext.getString(R.string.net_is_poor),Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext,errcode,Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Description:加载医生列表的回调接口
	 */
	WSTask.TaskListener doctorListTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// Resetting the flag before parsing means a failed parse still allows a later request.
			loadedDoctor = false;
			try{
				ListView listview = (ListView)mDoctorView.findViewById(R.id.listview);
				LinearLayout errorTip = (LinearLayout)mDoctorView.findViewById(R.id.error_tip);
				listview.setVisibility(View.VISIBLE);
				errorTip.setVisibility(View.GONE);
				XMLObjectList object = (XMLObjectList) result;
				ArrayList<HashMap<String, String>> list = object.getContent();
				HashMap<String, String> data;
				// Rows are appended to mDoctorList without clearing it. initTab only asks for
				// doctors when the list is empty.
				if (list == null || list.size() == 0) {
					showError(mDoctorView,0,mDoctorTabId);
					Toast.makeText(mContext, "无常用医生", Toast.LENGTH_LONG).show();
				} else {
					DoctorInfo item;
					for (int i = 0; i < list.size(); i++) {
						item = new DoctorInfo();
						data = list.get(i);
						item.setDoctorName(list.get(i).get("CXM"));
						item.setmScore(list.get(i).get("DF"));
						item.setDoctorPost(list.get(i).get("CZWMC"));
						item.setDepartments(list.get(i).get("CKSMC"));
						item.setDoctorCompany(list.get(i).get("CJGMC"));
						item.setmDoctorID(list.get(i).get("CYSBM"));
						item.setmHospitalID(list.get(i).get("CJGBM"));
						item.setSkill(list.get(i).get("CZCMC"));
						// Every doctor from this query gets the fixed level 4.
						item.setDoctorLevel(4);
						item.setAvatar(data.get("CTPLJ"));
						item.setmDepartmentID(data.get("CKSBM"));
						item.setSex(data.get("CXB"));
						item.setNeedCard("1".equals(data.get("BYLK")));
						mDoctorList.add(item);
					}
					mDoctorAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, "无常用医生", Toast.LENGTH_LONG).show();
				Record.trackErrorEvent(mContext,"2","2001","02",e,"HospitalDoctorAcitivty->loading",null);
			}
		}
		@Override
		public void onError(String action, String errcode, Exception ex) {
			loadedDoctor = false;
			showError(mDoctorView,1,mDoctorTabId);
			Toast.makeText(mContext, "没有常用医生", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Single-page list adapter over the shared hospital list. loadMoreData does nothing, and
	 * hasMoreData and isLoadFailed always return false.
	 */
	class HospitalAdapter extends BaseLazyLoadAdapter {
		List<HospitalInfo> dataList;
		public HospitalAdapter(Activity context, List<HospitalInfo> hospitals) {
			super(context);
			this.dataList = hospitals;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected int getDataCount() {
			// Returns the same value as dataList.size().
			return dataList.size() > 0 ? dataList.size() : 0;
		}

		@Override
		protected View getDataView(final int position, View convertView,
				ViewGroup parent) {
			HospitalInfoViewHolder holder ;
			// Inflates a row and caches its child views in a holder on first use; recycled rows
			// reuse the holder from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.hospitallist_row, null);
				holder = new HospitalInfoViewHolder();
				holder.hospitalIcon = (RemoteImageView) convertView.findViewById(R.id.hospital_icon);
				holder.name = (TextView) convertView.findViewById(R.id.hospital_name);
				holder.level = (TextView) convertView.findViewById(R.id.hospital_departments);
				holder.address = (TextView) convertView.findViewById(R.id.hospital_address);
				holder.lxdh = (TextView) convertView.findViewById(R.id.hospital_phone);
				convertView.setTag(holder);
			} else {
				holder = (HospitalInfoViewHolder) convertView.getTag();
			}
			final HospitalInfo info = dataList.get(position);
			if(holder!=null){
				holder.hospitalIcon.setDefaultImage(R.drawable.news_default);
				String logo = info.getmLogo();
				// Builds its URL from the raw mLogo value, not from the hospitalHeader set in
				// hospitalTask. A value starting with "http" is used as is; any other value gets
				// the image host and "/HOSPITAL/" path prepended.
				holder.hospitalIcon.setImageUrl(logo!=null && logo.startsWith("http") ? logo : "http://203.0.113.10:8820//HOSPITAL/"+logo);
				holder.name.setText(info.getHospitalName());
				holder.level.setText(info.getHospitalLevel());
				holder.address.setText(mContext.getString(R.string.address,info.getHospitalAddress()));
				holder.lxdh.setText(mContext.getString(R.string.phone,info.getCLXDH()));
			}
			// Rebound on every getDataView, so a recycled row always opens the hospital at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// 需要就诊卡且未提示过的医院，先弹出提示
					if(info.isNeedTreatment() && !Settings.isTipedHospital(mContext, info.getmHospitalID())){
						// The hospital is recorded as tipped as soon as the dialog appears, so the
						// next tap goes straight to the department screen. From the dialog, only
						// the positive button continues.
						Settings.addTipedHospital(HospitalDoctorAcitivty.this, info.getmHospitalID());
					    String content =  getString(R.string.treatment_card_need_tips);
				        final CustomAlertDialog alert = new CustomAlertDialog(mContext, content);
				        alert.setOnPositiveClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.getDialog().dismiss();
								toDepartment(position);
							}
				        });
					}else{
						toDepartment(position);
					}
				}
				// Reads the hospital again by position and passes its id, name, flags and codes to
				// HospitalBranchActivity.
				private void toDepartment(int position){
					Intent intent = new Intent(mContext, HospitalBranchActivity.class);
					HospitalInfo hospitalInfo = dataList.get(position);
					intent.putExtra("hospitalID", hospitalInfo.getmHospitalID());
					intent.putExtra("hospitalName", hospitalInfo.getHospitalName());
					intent.putExtra("BKSZY", hospitalInfo.isBKSZY());
					intent.putExtra("IGHLX", hospitalInfo.getIGHLX());
					intent.putExtra("IPBXS", hospitalInfo.getIPBXS());
					intent.putExtra("needTreatmentCard", hospitalInfo.isNeedTreatment()); 
					intent.putExtra("zhuanban", hospitalInfo.getIsZB());
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		protected void loadMoreData() {
		}

		@Override
		protected boolean isLoadFailed() {
			return false;
		}

		@Override
		protected boolean hasMoreData() {
			return false;
		}

	}
	private static final class HospitalInfoViewHolder {
		public RemoteImageView hospitalIcon;
		public TextView name;
		public TextView address;
		public TextView level;
		public TextView lxdh;
	}
	class DoctorAdapter extends BaseLazyLoadAdapter{
		Context context;
		private Drawable mstar, mstar_s;
		public DoctorAdapter(Activity context) {
			super(context);
			this.context = context;
			// Loaded once per adapter. star_1 is used for lit positions (index below the score)
			// and star_2 for the rest.
			mstar = context.getResources().getDrawable(R.drawable.star_1);
			mstar_s = context.getResources().getDrawable(R.drawable.star_2);
		}

		@Override
		public Object getItem(int position) {
			return mDoctorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected int getDataCount() {
			// Returns the same value as mDoctorList.size().
			return mDoctorList.size()>0?mDoctorList.size() : 0;
		}
		@Override
		protected View getDataView(final int position, View convertView,
				ViewGroup parent) {
			DoctorViewHolder holder ;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.doctorlist_row, null);
				holder = new DoctorViewHolder();
				holder.userIcon = (RemoteImageView) convertView.findViewById(R.id.usericon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.Post = (TextView) convertView.findViewById(R.id.post);
				holder.departments = (TextView) convertView.findViewById(R.id.departments);
				holder.star[0] = (ImageView) convertView.findViewById(R.id.star1);
				holder.star[1] = (ImageView) convertView.findViewById(R.id.star2);
				holder.star[2] = (ImageView) convertView.findViewById(R.id.star3);
				holder.star[3] = (ImageView) convertView.findViewById(R.id.star4);
				holder.star[4] = (ImageView) convertView.findViewById(R.id.star5);
				holder.divide = (ImageView) convertView.findViewById(R.id.divide);
				holder.gridTime = (LinearLayout) convertView.findViewById(R.id.grid_time);
				holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
				holder.skill = (TextView) convertView.findViewById(R.id.skill);
				convertView.setTag(holder);
			} else {
				holder = (DoctorViewHolder) convertView.getTag();
			}
			if(holder != null){
				final DoctorInfo info = mDoctorList.get(position);
				// Only the string "0" chooses the female placeholder; any other sex value, null
				// included, shows the male one.
				if("0".equals(info.getSex())){
					holder.userIcon.setDefaultImage(R.drawable.ic_sex_female);
				}else{
					holder.userIcon.setDefaultImage(R.drawable.ic_sex_male);
				}
				// An empty or missing avatar path keeps the placeholder. A non-empty path is
				// always prefixed with the image host and "/HOSPITAL/".
				if(!StringUtils.isNull(info.getAvatar())){
					holder.userIcon.setImageUrl("http://203.0.113.10:8820//HOSPITAL/"+info.getAvatar());
				}
				holder.name.setText(info.getDoctorName());
				holder.Post.setText(info.getDoctorPost());
				holder.departments.setText(info.getDepartments());
				if(StringUtils.isNull(info.getSkill())){
					holder.skill.setText("暂无专业特长介绍");
				}else{
					holder.skill.setText("专业特长:"+info.getSkill());
				}
				holder.divide.setVisibility(View.VISIBLE);
				// Takes the integer part of the score. "4.5" has its dot at index 1, so "4" parses
				// to 4 lit stars, and "5" parses to 5. ".5" has its dot at index 0, so the whole
				// string is parsed, that throws, and max stays 0. Any unparsable score likewise
				// lights no stars.
				int max = 0;
				try{
					if(!StringUtils.isNull(info.getmScore())){
						int idx = info.getmScore().indexOf(".");
						if(idx>0)
							max = Integer.valueOf(info.getmScore().substring(0,idx));
						else
							max = Integer.valueOf(info.getmScore());
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// The loop covers only the five-element star array, so a score above 5 still
				// lights only five stars; the others are reset to unlit.
				for (int i = 0; i < 5; i++) {
					holder.star[i].setImageDrawable(i < max ? mstar : mstar_s);
				}
				
				// The grid shows only when the row is expanded and its schedule has been loaded.
				// Each bind creates a new TableAdapter carrying this row's position for the ids
				// read at click time.
				if(info.getSchedule()!=null && info.getSchedule().size()>0 && info.isClick()){
					holder.gridTime.setVisibility(View.VISIBLE);
					TableAdapter adapter = new TableAdapter(context,info.getSchedule(),info.getDoctorName(),
							info.getType(),info.getDoctorCompany(),info.getDepartments(),position);
					adapter.setNeedCard(info.isNeedCard());
					holder.gridView.setAdapter(adapter);
				}else{
					holder.gridTime.setVisibility(View.GONE);
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the holder stored on the clicked view itself.
					DoctorViewHolder h = (DoctorViewHolder) v.getTag();
					// Toggles the row. The first expansion of a row with no schedule records its
					// index and fetches the schedule. The grid is shown at once, and it fills when
					// the reply calls notifyDataSetChanged.
					if(!mDoctorList.get(position).isClick()){
						HospitalDoctorAcitivty.this.currentClickPos = position;
						if(mDoctorList.get(position).getSchedule().size()==0){
							loadDoctorWorkInfo(mDoctorList.get(position));
						}
						h.gridTime.setVisibility(View.VISIBLE);
						mDoctorList.get(position).setClick(true);
					}else{
						h.gridTime.setVisibility(View.GONE);
						mDoctorList.get(position).setClick(false);
					}
					
				}
			});
			return convertView;
		}
		@Override
		protected void loadMoreData() {
			
		}
		@Override
		protected boolean isLoadFailed() {
			return false;
		}
		@Override
		protected boolean hasMoreData() {
			return false;
		}
		/**
		 * 医生专家排班
		 * @param info 医生信息
		 */
		private void loadDoctorWorkInfo(DoctorInfo info) {
			// Parameters are the hospital id as PAR.2, an empty PAR.3 and the doctor id as PAR.4.
			if (info != null) {
				HashMap<String, String> param_hospital = new HashMap<String,String>();
				param_hospital.put("PAR.2", info.getmHospitalID());
				param_hospital.put("PAR.3", "");
				param_hospital.put("PAR.4", info.getmDoctorID());
				// Captures the index at send time. If the user taps another row before this reply
				// arrives, the wrapper below resets currentClickPos, so the reply still lands on
				// the requesting row.
				final int pos = currentClickPos;
				WSTask task = new WSTask(HospitalDoctorAcitivty.this, new WSTask.TaskListener() {
					@Override
					public void onSuccess(String action, Object result) {
						currentClickPos = pos;
						workInfoTask.onSuccess(action, result);
					}
					@Override
					public void onError(String action, String errcode, Exception ex) {
						currentClickPos = pos;
						workInfoTask.onError(action, errcode, ex);
					}
				},"KK20047|Query",param_hospital,0);
				task.execute();
			}
		}
		
		/**
		 * Description:加载医生工作排班信息回调接口
		 */
		WSTask.TaskListener workInfoTask = new WSTask.TaskListener() {
			// Reads a single record: CNR holds the schedule text, IGHMS the registration type
			// stored on the doctor, and timeNow is passed with CNR to StringUtils.getDateWorkInfo.
			@Override
			public void onSuccess(String action, Object result) {
				try {
					XMLObject xmlObject = (XMLObject) result;
					HashMap<String,String> dataList = xmlObject.getContent();	//获取数据
					String scheduleStr = dataList.get("CNR");
					// The reply is attached to the row stored in currentClickPos, which is restored
					// to the requesting row when the reply arrives. The click listener sets that
					// index before it sends the request.
					mDoctorList.get(currentClickPos).setType(dataList.get("IGHMS"));
					ArrayList<DoctorWorkInfo> schedule = StringUtils.getDateWorkInfo(mContext, scheduleStr, dataList.get("timeNow"));
					// One entry or fewer counts as no schedule. The row is collapsed and redrawn
					// with a toast, and setSchedule is skipped, so a later expansion fetches
					// again.
					if(schedule==null || schedule.size()<=1){
						Toast.makeText(mContext, "暂无医生排班信息", Toast.LENGTH_LONG).show();
						mDoctorList.get(currentClickPos).setClick(false);
						mDoctorAdapter.notifyDataSetChanged();
						return;
					}
					mDoctorList.get(currentClickPos).setSchedule(schedule);
					mDoctorAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On failure the requesting row is collapsed and redrawn, and the poor-network toast
			// is shown. Any exception here is only printed.
			@Override
			public void onError(String action, String errcode, Exception ex) {
				try {
					mDoctorList.get(currentClickPos).setClick(false);
					mDoctorAdapter.notifyDataSetChanged();
					Toast.makeText(mContext,mContext.getString(R.string.net_is_poor),Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
	}
	private static final class DoctorViewHolder {
		public RemoteImageView userIcon;
		public TextView name;
		public TextView Post;
		public TextView departments;
		public TextView company;
		public TextView skill;
		/**
		 * Five slots, filled from star1 to star5 in getDataView and indexed 0 to 4 by the star
		 * loop.
		 */
		public ImageView[] star = new ImageView[5];
		public ImageView divide;
		public LinearLayout gridTime;
		public NoScrollGridView gridView;
	}
	
	/**
	 * 排班列表分布
	 */
	class TableAdapter extends BaseAdapter{
		/**
		 * Adapter for one doctor's schedule grid. It shows one column per day, and tapping a
		 * morning or afternoon cell leads to the registration screen.
		 */
		Context context;
		ArrayList<DoctorWorkInfo> list;
		String doctorName,timeType,hospitalName,departName;
		/**
		 * Position of the doctor in mDoctorList. click reads the department, hospital and doctor
		 * ids from that row when a cell is tapped.
		 */
		int pos;
		private boolean needCard = false;
		/**
		 * Must be set before the adapter is handed to the grid, as DoctorAdapter does; click
		 * copies it into the registration intent.
		 */
		public void setNeedCard(boolean needCard){
			this.needCard = needCard;
		}
		/**
		 * timeType is the IGHMS value stored by workInfoTask. click adds a remaining-count extra
		 * only when it equals "1".
		 */
		public TableAdapter(Context ctx,ArrayList<DoctorWorkInfo> list,String name,String type,String hos,String depart,int position){
			context = ctx;
			this.list = list;
			this.doctorName = name;
			this.timeType = type;
			this.hospitalName = hos;
			this.departName = depart;
			this.pos = position;
		}
		/**
		 * For example, 10 schedule entries give a count of 7, and 3 entries give 3.
		 */
		@Override
		public int getCount() {
			// Only the first seven entries are ever shown.
			return list.size()<=7?list.size():7;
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
			ViewHolder holder;
			// Inflates the cell layout once and keeps its views in a ViewHolder tag for recycled
			// cells.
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
				DoctorWorkInfo item = list.get(position);
				// Drops the first five characters of the date string and puts the week label on a
				// second line.
				holder.scheculeDate.setText(item.getDate().substring(5)+"\n"+item.getWeek());
				// Morning code "1" shows only the morning slot, "2" only the afternoon slot and
				// "3" both. Any other value changes no visibility, and a null value attaches no
				// click listeners.
				if(item.getMorning()!=null){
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
					// Slot 1 means morning and slot 2 afternoon; click uses this to pick start and
					// end times and the schedule id.
					holder.morning_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							click(position,1);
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
			return convertView;
		}
		/**
		 * 排班单击事件
		 * @param position 点击的那一列的位置
		 * @param morning_noon 上下午标志 1上午 2 下午
		 */
		private void click(int position, int morning_noon) {
			// The click time is taken first so the registration screen receives the moment of the
			// tap. Any exception in this method is swallowed and nothing opens.
			try {
				String clickTime = DateUtils.getDateTime();//获取点击时间
				//点击事件先判定是否已经登录，是否完善个人信息
				if(!Settings.isLogined(mContext)){
					// A logged-out user gets only the login dialog; the slot has to be tapped
					// again after login.
					CommonsLogin mLogin = new CommonsLogin(mContext);
					mLogin.showLoginDialog();
				}else{
					//未完善个人信息
					if(StringUtils.isNull(Settings.getName(context))||"未设置".equals(Settings.getName(context))){
						// An empty name or the placeholder "未设置" counts as an incomplete profile.
						// The dialog's positive button opens EditPersonInfoActivity instead of
						// registration.
						final CustomAlertDialog alert = new CustomAlertDialog(context,getString(R.string.set_info) );
						alert.setOnPositiveClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.getDialog().dismiss();
								Intent it = new Intent(context, EditPersonInfoActivity.class);
								startActivity(it);
							}
						});
					}else{
						// Builds the registration intent from the slot, from the names passed to
						// this adapter, and from ids read again from mDoctorList at pos.
						DoctorWorkInfo item = list.get(position);
						if(item.getMorning()!=null){
							Intent intent = new Intent(context,RegistrationInfoActivity.class);
							intent.putExtra("hospitalName", hospitalName);
							intent.putExtra("departName", departName);
							intent.putExtra("departID", mDoctorList.get(pos).getmDepartmentID());
							intent.putExtra("doctorName", doctorName);
							intent.putExtra("treatmentDay", item.getDate());
							intent.putExtra("morning_noon", morning_noon+"");
							// The remaining count is max minus taken, so a maximum of 20 with 12
							// taken sends 8. If either value fails to parse, the extra is left
							// out.
							if("1".equals(timeType)){
								try{
									int maxCount = Integer.parseInt(item.getMaxCount());
									int currentIndex = Integer.parseInt(item.getHaveCount());
									intent.putExtra("lastNumber", maxCount-currentIndex);
								}catch (Exception e) {
								}
							}
							intent.putExtra("timeType", timeType);
							// Morning uses the morning times and getIndexID, and afternoon uses
							// the noon times and getIndexNoonID, further down.
							if(morning_noon==1){
								intent.putExtra("startTime", item.getMorningStartTime());
								intent.putExtra("endTime", item.getMorningEndTime());
							}else{
								intent.putExtra("startTime", item.getNoonStartTime());
								intent.putExtra("endTime", item.getNoonEndTime());
							}
							intent.putExtra("doctorType", item.getTypeID());
							intent.putExtra("money", item.getMoney());
							intent.putExtra("TreatmentID", mDoctorList.get(pos).getmHospitalID());
							intent.putExtra("count", item.getMaxCount());
							intent.putExtra("clickTime", clickTime);//跳转页面时带入点击时间，确定用户点击时刻
							intent.putExtra("DoctorID", mDoctorList.get(pos).getmDoctorID());
							intent.putExtra("doctorTypeName", item.getTypeName());
							if(morning_noon==2)
								intent.putExtra("doctorPaibanID", item.getIndexNoonID());//排班ID
							else
								intent.putExtra("doctorPaibanID", item.getIndexID());//排班ID
							intent.putExtra("needTreatmentCard", needCard);
							context.startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Child views of one schedule cell, cached on the cell view by TableAdapter.getView.
	 */
	private static final class ViewHolder{
		public TextView scheculeDate;
		public RelativeLayout morning;
		public RelativeLayout noon;
		public TextView morning_tv;
		public TextView noon_tv;
		public ImageView morning_im;
		public ImageView noon_im;
		public TextView doc_name;
	}
}
