/*
 * Shows one doctor's details as up to three swipeable pages in a Workspace (registration, intro,
 * comments), with a row of tab labels that highlights the current page. onCreate reads the intent
 * extras, builds the pages and then sends a WSTask query, whose listener fills in the name, the
 * avatar, the intro and, when present, the registration page from the returned XML. The
 * registration page and its tab are left out when IPBXS is null, empty or "0", or when IGHLX is
 * "1". In that case tab ids run one ahead of Workspace screen indices, so both the scroll listener
 * and the tab click listener shift by one.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.DoctorDetailsCommentView;
import com.calneno.cn.view.DoctorDetailsIntroView;
import com.calneno.cn.view.DoctorDetailsRigisterView;
import com.calneno.cn.view.RemoteImageView;
import com.calneno.cn.view.Workspace;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

import org.dom4j.Element;

/**
 * 官网医生详情界面
 * 
 */
public class DoctorDetailsActivity extends Activity {
	/**
	 * Tab ids passed to initTab; they equal Workspace screen indices only when the registration
	 * page is present.
	 */
	private static final int REGISTER_ID = 0;
	private static final int INTRO_ID = 1;
	private static final int COMMENT_ID = 2;
	/**
	 * Passed to setCurrentScreenNow on a tab tap; onScroll skips initTab for this mode because the
	 * click has already set the highlight.
	 */
	private static final int SCROLL_MODE_SELECTED = 1;
	private TextView mDoctorName;
	private RemoteImageView mAvatar;
	private Workspace mWorkspace;
	private TextView introText;
	private TextView registerText;
	private TextView commentText;
	private TextView mRegister;
	private String IPBXS;// 判断是否是专家医生
	private String IGHLX;// 是否显示挂号预约
	private String GRID;
	private String CYSBM;// 出诊识别码
	private String departID; // 科室id
	private String departName; // 科室名称
	private String doctorLevel; // 医生职称
	private String hospitalID;// 医院id
	private String hospitalName;// 医院名称
	private String skill;// 擅长
	private String intro;// 简介
	Activity mContext;
	private DoctorDetailsCommentView commentView;
	private DoctorDetailsIntroView introView;
	private DoctorDetailsRigisterView rigisterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		mContext = this;
		setContentView(R.layout.doctor_details_view);
		// Order matters: setupView reads IPBXS and IGHLX set by initData, and the listener of
		// loadDoctorData uses introView and rigisterView created by setupView.
		initData();
		setupView();
		loadDoctorData();
	}

	private void initData() {
		Intent intent = getIntent();
		GRID = intent.getStringExtra("GRID");
		hospitalID = intent.getStringExtra("hospitalID");
		hospitalName = intent.getStringExtra("hospitalName");
		departID = intent.getStringExtra("departID");
		departName = intent.getStringExtra("departName");
		TextView lable_keshi = (TextView) findViewById(R.id.lable_keshi); 
		// The label shows the extra's value; onSuccess later replaces departName only for the
		// registration page and does not re-set this label.
		lable_keshi.setText(departName == null ? "" : departName);
		CYSBM = intent.getStringExtra("CYSBM");
		IGHLX = intent.getStringExtra("IGHLX");
		IPBXS = intent.getStringExtra("IPBXS");
		skill = intent.getStringExtra("skill");
		doctorLevel = intent.getStringExtra("doctorLevel");
		// The literal text "null" counts as missing too, so the level becomes "".
		if(TextUtils.isEmpty(doctorLevel)||doctorLevel.equals("null")){//如果返回数据没有职称，或者为null则置为空
			doctorLevel = "";
		}
	}

	private void setupView() {
		mAvatar = (RemoteImageView) findViewById(R.id.iv_avatar);
		mDoctorName = (TextView) findViewById(R.id.tv_name);
		// mRegister and registerText are the same register_tv view.
		mRegister = (TextView) findViewById(R.id.register_tv);
		introText = (TextView) findViewById(R.id.intro_tv);
		registerText = (TextView) findViewById(R.id.register_tv);
		commentText = (TextView) findViewById(R.id.comment_tv);
		introText.setOnClickListener(mTabClickListener);
		registerText.setOnClickListener(mTabClickListener);
		commentText.setOnClickListener(mTabClickListener);
		mWorkspace = (Workspace) findViewById(R.id.detail_workspace);
		// Without the registration page the Workspace holds only intro (screen 0) and comments
		// (screen 1), and rigisterView stays null.
		if (IPBXS == null || "1".equals(IGHLX) || "0".equals(IPBXS) || "".equals(IPBXS)) {
			mRegister.setVisibility(View.GONE);
		} else {
			rigisterView = new DoctorDetailsRigisterView(
					mContext);
			mWorkspace.addView(rigisterView.CreateView());
		}
		introView = new DoctorDetailsIntroView(mContext);
		mWorkspace.addView(introView.CreateView());
		commentView = new DoctorDetailsCommentView(
				mContext);
		mWorkspace.addView(commentView.CreateView());
		mWorkspace.setOnScrollListener(new Workspace.OnScrollListener() {
			@Override
			public void onScroll(float screenFraction, int scrollMode) {
				// Rounds the scroll position to the nearest screen, e.g. 0.6 becomes 1.
				int index = Math.round(screenFraction);
				if (scrollMode != SCROLL_MODE_SELECTED) {
					if (IPBXS == null || "1".equals(IGHLX) || "0".equals(IPBXS) || "".equals(IPBXS)){
						// Screen to tab: without registration, screen 0 is intro, so index 0
						// becomes 1, which is INTRO_ID.
						index++;
					}
					initTab(index);
				}
			}
		}, true);
		if (IPBXS == null || "1".equals(IGHLX) || "0".equals(IPBXS) || "".equals(IPBXS)) {
			initTab(INTRO_ID);
		} else {
			initTab(REGISTER_ID);
		}
	}

	View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Stays REGISTER_ID for any view id not matched below.
			int tempId = REGISTER_ID;
			switch (v.getId()) {
			case R.id.register_tv:
				tempId = REGISTER_ID;
				break;
			case R.id.intro_tv:
				tempId = INTRO_ID;
				break;
			case R.id.comment_tv:
				tempId = COMMENT_ID;
				break;
			}
			initTab(tempId);
			if(IPBXS==null || "1".equals(IGHLX) || "0".equals(IPBXS) || "".equals(IPBXS)){//如果不显示挂号Layout
				// Tab to screen: e.g. tapping comments gives tempId 2 and shows screen 1.
				mWorkspace.setCurrentScreenNow(tempId-1, SCROLL_MODE_SELECTED);
			}else{
				mWorkspace.setCurrentScreenNow(tempId, SCROLL_MODE_SELECTED);
			}
			
		}
	};

	/**
	 * Gives the chosen tab the btn_bg colour and clears the other two backgrounds; any other value
	 * changes nothing.
	 */
	private void initTab(int currentTab) {
		Resources rs = getResources();
		switch (currentTab) {
		case REGISTER_ID:
			introText.setBackgroundDrawable(null);
			registerText.setBackgroundColor(rs.getColor(R.color.btn_bg));
			commentText.setBackgroundDrawable(null);
			break;
		case INTRO_ID:
			introText.setBackgroundColor(rs.getColor(R.color.btn_bg));
			registerText.setBackgroundDrawable(null);
			commentText.setBackgroundDrawable(null);
			break;
		case COMMENT_ID:
			introText.setBackgroundDrawable(null);
			registerText.setBackgroundDrawable(null);
			commentText.setBackgroundColor(rs.getColor(R.color.btn_bg));
			break;
		}
	}
	//返回按钮点击事件
	public void goBack(View view){
		finish();
	}
	/**
	 * 加载医生数据
	 */
	private void loadDoctorData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Values are the raw extras and may be null if the caller did not supply them.
		map.put("PAR.3", GRID);
		map.put("PAR.4", CYSBM);
		map.put("PAR.5", hospitalID);
		WSTask task = new WSTask(mContext, listener,
				"KK20077|queryDetails", map, 3);
		task.execute();
	}

	WSTask.TaskListener listener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			try {
				if (result != null) {
					// Expects content with Rows/Row; if a level is missing, the
					// NullPointerException is caught below and the screen keeps its defaults.
					XMLElement o = (XMLElement) result;
					Element content = o.getContent();
					Element doctorElement = content.element("Rows");
					Element doctor = doctorElement.element("Row");
					// C10 "0" selects the female placeholder, any other value (null included)
					// selects the male one; the URL load is only requested when C11 is non-empty.
					String CTPLJ = doctor.attributeValue("C11");// 当图片不为空时，请求网络得到图片
					String CXB = doctor.attributeValue("C10");// 当图片为空时，判断用户性别
					if ("0".equals(CXB)) {
						mAvatar.setDefaultImage(R.drawable.ic_sex_female);
						mAvatar.setImageResource(R.drawable.ic_sex_female);
					} else {
						mAvatar.setDefaultImage(R.drawable.ic_sex_male);
						mAvatar.setImageResource(R.drawable.ic_sex_male);
					}
					if (!StringUtils.isNull(CTPLJ)) {
						mAvatar.setImageUrl("http://203.0.113.10:8820//HOSPITAL/" + CTPLJ);
					}
					String doctorName =  doctor.attributeValue("C2");
					if (StringUtils.isNull(doctorLevel)) {
						mDoctorName.setText(doctorName == null ? "" : doctorName);
					} else {
						// The title is shown as "name-level", and stays empty when the row has no
						// C2.
						mDoctorName.setText(doctorName == null ? "" : (doctorName+"-"+doctorLevel));
					}
				
					skill = doctor.attributeValue("C12") == null ? ""
							: doctor.attributeValue("C12");
					intro = doctor.attributeValue("C5") == null ? ""
							: doctor.attributeValue("C5");
					introView.refreshUI(skill, intro);
					// The WORK section is optional and is applied only when the registration page
					// exists.
					if (content.element("WORK") != null) {
						Element work = content.element("WORK");
						Element workElement = work.element("Row");
						if (workElement != null && rigisterView != null) {
							// The department name from the work row replaces the one from the
							// extras.
							departName = workElement.attributeValue("C5");
							rigisterView.hospitalID=hospitalID;
							rigisterView.hospitalName=hospitalName;
							rigisterView.departName=departName;
							rigisterView.departID=departID;
							rigisterView.CYSBM=CYSBM;
							// A card is required only when C9 is exactly "1".
							rigisterView.needCard="1".equals(doctor.attributeValue("C9"));
							// Arguments are the schedule text built from C8 and C7, the doctor
							// name and C6.
							rigisterView.refreshUI(
									StringUtils.getDateWorkInfo(mContext,workElement.attributeValue("C8"),workElement.attributeValue("C7")),
									doctorName,
									workElement.attributeValue("C6"));
						}
					}
				}
			} catch (Exception e) {
				// Any failure is routed to onError, which does nothing, so the partly filled
				// screen stays as it is.
				onError(null, null, null);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {

		}
	};

	@Override
	protected void onDestroy() {
		// Balances the ActivityStackManager.add in onCreate.
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
	
	public void onBackPressed() {
		finish();
	};

	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "DoctorDetailsActivity is destroy");
	}

}
