/*
 * Runs the app's main screen as a three-tab host (home, treatment/payment, personal center), with
 * each tab's view built on demand by createTabContent. Login results, broadcasts, new intents,
 * activity results and onResume all refresh the header through MainAccountInfoBusy (loginBusy).
 * Treatment records live in the shared YiXinApp.treatmentList: a background task fills it from
 * TreatmentDB, falling back to TreatmentUtils.TreatmentLast when the database has none, and the
 * "refreshpayview" broadcast updates PayView. onCreate must run setupView before setControl and
 * setTab, because those use the views, loginBusy and settings it creates. A city lookup can also
 * fetch a hospital list through WSTask to fill a chooser dialog.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.busy.MainAccountInfoBusy;
import com.calneno.cn.busy.OnCompleteListener;
import com.calneno.cn.db.TreatmentDB;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.update.UpdateService;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.HospitalUtils;
import com.calneno.cn.util.LocationUtils;
import com.calneno.cn.util.NotificationsUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.TreatmentUtils;
import com.calneno.cn.view.ApplicationView;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.FirstPageView;
import com.calneno.cn.view.PayView;
import com.calneno.cn.view.PersonView;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.TabViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @todo 主页
 *
 */
public class MainActivity extends TabActivity implements
		TabHost.TabContentFactory, TabHost.OnTabChangeListener{
	private String TAG = MainActivity.class.getSimpleName();

	// TAB标识 （别修改Activity中的代码，这里同时也是各个TAB的ID）
	public static final String TAG_FIRST_PAGE = "TAG_FIRST_PAGE";// 首页

	public static final String TAG_TREATMENT = "TAG_TREATMENT";// 就诊

	public static final String TAG_PERSON_CENTER = "TAG_PERSON_CENTER";// 个人中心

	/**
	 * setTab never registers this tag, so createTabView throws IllegalArgumentException for it and
	 * createTabContent returns the plain inflated pager.
	 */
	public static final String TAG_APPLICATION = "TAG_APPLICATION";
	// 最外层TAB
	private TabHost mTabHost;

	// 个人中心头部
	private ImageView mMyAvatar, mMainAvatar; // 个人中心界面

	private String selectedAccountName, mobile;

	// 各个子模块的View
	private PayView payView;

	private ApplicationView appView;

	private PersonView personView;

	private View personLayout;// 整个TAB 个人中心

	private TextView mTvHeaderWelcome;// 欢迎信息(登陆账号信息)

	/**
	 * Being static, it is shared across instances, and each setupView overwrites it with the
	 * header button of the newest activity.
	 */
	public static Button mLoginBtn;// 更换账号
	
	private ImageView mBack;

	private TextView title;

	private Activity mContext;

	private ImageView mSetting;
	/**
	 * Set in setupView; changeWelcomeInfo reads it, so that method must not run before setupView.
	 */
	private SharedPreferences settings;
	private String mobileFromSettings;

	/**
	 * Starts empty so that showHospital always has an array for its adapter. loadHospitalList
	 * replaces it, index-aligned with hospitalList.
	 */
	private String[] hospitalNames = new String[0];
	/**
	 * Created by showHospital; both its cancel button and its list click dismiss it through
	 * getDialog().
	 */
	private CustomViewDialog dialog;
	private List<HashMap<String, String>> hospitalList;// 医院列表

	// 是否已经要执行刷新缴费列表界面了
	private boolean mTreatmentRefreshFails = false;

	/**
	 * 处理进入的所在点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	// 登陆对象
	private MainAccountInfoBusy loginBusy;
	/**
	 * The same listener is given to loginBusy and to every CommonsLogin dialog opened from this
	 * activity.
	 */
	public CommonsLoginListener loginListener = new CommonsLoginListener();
	
	/**
	 * Started only by onResume, and only when the shared list is empty and the user is logged in.
	 */
	class LoadTreatmentTask extends AsyncTask<Void, Void, String>{
		private List<TreatmentObject> loaded;

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// Reads the database on the worker thread; only onPostExecute touches the shared list
			// and the views.
			List<TreatmentObject> list = TreatmentDB.queryRecord(MainActivity.this);
			if(list != null && list.size() > 0){
				// Rows are appended to the shared app-wide list on the main thread, only while it is
				// still empty. The result is "1" only when at least one row was read.
				loaded = list;
				result = "1";
			}
				
			
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// A null result, meaning no rows, falls back to TreatmentUtils.TreatmentLast instead.
			if("1".equals(result)){
				// Checked again on the main thread, so that rows are not appended a second time if
				// the list was filled while the query ran.
				if(YiXinApp.treatmentList.size() == 0){
					YiXinApp.treatmentList.addAll(loaded);
				}
				if(payView != null){
					payView.refreshUI();
				}
			}else{
				TreatmentUtils.TreatmentLast(mContext,true);
			}
		}
	}
	/**
	 * 切换账号监听
	 * 
	 */
	public class CommonsLoginListener implements OnCompleteListener {

		@Override
		public void onComplete(int result) {
			// Refetches treatment data whatever value is passed.
			TreatmentUtils.TreatmentLast(mContext, true);
		}

		@Override
		public void onComplete(int statusCode, String result) {
			// Status 0 changes nothing here, -1 is treated as a cancel, and any other code
			// triggers a refetch and the retry view. Every case then falls through to the
			// family/header refresh below.
			switch (statusCode) {
			case 0:
				// ok
				break;
			case -1:
				// cancel
				if ("TAG_TREATMENT".equals(mTabHost.getCurrentTabTag())) {
					onTabChanged(TAG_FIRST_PAGE);
					
				}
				if (payView != null) {
					payView.retryView(null);
				}
				break;
			default:
				TreatmentUtils.TreatmentLast(mContext, true);
				if (payView != null) {
					payView.retryView("gdhg");
				}
				break;
			}
			// Runs after every status code: closes the family list and redraws the header for
			// whichever account is now current.
			if (personView != null) {
				personView.closeFamily();
			}
			changeWelcomeInfo();
		}

	}

	WSTask.TaskListener deleteAccountTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			//删除历史记录成功
			
			String username = settings.getString("accounts_name",
					"");
			// Removes the account from the "|"-separated "accounts_name" list. For example,
			// "a|b|c" without "b" becomes "a|c" at the first replace, and the second replace then
			// finds nothing.
			username = username.replace("|" + selectedAccountName, "");
			username = username.replace(selectedAccountName, "");
			
			SharedPreferences.Editor sed = settings.edit();
			sed.putString("accounts_name", username);
			// Also blanks the value stored under the account's own name; commit() writes
			// synchronously before the header is redrawn.
			sed.putString(selectedAccountName, "");
			sed.commit();
			changeWelcomeInfo();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The header is redrawn on failure too, so it matches whatever the preferences now
			// hold.
			changeWelcomeInfo();
			
		}
		
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.mainactivity);
		mContext = this;
		// setupView creates the views, settings and loginBusy that setControl, setTab and
		// changeWelcomeInfo rely on. That is why it runs first.
		setupView();
		setControl();
		setTab();
		//注册广播
		treatmentReceiver = new TreatmentReceiver();
		registerBoradcaseReceiver();
		changeWelcomeInfo();
		
		// 加载所有医院的信息
		HospitalUtils.HospitalLast(mContext);
		// Starts UpdateService on every creation of this activity.
		Intent intent = new Intent(MainActivity.this, UpdateService.class);
		startService(intent);
	}

	TreatmentReceiver treatmentReceiver ;
	private void registerBoradcaseReceiver() {
		IntentFilter filter = new IntentFilter();
		// Senders attach a "result" extra; onReceive tells success from failure by comparing it
		// with "success".
		filter.addAction("refreshpayview");
		filter.addAction(CommonsLogin.LOGIN_SUCCESS);
		registerReceiver(treatmentReceiver, filter);
	}
	
	public class TreatmentReceiver extends BroadcastReceiver {
		/*
		 * 接收到广播后，刷新缴费界面
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String result = intent.getStringExtra("result");
			// A login made in a dialog opened without a listener (session expired) refreshes the header.
			if(action.equals(CommonsLogin.LOGIN_SUCCESS)){
				changeWelcomeInfo();
			}else if(action.equals("refreshpayview") && payView!=null){
				Log.d("bbb", "收到收到收到");
				// Only the exact string "success" refreshes the list; any other value, or a
				// missing extra, shows the retry view.
				if("success".equals(result)){
					payView.refreshUI();
					mTreatmentRefreshFails = true;
				}else{
					payView.retryView("ass");
					mTreatmentRefreshFails = false;
				}
			}else if(action.equals("refreshpayview") && payView!=null){
				if("fails".equals(result)){
					payView.retryView("ass");
					mTreatmentRefreshFails = false; 
				}
			}
			

		}

	}
	private void setControl() {
		mBack.setOnClickListener(mOnClickListener);
		mSetting.setOnClickListener(mOnClickListener);
	}

	/**
	 * 初始化所在的控件
	 */
	private void setupView() {
		title = (TextView) findViewById(R.id.txt_center);
		title.setText(R.string.myapps);
		mBack = (ImageView) findViewById(R.id.btn_left);
		mBack.setVisibility(View.GONE);
		mSetting = (ImageView) findViewById(R.id.btn_right);

		// 主窗体头部，欢迎信息栏
		mTvHeaderWelcome = (TextView) findViewById(R.id.header_tv_welcome);
		// The header avatar is hidden here; initPersonCenterView looks it up again as mMainAvatar.
		mLoginBtn = (Button) findViewById(R.id.header_tv_login);
		ImageView mAvatar = (ImageView) findViewById(R.id.main_avatar);
		mAvatar.setVisibility(View.GONE);
		
		loginBusy = new MainAccountInfoBusy(mContext, loginListener);
		loginBusy.setWelcome(mTvHeaderWelcome);
		loginBusy.setLoginBtn(mLoginBtn);

		settings = getSharedPreferences("settings",
				MODE_PRIVATE);
		mobileFromSettings = settings.getString("mobile", "");
		// A "login" extra opens the login dialog at start-up; onNewIntent handles the same extra
		// when the activity is reused.
		boolean isLogin = getIntent().getBooleanExtra("login", false);
		if(isLogin){
			CommonsLogin commonsLogin = new CommonsLogin(mContext);
			commonsLogin.setOnCompleteListener(loginListener);
			commonsLogin.showLoginDialog();//在登录之后跳转回来，显示登录框
		}
	}

	/**
	 * 设置对标签面板的监听 与具体的TAB视图以及对应的画面做关联
	 */
	private void setTab() {

		// Each tab uses this activity as its content factory, and the order of addTab gives the
		// indices 0, 1 and 2.
		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost
				.newTabSpec(TAG_FIRST_PAGE)
				.setIndicator(createTabView(TAG_FIRST_PAGE))
				.setContent(this)
				);
		
		mTabHost.addTab(mTabHost
				.newTabSpec(TAG_TREATMENT)
				.setIndicator(createTabView(TAG_TREATMENT))
				.setContent(this)
				);
				
		mTabHost.addTab(mTabHost
				.newTabSpec(TAG_PERSON_CENTER)
				.setIndicator(createTabView(TAG_PERSON_CENTER))
				.setContent(this)
				);
		

		// The listener is set only after all tabs are added, so adding them does not run the tab
		// logic. The explicit call that follows runs the home-tab logic once.
		mTabHost.setOnTabChangedListener(this);

		// 默认显示主页.
		onTabChanged(TAG_FIRST_PAGE);
	}

	/**
	 * @todo 选择子菜单时触发
	 */
	@Override
	public void onTabChanged(String tabId) {
		// A direct call with a tag that is not current switches first; that switch fires this
		// listener again through TabHost. If the second check shows the switch took effect, that
		// nested call has already done the work, so this call returns to avoid doing it twice.
		if (!tabId.equals(mTabHost.getCurrentTabTag())) {
			setTabByTag(tabId);
			if (tabId.equals(mTabHost.getCurrentTabTag())) {
				return;
			}
		}
		// Every tab change discards queued pending work.
		if(YiXinApp.pendingTaskQueue.size() > 0){
			YiXinApp.pendingTaskQueue.clear();
		}

		LinearLayout header = (LinearLayout) findViewById(R.id.main_header);
		// The header is shown by default and hidden only for the personal center tab.
		header.setVisibility(View.VISIBLE);
		if (TAG_FIRST_PAGE.equals(tabId)) {// 首页
			Record.trackAccessEvent(mContext, "1000", "00", "首页", "",
					"2");
		} else if (TAG_TREATMENT.equals(tabId)) {// 就诊
			Record.trackAccessEvent(mContext, "2000", "00", "就诊", "",
					"2");
			// 如果已登陆
			if (Settings.isLogined(mContext)) {
				
				//如果加载这个界面的时候还没有录入身份证号，这弹出提示框
				if (StringUtils.isNull(Settings.getSFZH(mContext))) {
					showTimeDialog(mContext, 0);
				} else {
					if (payView != null ){//  如果缴费界面历史记录小于2条，去更新
						int count = payView.getTreatmentLayCount();
						// A payment view showing fewer than two records is refreshed; for example,
						// a count of 1 refreshes and a count of 2 does not.
						if(count < 2){
							boolean isLogin = Settings.isLogined(mContext);
							if(!isLogin){
								payView.retryView(null);
							}else {
								payView.refreshUI();
							}
						}
					}
					
				}

			} else {// 如果未登陆
				// Not logged in: opens the home-login dialog. A cancel comes back as status -1 and
				// returns to the home tab.
				CommonsLogin login = new CommonsLogin(mContext);
				login.setOnCompleteListener(loginListener);
				login.homeLogin(true);
				login.showLoginDialog();
			}
		} else if (TAG_PERSON_CENTER.equals(tabId)) {// 个人中心
			Record.trackAccessEvent(mContext, "4000", "00", "个人", "",
					"2");
			header.setVisibility(View.GONE);
		}
		
		// This is safe to call from inside the listener. The tab is already current here, and
		// TabHost then returns without firing onTabChanged again, so there is no recursion.
		setTabByTag(tabId);
		// The body of checkIslogin is empty, so this call has no effect.
		checkIslogin(tabId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing or empty "to" extra selects the home tab. Each remaining extra is checked on
		// its own, so one intent can trigger several of the actions below, in this order.
		String tabTag = intent.getStringExtra("to");
		if (TextUtils.isEmpty(tabTag)) {
			tabTag = TAG_FIRST_PAGE;
		}
		onTabChanged(tabTag);
		changeWelcomeInfo();
		// 缴费成功返回
		boolean paySucess = intent.getBooleanExtra("paySucess", false);
		if (paySucess) {
			// After a payment succeeds, treatment data is refetched, with false passed as the
			// second argument.
			TreatmentUtils.TreatmentLast(mContext, false);
		}
		// 缴费开启服务返回
		boolean refresh = intent.getBooleanExtra("refresh", false);
		if (refresh) {
			if (payView != null) {
				payView.refreshUI();
			}
		}
		
		boolean changeMenu = intent.getBooleanExtra("changeMenu", false);
		if (changeMenu) {
			if (payView != null) {
				payView.changeMenu();
			}
		}
		boolean login = intent.getBooleanExtra("login", false);
		if (login) {
			CommonsLogin commonsLogin = new CommonsLogin(mContext);
			commonsLogin.setOnCompleteListener(loginListener);
			commonsLogin.showLoginDialog();
		}
	}

	/**
	 * 
	 * @todo 触发选择子菜单时，切换右边内容，是Activity组件方式
	 * @param tabTag
	 */
	public void setTabByTag(String tabTag) {
		// When the tag differs from the current tab, TabHost fires onTabChanged through the
		// listener set in setTab.
		mTabHost.setCurrentTabByTag(tabTag);
	}

	public void showSelectFamily(View view) {
		// Logged out, it opens the login dialog instead of the family picker.
		if (!Settings.isLogined(mContext)) {// 没有验证身份的时候显示登陆
			loginBusy.showLoginDialog();
		} else {
			loginBusy.showSelectFamily();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 加载一次历史记录，显示出来
		if(YiXinApp.treatmentList == null || YiXinApp.treatmentList.size()==0){
			Log.d("bbb", "list is null");
			boolean isLogin = Settings.isLogined(this);
			if(isLogin){
			new LoadTreatmentTask().execute();
			}
		}else{
			Log.d("bbb", "list:"+YiXinApp.treatmentList.size());
			boolean isLogin = Settings.isLogined(this);
			if(isLogin && payView != null){
				int count = payView.getTreatmentLayCount();
				// With records cached, a payment view showing at most one of them is redrawn from
				// the list.
				if(count <= 1){
					payView.refreshUI();
				}
			}
		}
		// The refresh-user flag is handled once and then cleared, so later resumes skip this block
		// until it is set again.
		boolean refresh = Settings.isRefreshUser(mContext);
		if(refresh){
			changeWelcomeInfo();
			TreatmentUtils.TreatmentLast(mContext,false);
			Settings.setRefreshUser(mContext, false);
		}
	}

	private void checkIslogin(String tabTag) {
	}

	/**
	 * @todo Tab的内容 没有有效用到先 继承TabHost.TabContentFactory 之后才能使用 父类需要createTabContent
	 *       -----是View组件方式
	 * @param tag
	 * @return
	 */
	public View createTabContent(String tag) {
		// This inflated pager is returned only for tags other than the three handled below, which
		// replace it.
		View contentView = (TabViewPager) LayoutInflater.from(this).inflate(
				R.layout.tab_view_pager, null);
		
		
		if (TAG_FIRST_PAGE.equals(tag)) {// 首页
			FirstPageView fpView = new FirstPageView(this);
			contentView = fpView.createView();
		} else if (TAG_TREATMENT.equals(tag)) {// 就诊
			// payView exists only after the treatment tab's content is built, which is why other
			// code checks it for null.
			payView = new PayView(mContext);
			contentView = payView.CreateView();
		} else if (TAG_PERSON_CENTER.equals(tag)) {// 个人中心
			// Must run before changeWelcomeInfo, so that loginBusy already holds the person-center
			// views it updates.
			initPersonCenterView();
			changeWelcomeInfo();// 加载用户信息
			contentView = (View)personLayout;
		}
		return contentView;
	}

	/**
	 * 个人中心界面
	 * 
	 */
	private void initPersonCenterView() {
		personView = new PersonView(this, getLayoutInflater());
		personLayout = (View) personView.createView();
		mMyAvatar = (ImageView) personLayout.findViewById(R.id.person_avatar);
		mMainAvatar = (ImageView) findViewById(R.id.main_avatar);
		loginBusy.setLoginName(personView.getLoginNameView());
		loginBusy.setLoginAccount(personView.getLoginAccountView());
		loginBusy.setPersonAvatar(personView.getPersonAvatar());
		Button mPersonLoginBtn = personView.getLoginButton();
		loginBusy.setPersonLoginBtn(mPersonLoginBtn);
	}

	/**
	 * 首页/就诊/个人中心 返回对应的标签视图
	 * 
	 * @param tag
	 * @return
	 */
	private View createTabView(String tag) {
		View v = LayoutInflater.from(this).inflate(R.layout.main_tab_item,
				null);
		TextView mTextView = (TextView) v.findViewById(R.id.text);
		ImageView mImageView = (ImageView) v.findViewById(R.id.icon);
		if (TAG_FIRST_PAGE.equals(tag)) {
			mTextView.setText(R.string.firstpage);
			mImageView.setImageResource(R.drawable.btn_home_selector);
		} else if (TAG_TREATMENT.equals(tag)) {
			mTextView.setText(R.string.dingjia_tab_goods_info);
			mImageView.setImageResource(R.drawable.btn_jiuzhen_selector);
		} else if (TAG_PERSON_CENTER.equals(tag)) {
			mTextView.setText(R.string.dingjia_tab_exchange_info);
			mImageView.setImageResource(R.drawable.btn_user_selector);
		} else {
			throw new IllegalArgumentException("Unknown tag:" + tag);
		}
		v.setTag(tag);
		return v;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 equals Activity.RESULT_OK; cancelled results leave the header and family list as they
		// were.
		if (resultCode == -1) {
			changeWelcomeInfo();// 启动节面完成之后且结果为确定时刷新登陆信息
			if(personView != null){
				personView.loadFamily();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void changeWelcomeInfo() {
		mobileFromSettings = settings.getString("mobile", "");
		// findViewById searches the activity's whole window, so it finds the avatar only once the
		// person-center content has been attached; before that it gets null.
		mMyAvatar = (ImageView) findViewById(R.id.person_avatar);
		loginBusy.changeLoginInfo();
	}

	/**
	 * 以指定字符开头时去掉首个字符
	 * 
	 * @param str
	 * @return
	 */
	public String divFirstChar(String str, String first) {
		// Strips exactly one character when str starts with first, whatever the length of first;
		// for example, ("|a|b", "|") gives "a|b". Any other str is returned unchanged.
		if (str.indexOf(first) == 0) {
			return str.substring(1);
		} else {
			return str;
		}
	}

	/**
	 * 切换用户
	 * 
	 * @param view
	 */
	public void changeAccount(View view) {
		loginBusy.showLoginDialog();
	}
	
	
	
	/**
	 * 退出
	 */
	@Override
	public void onBackPressed() {
		NotificationsUtil.showExit(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(treatmentReceiver);
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "MainActivity is destroy");
	}

	public void showTimeDialog(Context context, final int type) {
		// The dialog is non-cancelable, so it closes only through its own buttons. setContentView
		// is called after show(), because AlertDialog installs its own layout when first shown.
		Context c = new ContextThemeWrapper(context, R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(c).create();
		dialog.setTitle("");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		m.getDefaultDisplay();
		// Content and buttons are set only for type 0.
		if (type == 0) {
			// 设置Content显示内容
			window.setContentView(R.layout.activity_add_idcard);
			window.setGravity(Gravity.CENTER);
			/* 获取窗口的布局 */
			Button cancel = (Button) window.findViewById(R.id.button_ok);
			Button summit = (Button) window.findViewById(R.id.button_cancel);
			/* 设置相应布局的所在点击事件 */

			summit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onTabChanged(TAG_FIRST_PAGE);
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 跳转到编辑个人资料界面
					Intent intent = new Intent(mContext, EditPersonInfoActivity.class);
					intent.putExtra("tag", "100001");
					startActivity(intent);
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Builds a hospital chooser from the current hospitalNames. A clicked position indexes
	 * hospitalList, which loadHospitalList keeps in the same order as the names.
	 */
	private void showHospital(){
		View view = getLayoutInflater().inflate(R.layout.change_treatment_dialog, null);
		((TextView)view.findViewById(R.id.tv_title)).setText("选择医院");
		ListView mList = (ListView) view.findViewById(R.id.list);
		Button cancel = (Button) view.findViewById(R.id.cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.getDialog().dismiss();
				
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				payView.refreshUI();
				// The chosen hospital's "CMC" value becomes the screen title.
				title.setText(hospitalList.get(position).get("CMC"));
				dialog.getDialog().dismiss();
			}
		});
		mList.setAdapter(new ArrayAdapter<String>(mContext,
				R.layout.custom_simple_spinner_layout, hospitalNames));
		// 设置Content显示内容
		dialog = new CustomViewDialog(mContext, view);
	}
	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and
	 * starts the WSTask on the main thread.
	 */
	Handler mLoadCityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String cityName = "";
			// A null message or object leaves the city empty; the request is then sent without a
			// "cityName" parameter.
			if (msg != null && msg.obj != null) {
				cityName = msg.obj.toString().trim();
			}
			Log.i("cityName", cityName);
			HashMap<String,String> param = new HashMap<String, String>();
			if (!StringUtils.isNull(cityName)) {
				param.put("cityName", cityName);
			}
			WSTask task = new WSTask(mContext,
					loadHospitalList, "KK20111|queryHospital", param, 1,
					false);
			task.execute();

			super.handleMessage(msg);
		}

	};
	
	/**
	 * The location lookup runs on a plain thread, and the result is passed back to the main thread
	 * through mLoadCityHandler.
	 */
	private void loadCity() {
		new Thread(){
			public void run() {
				String cityName = LocationUtils.getCityName(mContext);
				Message msg = new Message();
				msg.obj = cityName;
				mLoadCityHandler.sendMessage(msg);
				super.run();
			};
		}.start();

	}
	WSTask.TaskListener loadHospitalList = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// A null result, or a call to onError, leaves the earlier hospitalList and
			// hospitalNames unchanged.
			if (result != null) {
				XMLObjectList o = (XMLObjectList) result;
				hospitalList = new ArrayList<HashMap<String,String>>();
				hospitalList.addAll(o.getContent());
				hospitalNames = new String[hospitalList.size()];
				int i = 0;
				for (HashMap<String, String> hospital : hospitalList) {
					// Fills the names array in the list's own order, so index i in both refers to
					// the same hospital.
					hospitalNames[i] = hospital.get("CMC");
					i ++;
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			
		}
	};
}
