/*
 * Adds a new family member or edits an existing one. setUpView reads the member's fields from the
 * launching intent and finds the views, setUpController attaches the listeners, and loadMember
 * copies the held fields into the form. Saving runs hasErrors, then sends a WSTask with either the
 * setFamily or the updateFamily action, and saveMemberTask handles the reply: it may upload the
 * cropped avatar, update the settings preferences, and finish. Picking a photo goes from the
 * camera or gallery into a crop activity through onActivityResult, and the cropped bitmap is held
 * as avatarData until a save succeeds.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.AvatarUtil;
import com.calneno.cn.util.IdcardValidator;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.Utils;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RoundImageViewByXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class FamilyMemberActivity extends Activity {

	private LinearLayout mBtnBack;
	private TextView mTitle;
	private RadioButton rbMale, rbFemale;
	private RadioGroup mRgSex;
	private EditText mEtName;
	private EditText mEtNickName;
	private EditText mEtIdcard;
	private EditText mEdHealthFile;
	private Button mBtnCancel;
	private Button mBtnSave;
	private Button mBtnSelectPic;
	private RoundImageViewByXfermode mIvAvatar;
	private Spinner mSpRelative;
	private Button mbtnTake, mbtnCamera;
	private Bitmap photo;

	private SharedPreferences settings;
	private byte[] avatarData;
	private RelativeLayout card;
	private Activity context;
	private CustomViewDialog selectPicDialog;
	/**
	 * Spinner position that is sent as IGX. loadMember shows positions 0–3, and any other value
	 * selects position 3.
	 */
	private int relationIndex;
	private String sex;
	private String name;
	private String nickName;
	private String idcard;
	private String birthday;
	private String fileURL;
	private String fileBM;
	private String fileMC;
	/**
	 * ID number as it was received from the intent or the server. Unlike idcard, hasErrors never
	 * overwrites it, so the save step can tell whether the number changed.
	 */
	private String CSFZH;
	private String mError;
	private String relation;
	/**
	 * The eight characters at positions 6–13 of the loaded ID number, which loadMember hides
	 * behind asterisks. hasErrors writes them back in place of the asterisks before validating.
	 */
	private String cardSub="";
	private String myGrid = null;
	/**
	 * Empty means add mode and non-empty means edit mode. The value is also the key under which
	 * AvatarUtil stores and loads the avatar. After an add with a new avatar, it takes the id
	 * returned by the server.
	 */
	private String memberIDFromIntent;
	private boolean isRegister;
	private String tag;
	/**
	 * Request codes that onActivityResult uses to route each returning activity.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 找图片
	private static final int PHOTO_REQUEST_CUT = 3;// 剪切
	private static final int SELECT_FILE = 4;// 选择健康档案
	/**
	 * The camera writes its full-size picture here, and the PHOTO_REQUEST_TAKEPHOTO branch then
	 * sends this file to the crop step.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member);
		
		context = this;
		// Must run first, because it reads the intent extras and finds every view that
		// setUpController and loadMember use; they would hit null fields otherwise.
		setUpView();
		ActivityStackManager.add(this);
		setUpController();
		// With tag "file", or when the intent carries only the member id, the member is also
		// fetched from the server, and loadTask calls loadMember again with the server values.
		if("file".equals(tag) || Tools.isEmpty(name)){
			loadMemberData();
		}
		// Only edit mode fills the form at once; in add mode the fields stay blank.
		if(!Tools.isEmpty(memberIDFromIntent)){
			loadMember();
		}
	}
	
	/**
	 * Does nothing without a member id. The request pairs the member id with the logged-in grid
	 * from Settings, and the reply goes to loadTask.
	 */
	private void loadMemberData(){
		if(!Tools.isEmpty(memberIDFromIntent)){
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("CGRID", memberIDFromIntent);
			paramsMap.put("CGLRID", Settings.getGrid(context));
			new WSTask(this,loadTask,"KK20016|getPersonInfo",paramsMap,1).execute();
		}
	}
	private void setUpController() {
		mBtnBack.setOnClickListener(backListener);
		mBtnCancel.setOnClickListener(backListener);
		mBtnSave.setOnClickListener(saveBtnListener);
		mBtnSelectPic.setOnClickListener(selectPicListener);
		// The health-file field cannot take focus, so a tap opens SelectFileActivity instead of
		// the keyboard. The chosen file comes back in the SELECT_FILE branch.
		mEdHealthFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//健康档案
				startActivityForResult(new Intent(FamilyMemberActivity.this, SelectFileActivity.class),SELECT_FILE);
			}
		});
		mRgSex.setOnCheckedChangeListener(sexChanged);
		// Opens the treatment-card list for this member's id, which is null in add mode.
		card.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(context,TreatmentCardListActivity.class);
				it.putExtra("grid", memberIDFromIntent);
				startActivity(it);
			}
		});
	}

	private void setUpView() {
		String add=getIntent().getStringExtra("add");
		tag=getIntent().getStringExtra("tag");
		Settings.setRefreshUser(context, true);
		mBtnBack = (LinearLayout) findViewById(R.id.back);

		mTitle = (TextView) findViewById(R.id.title);
		// An "add" extra of "see" gives the member-info title; any other value, or no value, gives
		// the add-member title.
		if("see".equals(add)){
			mTitle.setText(getString(R.string.family_info1));
		}else{
			mTitle.setText(getString(R.string.add_family_info1));
		}
		LinearLayout details=(LinearLayout) findViewById(R.id.details);
		details.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		memberIDFromIntent = intent.getStringExtra("memberID");
		relation = intent.getStringExtra("IGX");
		// If parsing fails, relationIndex keeps its default of 0.
		if (!StringUtils.isNull(relation)) {
			try {
				relationIndex = Integer.parseInt(relation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		name = intent.getStringExtra("CXM");
		nickName = intent.getStringExtra("CNC");
		// idcard and CSFZH start from the same extra. hasErrors later replaces idcard, while CSFZH
		// keeps the first value for comparison.
		idcard = intent.getStringExtra("CSFZH");
		CSFZH=intent.getStringExtra("CSFZH");
		sex = intent.getStringExtra("CXB");
		fileMC=intent.getStringExtra("FILENAME");
		fileBM=intent.getStringExtra("FILENABM");
		fileURL=intent.getStringExtra("FILENAURL");
		// This local variable shadows the field. The decoded image is stored under the member id
		// so that loadMember can read it back through AvatarUtil.loadAvatar.
		String avatarData = intent.getStringExtra("AVATAR");
		if (!Tools.isEmpty(avatarData)) {//可修改为异步
			byte[] data = Base64.decode(avatarData, Base64.DEFAULT);
			AvatarUtil.store(data, memberIDFromIntent);
		}

		// Gives focus to the back button, so that no EditText holds focus when the screen opens.
		mBtnBack.setFocusable(true);
		mBtnBack.setFocusableInTouchMode(true);
		mBtnBack.requestFocusFromTouch();

		rbMale = (RadioButton) findViewById(R.id.rd_male);
		rbFemale = (RadioButton) findViewById(R.id.rd_female);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel_family_edit);
		
		// In the registration flow, the cancel button is relabelled as "跳过" (skip), and goBack
		// then leads on to MainActivity.
		if (getIntent().getBooleanExtra("isRegister", false)){
			mBtnCancel.setText("跳过");
		}
		
		mEdHealthFile = (EditText) findViewById(R.id.et_healthfile);
		mEdHealthFile.setFocusable(false);
		mEdHealthFile.setFocusableInTouchMode(false);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtNickName = (EditText) findViewById(R.id.et_nickname);
		mEtIdcard = (EditText) findViewById(R.id.et_tv_label_idcard);
		mEtIdcard.addTextChangedListener(new EditChangedListener()); 
		mBtnSave = (Button) findViewById(R.id.btn_submit_edit_family_info);
		
        // Must be read before sexAndRelative, which looks up values in these preferences.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
		myGrid=settings.getString("grid", "");
		
		card=(RelativeLayout) findViewById(R.id.rl_add_card);
		mBtnSelectPic = (Button) findViewById(R.id.btn_select_pic);
		mIvAvatar = (RoundImageViewByXfermode) findViewById(R.id.family_headphoto);
		mSpRelative = (Spinner) findViewById(R.id.sp_relative);
		sexAndRelative();
		mRgSex = (RadioGroup) findViewById(R.id.rg_sex);
	}

	private ArrayAdapter<String> relativeAdapterMale = null;
	private ArrayAdapter<String> relativeAdapterFemale = null;

	/**
	 * Picks the first relation list. With a "nickname" extra, the grid stored under that nickname
	 * is looked up, then "<grid>_sex"; "0" gives the female list and anything else the male list.
	 * For example, "A" → "g1" → "g1_sex" = "0" → family_relative_0. sexChanged swaps the list
	 * later.
	 */
	private void sexAndRelative() {
		// 关系适配器
		relativeAdapterMale = new ArrayAdapter<String>(this,
				R.layout.custom_simple_spinner_layout,
				gerRelatives(R.array.family_relative_1));
		relativeAdapterFemale = new ArrayAdapter<String>(this,
				R.layout.custom_simple_spinner_layout,
				gerRelatives(R.array.family_relative_0));
		String nicknameFromIt = getIntent().getStringExtra("nickname");
		if(!Tools.isEmpty(nicknameFromIt)){
			String gridFromSettings = settings.getString(nicknameFromIt, "");
			String sexFromSettings = settings.getString(gridFromSettings+"_sex", "");
			if ("0".equals(sexFromSettings)) {
				mSpRelative.setAdapter(relativeAdapterFemale);
			} else {
				mSpRelative.setAdapter(relativeAdapterMale);
			}
		}else{
			mSpRelative.setAdapter(relativeAdapterMale);
		}
	}

	private String[] gerRelatives(int id) {
		String[] relatives = this.getResources().getStringArray(id);
		return relatives;
	}

	//加载数据显示在控件上
	private void loadMember() {
		// Returns null when no avatar has been stored for this id, and the default image then
		// stays.
		Bitmap avatar = AvatarUtil.loadAvatar(memberIDFromIntent);
		if (avatar != null) {
			mIvAvatar.setImageBitmap(AvatarUtil.toRoundCorner(avatar, 180));
		}
		mEtName.setText(name);
		mEtNickName.setText(nickName);
		mEdHealthFile.setText(fileMC);
		// Checking a radio button fires sexChanged, which replaces the spinner adapter and moves
		// the selection back to the first item; that is why the relation selection is set after
		// this.
		if ("男".equals(sex)) {
			rbMale.setChecked(true);
		} else {
			rbFemale.setChecked(true);
		}
		// Only positions 0–3 are used, and anything outside them falls back to position 3.
		if (relationIndex < 4 && relationIndex >= 0){
			mSpRelative.setSelection(relationIndex);
		}else{
			mSpRelative.setSelection(3);
		}
		mEtIdcard.setText(idcard);
		// For IDs longer than 12 characters, the field shows the first six characters, eight
		// asterisks, then the last four. An 18-digit ID stays 18 characters long, so
		// EditChangedListener still locks the radio buttons, and position 16 still holds the real
		// digit for whatSex.
		if (idcard != null && idcard.length() > 12){
			cardSub=idcard.substring(6, 14);
			mEtIdcard.setText(idcard.substring(0, 6)+"********"+idcard.substring(idcard.length() - 4));
		}else{
			mEtIdcard.setText(idcard);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The camera and gallery results both go into the crop step; the crop result becomes the
		// avatar; the file result stores the code, name and URL that are sent on save.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if(resultCode == Activity.RESULT_OK)  {  
                startPhotoZoom(Uri.fromFile(tempFile));
            }  
			break;
		case PHOTO_REQUEST_GALLERY:// 找相册
			if (data != null && resultCode == RESULT_OK&& data != null) {
				startPhotoZoom(data.getData());
			
				}
			break;
		case PHOTO_REQUEST_CUT:// 裁切
			if (data != null) {
				setImageView(data);
			}
			break;
		case SELECT_FILE:
			//某个健康档案
			if(resultCode == RESULT_OK){
				fileBM=data.getStringExtra("file_bm");
				fileMC = data.getStringExtra("file_mc");
				fileURL=data.getStringExtra("file_url");
				mEdHealthFile.setText(fileMC+"");
			}
			break;
		}

	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop at 300×300 with return-data set to true, so the cropped bitmap comes
		// back in the "data" extra that setImageView reads.
		Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(uri, "image/*");
		// 设置裁剪
		it.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		it.putExtra("outputX", 300);
		it.putExtra("outputY", 300);
		it.putExtra("return-data", true);
		it.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(it, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setImageView(Intent picdata) {

		// The bitmap is shown at once, but its JPEG bytes at quality 100 are only uploaded after a
		// save succeeds.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			mIvAvatar.setImageBitmap(AvatarUtil.toRoundCorner(photo, 180));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			avatarData = baos.toByteArray();
		}
	}

	/**
	 * 截取其中的日期
	 * 
	 * @param thisIdCard
	 * @return
	 */
	private String subIdcard(String thisIdCard) {
		// Characters 6–9 are taken as the year, 10–11 as the month and 12–13 as the day. For
		// example, "19900307" at positions 6–13 gives "1990-03-07". Input that is too short gives
		// an empty string, because the exception is swallowed.
		String s = "";
		try {
			s = thisIdCard.substring(6, 10) + "-"
					+ thisIdCard.substring(10, 12) + "-"
					+ thisIdCard.substring(12, 14);
		} catch (Exception e) {
		}
		return s;
	}
	/**
	 * For example, a character "3" at position 16 is odd and gives "男"; a "4" gives "女".
	 */
	private String whatSex(String idCard){
		// 第十七位数字表示性别：奇数表示男性，偶数表示女性
		int sexNumber = Integer.parseInt(idCard.substring(16, 17));
		String sex="";
		try {
			if (sexNumber % 2 == 0) {
				sex = "女";
			} else {
				sex = "男";
			}
		} catch (Exception e) {
		}
		return sex;
	}
	/**
	 * 判断是否出现问题
	 * 
	 * @return
	 */
	public boolean hasErrors() {
		// Returns true when input is invalid, with mError set and focus on the bad field. It
		// returns false only when name, ID number and birth year all pass. On success it also
		// fills name, nickname, sex, idcard and birthday.
		boolean flag = true;
		Resources res = getResources();
		
		// The relation is read from the spinner on every check, even when validation then fails.
		relationIndex = mSpRelative.getSelectedItemPosition();
		Editable textName = mEtName.getText();
		String thisName = textName.toString();
		// The name checks run in order (empty, longer than 10 characters, special characters), and
		// the first one that fails sets mError.
		if (textName == null || Tools.isEmpty(thisName)) {
			mError = res.getString(R.string.e_name);
			mEtName.requestFocus();
		} else if (textName.length() > 10) {
			mError = res.getString(R.string.e_name_length);
			mEtName.requestFocus();
		} else if (StringUtils.hasSpecialCharacter(thisName)) {
			mError = res.getString(R.string.e_name_special);
			mEtName.requestFocus();
		} else {
			name = thisName;
			nickName = mEtNickName.getText().toString();
			if (rbMale.isChecked()) {
				sex = "男";
			} else {
				sex = "女";
			}
			String thisIdcard = mEtIdcard.getText().toString();
			// 若输入 脱敏加********；
			thisIdcard=thisIdcard.replace("********", cardSub);
			IdcardValidator validator = new IdcardValidator();
			if (!validator.isValidate18Idcard(thisIdcard.trim())) {
				mError = res.getString(R.string.checkIdCard);
				mEtIdcard.requestFocus();
			} else if ("1900".compareTo(thisIdcard.substring(6, 10)) < 0) {
				idcard = thisIdcard;
				// Sex from the radio buttons is replaced by the sex taken from the ID number.
				sex=whatSex(idcard);
				birthday= subIdcard(idcard);
				sex = whatSex(idcard);
				birthday = subIdcard(idcard);
				flag = false;
			} else {
				mError = res.getString(R.string.checkIdCard);
				mEtIdcard.requestFocus();
			}
	
		}
		return flag;
	}

	@Override
	protected void onDestroy() {

		// Drops the avatar bytes and recycles the cropped bitmap, so its pixel memory is released
		// with the activity.
		avatarData = null;
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			goBack();
		}
	};

	// 监听返回键
	@Override
	public void onBackPressed() {
		goBack();
		
		super.onBackPressed();
	}

	private void goBack(){
		// When opened with tag "file", the caller receives result code 100.
		if ("file".equals(getIntent().getStringExtra("tag"))) {
			setResult(100);
			finish();
		}
		// The registration flow goes to MainActivity with the "paySucess" extra; otherwise the
		// screen just closes.
		if (getIntent().getBooleanExtra("isRegister", false)){
			// 如果是注册，跳过
			Intent intent = new Intent(context,
					MainActivity.class);
			intent.putExtra("paySucess", true);
			startActivity(intent);
			finish();
		}else {
			finish();
		}
	}
	// 选择图片按钮事件
	private View.OnClickListener selectPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Item 0 starts the camera writing to tempFile, item 1 opens an image picker, and any
			// other item only closes the dialog.
			AlertDialog.Builder Builder = new AlertDialog.Builder(context);
			Builder.setItems(R.array.select_pic_model,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 第一项选项是从相机拍摄照片
							if (which == 0) {
								Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								it.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								startActivityForResult(it,PHOTO_REQUEST_TAKEPHOTO);
								dialog.dismiss();
							} else if (which == 1) {
								// 从手机中选择照片
		                        Intent it = new Intent();  
		                        it.setType("image/*");  
		                        it.setAction(Intent.ACTION_GET_CONTENT);  
								startActivityForResult(it, PHOTO_REQUEST_GALLERY);
								dialog.dismiss();
							} else {
								// 取消
								dialog.dismiss();
							}
						}
					});
			Builder.show();
		}
	};

	// 保存按钮事件
	private View.OnClickListener saveBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			//判断
			if (hasErrors()) {
				Toast.makeText(FamilyMemberActivity.this, mError,
						Toast.LENGTH_LONG).show();
			} else {
				String param = name + "|" + nickName + "|" + sex + "|"
						+ birthday + "|" + idcard
						+ "|" + myGrid + "|" + relationIndex;
				if (!Tools.isEmpty(memberIDFromIntent)) {
					param = param + "|" + memberIDFromIntent;
					param.replace("|" + myGrid, "");
				}

				// These fields are sent in both add and edit mode; the ID number and member keys
				// are added per mode below.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("CNC", nickName);
				params.put("CXM", name);
				params.put("CXB", sex);
				params.put("DCSNY", birthday);
				params.put("IGX", relationIndex+"");
				params.put("CDAQYBM", fileBM);
				params.put("CDAQYMC", fileMC);
				params.put("CJKDAURL", fileURL);
				// idcard is set here because hasErrors passed. An ID equal to the account's own
				// number shows a toast, and no request is sent.
				if(idcard.equals(Settings.getSFZH(context))){
					ToastShowUtil.showToast(context, "身份证号已存在");
				}else{
				//				添加新成员
					if (Tools.isEmpty(memberIDFromIntent)) {
						params.put("CSFZH", idcard);
						params.put("CGLRID", Settings.getGrid(context));
						new WSTask(FamilyMemberActivity.this, saveMemberTask,
								"KK20016|setFamily",
										params, 2).execute();
					} else {
						// 编辑成员
						// 判断身份证号是否修改
						if(!idcard.equals(CSFZH)){
							params.put("CSFZH", idcard);
						}
						params.put("CBGLRID", memberIDFromIntent);
						new WSTask(FamilyMemberActivity.this, saveMemberTask,
								"KK20016|updateFamily",
										params, 2).execute();
					}
					
				}

			}
		}
	};

	// 保存成员信息
	WSTask.TaskListener saveMemberTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			// Counts as a failure only when getData is not "1" and getDAT is also empty; either
			// one alone is taken as success.
			if (!"1".equals(((XMLDataObject) result).getData())
					&& StringUtils.isNull(((XMLDataObject) result).getDAT())) {
				// A null errcode makes onError show the generic e_save message.
				onError(action, null, null);
			} else {
				// When the current treatment person is not the logged-in user but is this member,
				// their stored nickname follows the edit.
				if(!Settings.getTreatmentGRID(context).equals(Settings.getGrid(context))){
					if(Settings.getTreatmentGRID(context).equals(memberIDFromIntent)){
						Settings.setTreatmentCNC(context, nickName);	
					}
				}
				// Uploads only a newly cropped avatar. In add mode, the new member's id comes from
				// getDAT. The image is stored locally without waiting for the upload, and the
				// bytes are cleared so that a later save does not send them again.
				if (avatarData != null) {
					if(StringUtils.isNull(memberIDFromIntent)){
						memberIDFromIntent = ((XMLDataObject) result).getDAT();
					}
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("PAR.3", memberIDFromIntent);
					paramsMap.put("PAR.4", Base64.encodeToString(
							avatarData, Base64.DEFAULT));
					new WSTask(FamilyMemberActivity.this, uploadListener,
							"KK20013|upload",
							paramsMap, 0).execute();
					AvatarUtil.store(avatarData, memberIDFromIntent);
					avatarData = null;
				}
				
				// 需要在此处记录治疗人
				if (!getIntent().getBooleanExtra("isRegister", false)) {
					// Outside registration, when the loaded ID matches the account's ID card, the
					// profile values in the settings preferences are updated too.
					if (!StringUtils.isNull(CSFZH)&&CSFZH.equals(Settings.getIDCard(context))) {
						SharedPreferences settings;
						SharedPreferences.Editor edit;
						settings = context.getSharedPreferences("settings",
								MODE_PRIVATE);
						edit = settings.edit();
						edit.putString("treatment_cnc", nickName);
						edit.putString("nickname", nickName);
						edit.putString("name", name);
						edit.putString("fileBM",fileBM);
						edit.putString("fileName", fileMC);
						edit.putString("fileUrl", fileURL);
						// The label comes from relationIndex and sex; index 3 gives "其他" for
						// either sex, and any other index writes no relation.
						if (relationIndex == 0 && "男".equals(sex)) {
							edit.putString("relation", "儿子");

						} else if (relationIndex == 0 && "女".equals(sex)) {
							edit.putString("relation", "女儿");

						} else if (relationIndex == 1 && "男".equals(sex)) {
							edit.putString("relation", "父亲");

						} else if (relationIndex == 1 && "女".equals(sex)) {
							edit.putString("relation", "母亲");
						} else if (relationIndex == 2 && "男".equals(sex)) {
							edit.putString("relation", "老公");
						} else if (relationIndex == 2 && "女".equals(sex)) {
							edit.putString("relation", "老婆");
						} else if (relationIndex == 3) {
							edit.putString("relation", "其他");
						}
						edit.putString("idcard", idcard);
						edit.putString("sex", sex);
						edit.commit();
					}
				}

				Toast.makeText(context,
						getString(R.string.add_success), Toast.LENGTH_LONG)
						.show();
				// Registration continues to the first page of MainActivity; otherwise the caller
				// receives RESULT_OK.
				if (getIntent().getBooleanExtra("isRegister", false)) {
					// 跳到主页
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("to", "TAG_FIRST_PAGE");
					context.startActivity(intent);
				}else{
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// A server error code is shown as-is, and focus moves to the ID field, where such
			// errors are expected to come from.
			if(errcode!=null){
				Toast.makeText(FamilyMemberActivity.this,
						errcode, Toast.LENGTH_LONG).show();
				mEtIdcard.requestFocus();
			}else{
				Toast.makeText(FamilyMemberActivity.this,
						getString(R.string.e_save), Toast.LENGTH_LONG).show();
			}
		}

	};

	// 上传头像
	WSTask.TaskListener uploadListener = new WSTask.TaskListener() {

		// The upload outcome is ignored; the avatar was already stored locally in saveMemberTask.
		@Override
		public void onSuccess(String action, Object result) {
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
		}
	};

	
	// 加载某个成员的信息
	WSTask.TaskListener loadTask = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {


			// A null result shows nothing, while an empty list shows the load error.
			if (result != null) {
				XMLObjectList o = (XMLObjectList) result;

				if (o.getContent() != null && o.getContent().size() != 0) {
					// Only the first row is used.
					HashMap<String, String> content = (HashMap<String, String>) o.getContent().get(0);
					try {
						// An IGX value that is missing or cannot be parsed leaves the previous
						// relationIndex in place.
						relationIndex = Integer.valueOf(content.get("IGX"));
					} catch (Exception e) {
					}
					name = content.get("CXM");
					nickName = content.get("CNC");
					sex = content.get("CXB");
					idcard = content.get("CSFZH");
					birthday = content.get("DCSNY");
					String avatarData = content.get("AVATAR");
					// Resetting CSFZH to the server value makes the next save compare against what
					// the server holds.
					CSFZH=content.get("CSFZH");
					fileMC=content.get("CDAQYMC");
					fileBM=content.get("CDAQYBM");
					fileURL=content.get("CJKDAURL");
					// 头像
					if (!Tools.isEmpty(avatarData)) {// 可修改为异步
						byte[] data = Base64.decode(avatarData,
								Base64.DEFAULT);
						AvatarUtil.store(data, memberIDFromIntent);
					}
					loadMember();

				} else {

					Toast.makeText(FamilyMemberActivity.this,
							getString(R.string.e_load), Toast.LENGTH_LONG)
							.show();

				}

			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(FamilyMemberActivity.this,
					getString(R.string.e_load), Toast.LENGTH_LONG)
					.show();
		}
	};
    private RadioGroup.OnCheckedChangeListener sexChanged=new RadioGroup.OnCheckedChangeListener() {                                 

        public void onCheckedChanged(RadioGroup group, int checkedId) {  
            
			// Replacing the adapter swaps the relation names shown for each position, so the same
			// index reads as a male or female relation.
			if (checkedId == R.id.rd_male) {
				mSpRelative.setAdapter(relativeAdapterMale);
			} else {
				mSpRelative.setAdapter(relativeAdapterFemale);
			}
        } 
    }; 

	/**
	 * 点击输入框以外区域时隐藏输入法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = false;
		// On a touch-down, the keyboard is hidden when Utils.isShouldHideInput approves for the
		// focused view, and the event then goes through normal dispatch. Other actions go to the
		// window first and then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (Utils.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			b = super.dispatchTouchEvent(ev);
		} else {
			b = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return b;
	}
    /**
     * Keeps the sex radio buttons in line with the ID number while it is typed or set by
     * loadMember.
     */
    class EditChangedListener implements TextWatcher {  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        }  
  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
  
        	String IDcard=s.toString().trim();
        	try {
				// From 17 characters on, position 16 decides the sex; checking a radio button also
				// fires sexChanged.
				if (IDcard.length() > 16) {
					String sex=whatSex(IDcard);
					if("女".equals(sex))
						rbFemale.setChecked(true);
					else
						rbMale.setChecked(true);
				}
				 // At exactly 18 characters, the radio buttons stop responding to taps, so the sex
				 // always follows the ID number. Any other length frees them again.
				 if(IDcard.length()==18){
		        	rbFemale.setClickable(false);
					rbMale.setClickable(false);
		        	
		        }else {
		        	rbFemale.setClickable(true);
					rbMale.setClickable(true);
				}
			} catch (Exception e) {
			}
        	
        }  
  
        @Override  
        public void afterTextChanged(Editable s) {  
  
            
        }  
  
    } 
}
