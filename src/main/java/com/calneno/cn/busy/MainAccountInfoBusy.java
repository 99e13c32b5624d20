/*
 * Drives an account header: it shows either login buttons or the signed-in person's name, masked
 * phone number and avatar, opens the login dialog, and lets the user switch family member or log
 * out. Views are handed in through the setters, then init and setUpControl wire them, and
 * changeLoginInfo redraws them from stored settings after each login, switch or logout. Switching
 * fetches the family list, shows it in a dialog, calls the change service and copies the chosen
 * member's fields into settings before refreshing the header and reloading treatment cards. The
 * activity and outer listener are static, so the static logout methods work only after init has
 * stored the activity, and the listener from the most recently constructed instance is the one
 * notified.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.AvatarUtil;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.cn.util.TreatmentUtils;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainAccountInfoBusy extends AbsBusy {

	/**
	 * Static so the static logout methods can reach it; it is assigned in init, not in the
	 * constructor, so it stays null until init runs.
	 */
	private static Activity mContext;
	// login
	private TextView mLoginAccount;
	private TextView mLoginName;
	private Button mLoginBtn;
	private Button mPersonLoginBtn;

	// welcome
	private TextView mWelcome;

	// avatar
	private ImageView mAvatar;
	private ImageView mPersonAvatar;

	private Dialog dialog;
	
	/**
	 * Family rows from the server, plus one appended row for the logged-in user once the list
	 * dialog is built; indexes match the dialog entries so a tapped position selects the same row.
	 */
	private List<HashMap<String, String>> familyDatas = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Static and replaced by each constructor call; receives LOGOUT on logout and the forwarded
	 * login results.
	 */
	private static OnCompleteListener  outLisenter = null;

	public MainAccountInfoBusy(Activity context,
			OnCompleteListener listener) {
		super(context);
		this.outLisenter = listener;
	}

	@Override
	public void init() {
		mContext = getContext();
		String grid = Settings.getGrid(mContext);
		// Only the logged-out appearance is set here; the logged-in appearance comes from
		// changeLoginInfo.
		if (StringUtils.isNull(grid)) {// not login yet
			if (mAvatar != null) {
				mAvatar.setVisibility(View.GONE);
			}
			if (mWelcome != null) {
				mWelcome.setVisibility(View.GONE);
			}
			if (mLoginBtn != null) {
				mLoginBtn.setVisibility(View.VISIBLE);
			}
			if (mPersonLoginBtn != null) {
				mPersonLoginBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Stops a second family request from starting while one is pending; cleared in both callbacks
	 * of loadFamilyListener.
	 */
	private boolean isloadFamily=false;
	/**
	 * 显示家庭成员列表
	 */
	public void showSelectFamily() {
		if(!isloadFamily){
			isloadFamily=true;
			Record.trackAccessEvent(mContext, "9999","02", "切换就诊人", "", "2");
			familyDatas.clear();
			WSTask wsTask = new WSTask(mContext, loadFamilyListener,
					"KK20015|getFamilyMembers", null, 1);
			wsTask.execute();
		}
	}
	
	WSTask.TaskListener loadFamilyListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			isloadFamily=false;
			if (result != null) {
				try {
					familyDatas.clear();
					XMLObjectList resultList = (XMLObjectList) result;
					familyDatas.addAll(resultList.getContent());
					AlertDialog.Builder builder0 = new AlertDialog.Builder(
							mContext);
			        builder0.setPositiveButton(R.string.cancel_login, null);
			        builder0.setTitle(mContext.getString(R.string.select_family));
			        
			        
			        // toArray also appends the user's own row to familyDatas, so
			        // familyDatas.size() is now the last array index. Example: 2 members give an
			        // array of length 4, [m0, m1, self, logout], and familyDatas of size 3, so
			        // index 3 becomes the logout entry. With no members toArray returns one slot
			        // and adds no row, so the list shows only logout.
			        final String[] array=toArray(familyDatas);
			        array[familyDatas.size()]="注销登录";
			        
			        LayoutInflater inflater = mContext.getLayoutInflater();
			        View view = inflater.inflate(R.layout.change_treatment_dialog, null);
					
			        Button cancle =(Button) view.findViewById(R.id.cancle);
					CustomViewDialog customViewDialog = new CustomViewDialog(mContext, view);
					// Kept in a field so both the cancel button and the list-item handler can
					// dismiss it.
					changeDialog = customViewDialog.getDialog();
					
					cancle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							changeDialog.dismiss();
						}
					});
					
					ListView listView = (ListView) view.findViewById(R.id.list);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext, R.layout.custom_simple_spinner_layout, array);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int which, long id) {
							// Stored in the field because changeListener, which runs after the
							// network call, reads the row at this index.
							position = which;
							// The last entry is the logout item; it opens a confirmation dialog
							// whose confirm button runs the logout listener.
							if(position==array.length-1){
								changeDialog.dismiss();
								CustomAlertDialog alertDialog  = new CustomAlertDialog(mContext, mContext.getString(R.string.alert_logout2));
								alertDialog.setOnPositiveClickListener(logout);
								logoutDialog = alertDialog.getDialog();
							}else{
								changeDialog.dismiss();
								// Other indexes map one-to-one to familyDatas, so the user's own
								// row is reached the same way as any member.
								HashMap<String, String> hashMap = familyDatas.get(position);
								String grid = hashMap.get("CBGLRID");// 居民的grid
								String igx= hashMap.get("IGX");//igx
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("CGRID", grid);
								params.put("IGX", igx);
								WSTask task = new WSTask(mContext, changeListener, "KK20002|changeFamily",
										params, 2);
								task.execute();
							}
						}
					});

					
				} catch (final Exception e) {
					// Any failure while building the dialog, such as a result that is not an
					// XMLObjectList, is logged and then reported through onError with the same
					// toast as a network failure.
					Record.trackErrorEvent(mContext, "2", "9999", "02", e, "加载家庭成员", null);
					e.printStackTrace();
					onError(null, null, null);
					return;
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			isloadFamily=false;
			Toast.makeText(mContext, mContext.getString(R.string.e_load), Toast.LENGTH_LONG)
					.show();
		}
		
		// Labels each member as name(relation), puts the user's own name at index size and leaves
		// index size+1 for the caller. It then appends a row for the user built from stored
		// settings, with IGX fixed at 9 and an empty relation, so that choosing it goes through
		// the same change request as any member.
		private String[] toArray(List<HashMap<String, String>> items){
	    	if(items == null || items.size() == 0){
	    		return new String[1];
	    	}
	    	String[] array = new String[items.size() + 2];
	    	for(int i=0;i<items.size();i++){
	    		
	    		array[i] = items.get(i).get("CXM") + "("+familyDatas.get(i).get("CGX")+")";
	    	}
	    	array[items.size()] = Settings.getMyName(mContext)+"(自己)";
	    	
	    	
	    	HashMap<String, String> data = new HashMap<String, String>();
	    	String CSFZH = Settings.getSFZH(getActivity());
	    	data.put("CSFZH", CSFZH);
			data.put("CGX", "");
			data.put("IGX", "9");
			data.put("CXB", Settings.getMySex(getActivity()));
			data.put("CBGLRID", Settings.getGrid(getActivity()));
			data.put("CNC", Settings.getMyNickName(getActivity()));
			data.put("CXM", Settings.getMyName(getActivity()));
			data.put("CDAQYBM", com.calneno.cn.util.Settings.getMyFileBM(getActivity()));
			data.put("CDAQYMC", com.calneno.cn.util.Settings.getMyFileName(getActivity()));
			data.put("CJKDAURL", com.calneno.cn.util.Settings.getMyFileURL(getActivity()));
			familyDatas.add(data);
			
	    	return array;
	    }
	};
	
	private Dialog changeDialog;
	private Dialog logoutDialog;
	/**
	 * Index of the last tapped family entry, read later by changeListener.
	 */
	private int position = 0;
	
	/**
	 * 注销监听
	 */
	private View.OnClickListener logout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed only while it is shown and the activity is not finishing, so
			// a closing activity's dialog is left alone.
			if (logoutDialog != null && logoutDialog.isShowing()) {
				if (mContext != null && !mContext.isFinishing()) {
					logoutDialog.dismiss();
				}
			}
			WSTask task = new WSTask(mContext, logoutTask, "KK20016|logout",
			null, 0);
			task.execute();
		}
	};
	/**
	 * 注销监听
	 */
	WSTask.TaskListener logoutTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// The server accepted the logout, so local login state is cleared and the success
			// toast is shown.
			logout(false);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			isloadFamily=false;
			Toast.makeText(mContext,
					mContext.getString(R.string.e_operation), Toast.LENGTH_LONG).show();
		}
	};
	
	//监听
	WSTask.TaskListener changeListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// Reads the row picked in the list through position; nothing is saved when the list is
			// empty.
			if(familyDatas.size()!=0){
				HashMap<String, String> hashMap = familyDatas.get(position);
				String grid = hashMap.get("CBGLRID");// 居民的grid
				String cnc = hashMap.get("CNC");
				String cxm = hashMap.get("CXM");
				String cgx = hashMap.get("CGX");
				String idcard = hashMap.get("CSFZH");
				String sex = hashMap.get("CXB");
				
				String fileName = hashMap.get("CDAQYMC");
				String fileURL = hashMap.get("CJKDAURL");
				String fileBM = hashMap.get("CDAQYBM");
				SharedPreferences settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
				Settings.setTreatmentGrid(mContext, grid);
				try{
					// All files in the person folder are deleted before the new avatar is stored.
					// If the folder does not exist, listFiles() returns null and nothing is
					// deleted.
					File folder = new File(IOUtils.KK_DIR+"/person");
					File[] files = folder.listFiles();
					if (files != null) {
						for (File file : files) {
							if (file.exists()) {
								file.delete();
							}
						}
					}
					if (result != null) {
						String dataStr=((XMLDataObject) result).getData();
						// The result carries the member's avatar as Base64 text; it is decoded and
						// stored under that member's grid, which changeLoginInfo later loads.
						// Decoding or storage errors are printed and the switch still goes on.
						AvatarUtil.store(Base64.decode(dataStr, Base64.DEFAULT), grid);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				Settings.setTreatmentCNC(mContext, cnc);
				Settings.setNickName(mContext, cnc);
				Settings.setName(mContext, cxm);
				Settings.setRelationShip(mContext, cgx);
				com.calneno.cn.util.Settings.setIDCard(mContext, idcard);
				
				// The same values are also written directly into the settings preferences,
				// together with IGX, sex and the health file fields; commit writes them
				// synchronously before the header refresh below.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("treatment_cnc", cnc);
				editor.putString("nickname", cnc);
				editor.putString("name", cxm);
				editor.putString("relation", cgx);
				editor.putString("igx", hashMap.get("IGX"));
				editor.putString("idcard", idcard);
				editor.putString("sex", sex);
				
				editor.putString("fileName", fileName);
				editor.putString("fileBM", fileBM);
				editor.putString("fileUrl", fileURL);
				
				editor.commit();
				Toast.makeText(mContext,
						mContext.getString(R.string.select_family_s) + cxm, Toast.LENGTH_LONG).show();
				// Order matters: the header is redrawn from the new settings, then cards are
				// loaded for the treatment grid stored above.
				changeLoginInfo();
				loadTreatmentCard();
				YiXinApp.message=mContext.getString(R.string.user_must_content);
				TreatmentUtils.TreatmentLast(mContext,true);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext,
					mContext.getString(R.string.select_family_f), Toast.LENGTH_LONG).show();
		}
	};
	
	private void loadTreatmentCard() {
 		HashMap<String, String> params = new HashMap<String, String>();
		// The grid is the one setTreatmentGrid stored during a switch, so the cards belong to the
		// selected person.
		params.put("GRID", Settings.getTreatmentGRID(mContext));
		WSTask wsTask = new WSTask(mContext, loadTreatmentListener,
				"KK20111|queryTreatmentCard", params, 1, false);
		wsTask.execute();
 	}
 	WSTask.TaskListener loadTreatmentListener = new WSTask.TaskListener() {

 		@Override
 		public void onSuccess(String action, Object result) {
 			if (result != null) {
 				XMLObjectList resultList = (XMLObjectList) result;
 				ArrayList<HashMap<String, String>> dataList = resultList
 						.getContent();
 				List<HashMap<String, String>> cardList = new ArrayList<HashMap<String, String>>();
 				cardList.addAll(dataList);
 				HashMap<String, String> cards = new HashMap<String, String>();
 				// Keeps only enabled cards, BENABLE equal to 1, as institution code to card
 				// number; when a code repeats, the later card wins.
 				for (int i = 0; i < dataList.size(); i++) {
 					HashMap<String, String> item = cardList
 							.get(i);
 					if (item.get("BENABLE").equals("1")) {
 						cards.put(item.get("CJGBM"), item.get("CYLKH"));
 					}
 				}
 				TreatmentCardDBUtils.setCard(mContext, cards);
 			}
 		}
 		@Override
 		public void onError(String action, String errcode, Exception ex) {
 			Log.i("bbb", "----登录查询医疗卡号出错了-------");
 		}
 	};
	
	/**
	 * Drops rows whose CSFZH equals the stored ID card, then labels the rest as name(relation),
	 * using 自己 when the relation is empty; with no rows it returns a single empty slot.
	 */
	private String[] notShowMine(){
		if(familyDatas==null||familyDatas.size()==0){
			return new String[1];
		}
		String [] items=new String[familyDatas.size()];
		for (int i = 0; i < familyDatas.size(); i++) {
			if(familyDatas.get(i).get("CSFZH").equals(com.calneno.cn.util.Settings.getIDCard(mContext))){
				familyDatas.remove(i);
			}
		}
		for(int i=0;i<familyDatas.size();i++){
			items[i]=(familyDatas.get(i).get("CXM"))+"("+(StringUtils.isNull(familyDatas.get(i).get("CGX"))?"自己":familyDatas.get(i).get("CGX"))+")";
		}
		return items;
	}

	/**
	 * Given to the login dialog: the one-argument callback does nothing, and the two-argument one
	 * forwards the status code with an empty value to the outer listener, then redraws the header.
	 */
	OnCompleteListener thisCompeteListener = new OnCompleteListener() {
		
		@Override
		public void onComplete(int statusCode) {
			
		}
		
		@Override
		public void onComplete(int statusCode, String result) {
			if(outLisenter!=null){
				outLisenter.onComplete(statusCode, "");
			}
			changeLoginInfo();//登陆效果处理
		}
	};


	@Override
	public void setUpControl() {
		// Attaches the shared click handler to each view already set; the setters attach it too,
		// and setting it again only replaces the same listener.
		if (mAvatar != null) {
			mAvatar.setOnClickListener(clickLisntener);
		}
		if (mWelcome != null) {
			mWelcome.setOnClickListener(clickLisntener);
		}
		if (mLoginBtn != null) {
			mLoginBtn.setOnClickListener(clickLisntener);
		}
		if (mPersonLoginBtn != null) {
			mPersonLoginBtn.setOnClickListener(clickLisntener);
		}
		if (mLoginName != null) {
			mLoginName.setOnClickListener(clickLisntener);
		}
		if (mLoginAccount != null) {
			mLoginAccount.setOnClickListener(clickLisntener);
		}
	}

	View.OnClickListener clickLisntener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the two login buttons and the welcome text trigger an action; a click from any
			// other view does nothing unless its id matches one of these.
			if (v.getId() == R.id.header_tv_login || v.getId() == R.id.person_header_tv_login) {
				showLoginDialog();//登陆
			}else if (mWelcome != null && v.getId() == mWelcome.getId()) {
				showSelectFamily();
			}
		}
	};

	/**
	 * Clears the login-related keys in the settings preferences by writing empty strings and
	 * false, resets the stored key, notifies the outer listener with LOGOUT and broadcasts
	 * LOGIN_OUT so other components can react. It needs only a context, not an instance.
	 */
	public static void logout(Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isLogin", false);
		editor.putString("grid", "");
		editor.putString("my_name", "");
		editor.putString("name", "");
		editor.putString("nickname", "");
		editor.putString("treatment_grid", "");
		editor.putString("treatment_cnc", "");
		editor.putString("cid", "");
		editor.putString("sfzh", "");
		editor.putString("sex", "");
		editor.putString("CTSDLWT", "");
		editor.putString("my_nickname", "");
		editor.putString("YLKH", "");
		editor.putString("idcard", "");
		editor.putString("mysex", "");
		editor.putString("myfileName", "");
		editor.putString("myfileBM", "");
		editor.putString("myfileUrl", "");
		editor.putString("fileName", "");
		editor.putString("fileBM", "");
		editor.putString("fileUrl", "");
		
		editor.commit();
		
		Settings.setKey("");
		
		if(outLisenter!=null){
			outLisenter.onComplete(OnCompleteListener.LOGOUT,"");
		}
		Intent intent = new Intent("LOGIN_OUT");
		mContext.sendBroadcast(intent);// 注销登录
	}

	/**
	 * 退出登录
	 */
	public static void logout(boolean isAutoLogin) {
		// Relies on the static activity, so init must have run on some instance first; the toast
		// appears only for a manual logout.
		logout(mContext);
		Record.trackAccessEvent(mContext, "9999","08", "注销登陆", Settings.getGrid(mContext), "2");
		if (!isAutoLogin) {// 手动注销
			Toast.makeText(mContext, mContext.getString(R.string.logout_ok),
					Toast.LENGTH_LONG).show();// 注销成功
		}
	}

	/**
	 * 更新注销信息
	 */
	public void changeLoginInfo() {
		String account = Settings.getMobile(mContext);
		String name = Settings.getName(mContext);
		String grid = Settings.getTreatmentGRID(mContext);
		String relation = Settings.getRelationShip(mContext);
		// Logged in means a non-empty stored name and the login flag; otherwise the header falls
		// back to the login buttons, empty texts and the default avatar.
		if (!Tools.isEmpty(name)&&Settings.isLogined(mContext)) {// 已经登录
			if (mWelcome != null) {
				mWelcome.setVisibility(View.VISIBLE);
				mWelcome.setText(name);
			}
			if (mLoginBtn != null) {
				mLoginBtn.setVisibility(View.GONE);
				mLoginBtn.setBackgroundDrawable(null);
			}
			if (mPersonLoginBtn != null) {
				mPersonLoginBtn.setVisibility(View.GONE);
			}
			if (mLoginName != null) {
				if(relation==null||"".equals(relation)){
					mLoginName.setText(name);
				}else{
					mLoginName.setText(name+"(" + relation + ")");
				}
			}
			if (mLoginAccount != null) {
				// Numbers longer than 10 characters keep the first 3 and last 4, e.g. 12345678901
				// becomes 123****8901; shorter ones leave the previous text unchanged.
				if (account != null&&account.length()>10) {
					mLoginAccount.setText(account.substring(0, 3)
							+ "****" + account.substring(account.length() - 4));
				}
			}
			Bitmap bitmap = null;
			// The avatar saved for the current treatment grid is rounded with radius 180; when
			// this yields null, both avatar views show the bundled default image.
			bitmap = AvatarUtil.toRoundCorner(AvatarUtil.loadAvatar(grid), 180);
			if (mAvatar != null) {
				mAvatar.setVisibility(View.VISIBLE);
				if (bitmap == null) {
					Resources resource = mContext.getResources();
					Bitmap bit = BitmapFactory.decodeResource(resource,
							R.drawable.test_avatar);
					mAvatar.setImageBitmap(bit);
				} else {
					mAvatar.setImageBitmap(bitmap);
				}
			}
			if (mPersonAvatar != null) {
				if (bitmap == null) {
					Resources resource = mContext.getResources();
					Bitmap bit = BitmapFactory.decodeResource(resource,
							R.drawable.test_avatar);
					mPersonAvatar.setImageBitmap(bit);
				} else {
					mPersonAvatar.setImageBitmap(bitmap);
				}
			}
		} else {
			if (mLoginBtn != null) {
				mLoginBtn.setVisibility(View.VISIBLE);
				mLoginBtn.setBackgroundResource(R.drawable.btn_bg_selector);
			}
			if (mPersonLoginBtn != null) {
				mPersonLoginBtn.setVisibility(View.VISIBLE);
				mPersonLoginBtn.setBackgroundResource(R.drawable.btn_bg_selector);
			}
			if (mWelcome != null) {
				mWelcome.setVisibility(View.GONE);
			}
			if (mAvatar != null) {
				mAvatar.setVisibility(View.GONE);
			}
			if (mLoginAccount != null) {
				mLoginAccount.setText("");
			}
			if (mLoginName != null) {
				mLoginName.setText("");
			}
			if (mPersonAvatar != null) {
				Resources resource = mContext.getResources();
				Bitmap bit = BitmapFactory.decodeResource(resource,
						R.drawable.test_avatar);
				mPersonAvatar.setImageBitmap(bit);
			}
		}
	}

	/**
	 * 显示登录注册对话框,禁止多次打开同一个对话框
	 */
	public void showLoginDialog() {
		// A new login dialog is created only when none exists or the last one is closed, so
		// repeated taps do not stack dialogs; results come back through thisCompeteListener.
		if (dialog == null || !dialog.isShowing()) {
			CommonsLogin login = new CommonsLogin(mContext);
			login.showLoginDialog();
			login.setOnCompleteListener(thisCompeteListener);
			dialog = login.getDialog();
		}
	}

	public void setWelcome(TextView mTvHeaderWelcome) {
		this.mWelcome = mTvHeaderWelcome;
	}

	public void setLoginBtn(Button mLoginBtn) {
		this.mLoginBtn = mLoginBtn;
		if (mLoginBtn != null) {
			mLoginBtn.setOnClickListener(clickLisntener);
		}
	}
	public void setPersonLoginBtn(Button mLoginBtn) {
		this.mPersonLoginBtn = mLoginBtn;
		if (mLoginBtn != null) {
			mLoginBtn.setOnClickListener(clickLisntener);
		}
	}

	public void setAvatar(ImageView mAvatar) {
		this.mAvatar = mAvatar;
		if (mAvatar != null) {
			mAvatar.setOnClickListener(clickLisntener);
		}
	}

	public void setLoginName(TextView loginNameView) {
		this.mLoginName = loginNameView;
		this.mLoginName.setOnClickListener(clickLisntener);
	}

	public void setLoginAccount(TextView loginAccountView) {
		this.mLoginAccount = loginAccountView;
		if (loginAccountView != null) {
			loginAccountView.setOnClickListener(clickLisntener);
		}
	}
	public void setPersonAvatar(ImageView person_header_avatar) {
		// Unlike the other setters, no click handler is attached to this view.
		this.mPersonAvatar = person_header_avatar;
	}

}
