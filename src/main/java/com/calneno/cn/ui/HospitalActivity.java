/*
 * Shows one hospital's page: a web view loads the hospital's index page for the JGBM code from the
 * intent, and a menu query builds a row of tabs under it. The data path is loadMenuData, then
 * loadMenuListener, then initData, which groups rows into menus through getMenu and
 * addMenuIfNotExist, then initMenu, which calls createSubMenu once per menu. A tab click either
 * loads its own action in the web view or opens a popup of sub-items. A sub-item starts a booking
 * screen or loads its URL. The booking flags read in initData are only passed on from those
 * sub-item clicks, so they must be filled before the menu is shown.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.HospitalMenuInfo;
import com.calneno.cn.model.HospitalSubMenuInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.BaseWebView;

import java.util.ArrayList;
import java.util.HashMap;

public class HospitalActivity extends Activity {

	/**
	 * A new popup is made on each onBtnMore call, and the sub-item handlers dismiss whichever one
	 * was made last.
	 */
	private PopupWindow						mMoreMenu;
	private LinearLayout					mBack;
	Context									mContext;
	private LayoutInflater					mInflater;
	private RelativeLayout					mLoadingBar;
	private LinearLayout					mHospitalmenu;
	private LinearLayout					mHospitalWebView;
	
	private BaseWebView						mWebView;
	
	/**
	 * Maps a top-level code (a CBM of length 2) to its menu, so that child rows can find their
	 * parent by CSJBM; hospitalMenuList keeps the same menus in creation order, which becomes the
	 * tab order.
	 */
	private HashMap<String, HospitalMenuInfo>	menuTemps	= new HashMap<String, HospitalMenuInfo>();
	/**
	 * Rows returned by the menu query, one map per row; stays null until the query succeeds.
	 */
	private ArrayList<HashMap<String, String>> datas = null;
	private ArrayList<HospitalMenuInfo>	hospitalMenuList	= new ArrayList<HospitalMenuInfo>();

	/**
	 * Institution code from the intent extra "JGBM"; it can be null when the extra is absent, so
	 * each use checks for null.
	 */
	private String							JGBM				= "";
	
	//互联网挂号类型
	private String							IGHLX				= ""; 
	
	//是否支持联动挂号 0：否 1：是
	private String BKSZY ="";
	
	//是否支持预约就诊卡 0：否 1：是
	private String BYLK = "";
	
	//机构（医院）名称
	private String							JGMC				= "";
	
	View.OnClickListener					onclick				= new View.OnClickListener() {

																@Override
																public void onClick(View v) {
																	finish();
																}
															};
	private TextView						mTvHeader;
	/**
	 * Callback for the menu query. A null result or an error only shows a toast, which leaves the
	 * tab bar empty.
	 */
	WSTask.TaskListener						loadMenuListener	= new WSTask.TaskListener() {

																	@Override
																	public void onSuccess(
																			String action,
																			Object result) {
																		if (result != null) {
																			XMLObjectList o = (XMLObjectList) result;
																			datas = o.getContent();
																			initData();
																		} else {
																			Toast.makeText(
																					HospitalActivity.this,
																					getString(R.string.e_load_menu),
																					Toast.LENGTH_LONG)
																					.show();
																		}
																	}

																	@Override
																	public void onError(
																			String action,
																			String errcode,
																			Exception ex) {
																		Toast.makeText(
																				HospitalActivity.this,
																				getString(R.string.e_load_menu),
																				Toast.LENGTH_LONG)
																				.show();
																	}
																};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital);
		mContext = this;
		setupView();
		setController();
		ActivityStackManager.add(this);
	}

	private void setController() {
		mBack.setOnClickListener(onclick);
	}

	private void setupView() {
		mBack = (LinearLayout) findViewById(R.id.back);
		mInflater = LayoutInflater.from(mContext);
		mLoadingBar = (RelativeLayout) findViewById(R.id.rl_loading);
		mHospitalmenu = (LinearLayout) findViewById(R.id.hospitalmenu);
		mHospitalWebView = (LinearLayout) findViewById(R.id.hospitalweb);

		// 加载WebView container
		mWebView = new BaseWebView(this, hander);
		mHospitalWebView.addView(mWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLoadsImagesAutomatically(true);
		// These extras are read before the page load and the menu query below, because both use
		// JGBM.
		JGBM = getIntent().getStringExtra("JGBM");
		JGMC = getIntent().getStringExtra("JGMC");
		Record.trackAccessEvent(mContext, "3004", "01", Settings.getGrid(mContext), "医院动态" + JGBM, "1");
		mWebView.loadUrl("http://203.0.113.10:8820//KKCLOUD/HOSPITAL/index.jsp?JGBM=" + (JGBM == null ? "" : JGBM));
		mTvHeader = (TextView) findViewById(R.id.title);
		mTvHeader.setText(JGMC == null ? "" : JGMC);
		loadMenuData();
		initContent();
	}

	private void loadMenuData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A missing JGBM is replaced by a fixed code here, while the page URL above gets an empty
		// string instead.
		params.put("PAR.1", JGBM == null ? "510100010" : JGBM);
		WSTask task = new WSTask(this, loadMenuListener, "KK20006|Query", params, 1);
		task.execute();
	}

	/**
	 * The booking type and card flags are read from the first row only and are later passed on
	 * unchanged. With no rows, they keep their empty-string defaults.
	 */
	private void initData() {
		//取挂号信息，取一次即可
		if (datas.size() > 0)
		{
			HashMap<String, String> hashMap = datas.get(0);
			IGHLX = hashMap.get("IGHLX");
			BYLK = hashMap.get("BYLK");
			BKSZY = hashMap.get("BKSZY");
		}
		
		// Example: a row with CBM "01" fills menu "01", and a later row with CBM "0101" and CSJBM
		// "01" is added as a sub-item of it. If a child row comes before its parent, getMenu
		// creates an empty parent that the parent row fills in later.
		for (HashMap<String, String> map : datas) {
			String cbm = map.get("CBM");
			String sjbm = map.get("CSJBM");
			String cmc = map.get("CMC");
			String action = map.get("CDYDZ");
			String category = map.get("ILX");

			HospitalMenuInfo menuInfo = getMenu(cbm, sjbm);

			if (cbm.length() == 2) {
				menuInfo.setMenuName(cmc);
				menuInfo.setAction(action);
				if(!Tools.isEmpty(category)){
					// ILX must be a decimal integer string, because Integer.valueOf throws
					// NumberFormatException otherwise.
					menuInfo.setCategory(Integer.valueOf(category));
				}
				
			} else {
				ArrayList<HospitalSubMenuInfo> subMenuList = menuInfo.getSubMenu();
				HospitalSubMenuInfo subMenu = new HospitalSubMenuInfo();
				subMenu.setMenuName(cmc);
				subMenu.setAction(action);
				if(!Tools.isEmpty(category)){
					subMenu.setCategory(Integer.valueOf(category));
				}
				subMenuList.add(subMenu);
			}
		}
		initMenu();
	}

	/**
	 * The key is the row's own code for top-level rows and its parent code otherwise. In both
	 * cases the menu is created on first use, so the result is never null.
	 */
	private HospitalMenuInfo getMenu(String cbm, String sjbm) {
		HospitalMenuInfo menuInfo = null;
		if (cbm.length() == 2) {
			menuInfo = menuTemps.get(cbm);
			menuInfo = addMenuIfNotExist(cbm, menuInfo);
		} else {
			menuInfo = menuTemps.get(sjbm);
			menuInfo = addMenuIfNotExist(sjbm, menuInfo);
		}
		return menuInfo;
	}

	/**
	 * A new menu goes into both collections at once, which keeps menuTemps and hospitalMenuList
	 * holding the same objects.
	 */
	private HospitalMenuInfo addMenuIfNotExist(String cbm, HospitalMenuInfo menuInfo) {
		if (menuInfo == null) {
			menuInfo = new HospitalMenuInfo();
			hospitalMenuList.add(menuInfo);
			menuTemps.put(cbm, menuInfo);
		}
		return menuInfo;
	}

	private void initContent() {
	}

	private void initMenu() {
		for (int i = 0; i < hospitalMenuList.size(); i++) {
			createSubMenu(i);
		}
	}

	/**
	 * i is final because the tab's click listener reads hospitalMenuList.get(i) when it is
	 * clicked.
	 */
	private void createSubMenu(final int i) {
		final RelativeLayout tab = (RelativeLayout) mInflater.inflate(R.layout.hospital_menu_item,
				null);
		TextView tabTile = (TextView) tab.findViewById(R.id.hospital_tv);
		tabTile.setText(hospitalMenuList.get(i).getMenuName());
		// Each tab gets weight 1 and a 2-pixel left margin inside the tab bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.leftMargin = 2;
		tab.setLayoutParams(params);
		mHospitalmenu.addView(tab);

		// The popup content is built once here and reused each time this tab opens a popup.
		final LinearLayout menuView = new LinearLayout(this);
		menuView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		menuView.setOrientation(LinearLayout.VERTICAL);

		ImageView ivHead = new ImageView(this);
		ivHead.setBackgroundResource(R.drawable.select_layout_head);
		menuView.addView(ivHead);

		for (int j = 0; j < hospitalMenuList.get(i).getSubMenu().size(); j++) {
			final RelativeLayout view = (RelativeLayout) mInflater.inflate(
					R.layout.popup_menu, null);
			TextView itemName = (TextView) view.findViewById(R.id.menu_name);

			final HospitalSubMenuInfo subMenu = (HospitalSubMenuInfo) hospitalMenuList
					.get(i).getSubMenu().get(j);

			String menuText = subMenu.getMenuName();
			final String action = subMenu.getAction();
			itemName.setText(menuText);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Action "1" opens the department list with the hospital and booking flags,
					// "2" opens doctor selection, and any other value is treated as a URL for the
					// web view.
					if ("1".equals(action)) {
						Intent it = new Intent();
						it.setClass(HospitalActivity.this, HospitalBranchActivity.class);
						it.putExtra("hospitalID", JGBM);
						it.putExtra("hospitalName", JGMC); 
						it.putExtra("IGHLX", IGHLX); 
						it.putExtra("BKSZY", BKSZY); 
						// BYLK arrives as the text "1" or "0" and is passed on as a boolean.
						it.putExtra("needTreatmentCard", "1".equals(BYLK)); 
						startActivity(it);
					}else if("2".equals(action)){
						Intent it = new Intent();
						it.setClass(HospitalActivity.this, SelectDoctorActivity.class);
						it.putExtra("hospitalID", JGBM);
						it.putExtra("hospitalName", JGMC); 
						startActivity(it);
					} else {
						mWebView.loadUrl(action);
					}
					// A sub-item can only be clicked inside a shown popup, so mMoreMenu has been
					// set by onBtnMore before this runs.
					if (mMoreMenu.isShowing()) {
						mMoreMenu.dismiss();
					}
				}
			});
			menuView.addView(view);
		}

		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.select_layout_bottom);
		menuView.addView(iv);

		tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one tab is highlighted at a time: the clicked tab gets the selected color,
				// and the previously selected tab is reset to the normal color.
				v.setBackgroundColor(getResources().getColor(R.color.hospital_menu));
				if (selectedTab != null && v != selectedTab) {
					selectedTab.setBackgroundColor(getResources()
							.getColor(R.color.hospital_menu1));
				}
				selectedTab = v;
				HospitalMenuInfo menu = hospitalMenuList.get(i);
				// When isOnlyOnyOneGrade() reports true, the tab's own action is loaded directly,
				// without a popup.
				if (menu.isOnlyOnyOneGrade()) {
					mWebView.loadUrl(menu.getAction());
				} else {
					onBtnMore(menuView, tab, menu.getSubMenu().size());
				}
			}
		});

		// The first tab starts highlighted, but its action is not loaded; the web view keeps the
		// index page loaded in setupView.
		tab.setBackgroundColor(getResources().getColor(R.color.hospital_menu1));
		if (i == 0) {
			tab.setBackgroundColor(getResources().getColor(R.color.hospital_menu));
			selectedTab = tab;
		}
	}
	
	private View selectedTab = null;

	/**
	 * The height grows with the number of sub-items: for example, 3 items give 3 times
	 * popupwindow_height.
	 */
	public void onBtnMore(View view, View parent, int count) {
		mMoreMenu = new PopupWindow(view);
		Resources resources = getResources();
		int width = resources.getDimensionPixelOffset(R.dimen.popupwindow_width);
		int height = resources.getDimensionPixelOffset(R.dimen.popupwindow_height);
		int x_offset = resources.getDimensionPixelOffset(R.dimen.popupwindow_x_offset);
		mMoreMenu.setWidth(width);
		mMoreMenu.setHeight(height * count);
		// A background drawable must be set so that touches outside the popup can dismiss it.
		mMoreMenu.setBackgroundDrawable(new BitmapDrawable());
		mMoreMenu.setOutsideTouchable(true);
		// 设置点击menu以外其它地方以及返回键退出
		mMoreMenu.setFocusable(true);
		// The popup drops down below the tab, shifted 10 pixels left of the configured x offset
		// and 5 pixels down.
		mMoreMenu.showAsDropDown(parent, x_offset - 10, 5);

	}

	public void onMenuClicked(View v) {
	}

	/**
	 * This handler is given to BaseWebView. Message 1 hides the loading bar and message 2 shows
	 * it.
	 */
	Handler	hander	= new Handler() {

						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								mLoadingBar.setVisibility(View.GONE);
							} else if (msg.what == 2) {
								mLoadingBar.setVisibility(View.VISIBLE);
							}
						}
					};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	public void goBack(View v) {
		finish();
	}
	
	

	/**
	 * Drops the menu map and the row data before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		menuTemps.clear();
		menuTemps = null;
		if(datas!=null)
		{
			datas.clear();
			datas = null;
		}
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves back through the web view's history, and only when there is no history
		// does it reach the default handling and onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd","HospitalActivity is destroy");
	}
	
	
	  @Override
	public void onBackPressed() {
		  finish();
	}
	  
}
