/*
 * Lets the user view and edit their personal profile (name, nickname, sex, email, ID card number,
 * city, service areas, health-file owner and avatar) and send it to the web service. On start it
 * first fetches the list of service areas, and only when that succeeds does it fetch the saved
 * profile, so the saved area codes can be matched against the loaded list and ticked. Edits stay
 * local until submit: CheckData validates the form and fills the name, email, idcard and birthday
 * fields, sendGirdInfo posts them, and submitTask writes the results to the "settings"
 * preferences, uploads a new avatar and decides where to go next. Navigation on submit and on back
 * depends on the "isRegister" and "tag" intent extras read in onCreate.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.AvatarUtil;
import com.calneno.cn.util.IdcardValidator;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.Utils;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.WiperSwitch;
import com.calneno.cn.webservice.NetAPI;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RoundImageViewByXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also registers as a WiperSwitch change listener; the callback only toasts the new state.
 */
public class EditPersonInfoActivity extends Activity implements WiperSwitch.OnChangedListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on these, so each must
	 * stay distinct.
	 */
	private static final int SELECT_CITY = 4;
	private static final int SELECT_FILE = 5;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private ListView mLvMyArea;

	private EditText mEdUserName;// 姓名
	private EditText mEdNickName;// 昵称
	private EditText mEdPhone;// 电话
	private EditText mEdEmail;// 邮箱
	private EditText mEdIdCard;// 身份证
	private EditText mEdBirthday;// 出生日期
	private EditText mEdHealthFile;// 健康档案
	private RadioButton mRbMale;// 男
	private RadioButton mRbFemale;// 女
	private EditText mEdCity;// 城市
	private EditText mEdArea;// 地区
	private CustomViewDialog selectPicDialog;
	private Button mBtnCancel;// 取消
	private Button mBtnSubmit;// 提交
	private Button mBtnEditArea;// 编辑服务区域
	private Button mBtnSelectPic;
	private LinearLayout mBtnBack;// 返回
	/**
	 * JPEG bytes of the cropped avatar, set by setImageView and held until a successful submit
	 * uploads them and clears the field; null means there is no new avatar to upload.
	 */
	private byte[] avatarData;
	private String nickName;// 昵称
	private String mobile;// 手机号
	private String sex;// 性别
	private String birthday;// 生日
	private String name;// 姓名
	private String idcard;// 身份证
	private String email;// 邮箱地址
	/**
	 * The eight characters at indexes 6 to 13 of the ID number loaded from the server, which the
	 * field shows as eight asterisks; CheckData puts them back in place of the asterisks before
	 * validating.
	 */
	private String cardSub = "";
	private String area;
	/**
	 * Caller marker from the "tag" extra; "100001" sends the user to MainActivity after submit or
	 * back, and "file" makes back return result code 100.
	 */
	private String tag;//标志位

	private Boolean hadcard = false;// 是否已有身份证
	private String cityCMC;// 所在城市的名称
	private String cityCBM;// 所在城市的编码
	private String fileBM;// 健康档案归属编码
	private String fileMC;// 健康档案归属名称
	private String fileURL;// 健康档案归属URL
	private View areaView;
	private Bitmap photo;// 保存头像
	private RoundImageViewByXfermode mIvAvatar;// 头像
	private String mMyGrid;
	/**
	 * Shared path the camera writes the full photo to and the crop step then reads from, so both
	 * steps must use this same file.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
	/**
	 * Codes of the chosen service areas in selection order; itemClick caps it at five and
	 * sendGirdInfo joins it with ";" for upload.
	 */
	private List<String> areaCBMs = new ArrayList<String>();// 服务区域
	/**
	 * Rows from the area list request, each a map with "CBM" (code) and "CMC" (name); a "checked"
	 * entry of "true" is added to a row to keep its tick across dialog openings.
	 */
	private ArrayList<HashMap<String, String>> allAreaList = new ArrayList<HashMap<String, String>>();
	private Button mbtnTake;// 拍照选择
	private Button mbtnCamera;
	private Activity context;
	private Dialog dialog;
	/**
	 * Created once in setUpView over allAreaList by reference, so rows added later by loadListener
	 * show after notifyDataSetChanged.
	 */
	private MyAreaListAdapter adapter = null;
	private SharedPreferences settings;
	private CustomViewDialog mDialog;
	/**
	 * True when opened from registration; cancel then reads "跳过", and submit continues to
	 * FamilyMemberActivity instead of returning.
	 */
	private boolean isRegister = false;// 获取注册的标志位

	/**
	 * Watches the ID card field and sets the sex radio buttons from the number as it is typed.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/* 如果身份证已经录入，自动判断男女 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String IDcard = s.toString().trim();
			try {
				// Once at least 17 characters are present, the 17th decides the sex through
				// whatSex; a non-digit there gives "" and falls through to male.
				if (IDcard.length() > 16) {
					String sex = whatSex(IDcard);
					if ("女".equals(sex)) {
						mRbFemale.setChecked(true);
					} else {
						mRbMale.setChecked(true);
					}
				}

				// The radios are locked only at exactly 18 characters, so the sex taken from a
				// complete number can't be changed by hand; deleting a character unlocks them
				// again.
				if (IDcard.length() == 18) {
					mRbFemale.setClickable(false);
					mRbMale.setClickable(false);
				} else {
					mRbFemale.setClickable(true);
					mRbMale.setClickable(true);
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_person_info_layout);
		Record.trackAccessEvent(this, "4001", "02", "编辑个人信息", "", "1");
		context = this;
		// setUpView must run first: it finds the views that setUpController attaches listeners to
		// and opens the settings preferences that loadPersonInfo reads the grid from.
		setUpView();
		isRegister = getIntent().getBooleanExtra("isRegister", false);// 获取注册的标志位
		tag = getIntent().getStringExtra("tag");// 来源标志
		ActivityStackManager.add(this);
		setUpController();
		// Starts the chained loading: areas first, then the profile from inside loadListener.
		loadData();
	}

	/**
	 * Requests all service areas; loadListener fills allAreaList and then calls loadPersonInfo.
	 */
	private void loadData() {
		new WSTask(this, loadListener, NetAPI.LOAD_HEALTH_AREAS, new HashMap<String, String>(),
				1).execute();
	}

	/* 加载用户基本信息 */
	private void loadPersonInfo() {
		HashMap<String, String> personParams = new HashMap<String, String>();
		// The profile is looked up by the "grid" value stored in preferences; with none stored, an
		// empty id is sent.
		personParams.put("CGRID", settings.getString("grid", ""));
		new WSTask(this, loadPersonInfoListener,
				"KK20016|getPersonInfo", personParams,
				1).execute();
	}

	private void setUpController() {
		mBtnEditArea.setOnClickListener(editAreaListener);// 编辑我的服务区域
		mBtnSelectPic.setOnClickListener(selectPicListener);// 设置头像
		mEdCity.setOnClickListener(selectProvinceListener);// 选择城市
		mBtnCancel.setOnClickListener(backListener);// 设置返回键
		mEdArea.setOnClickListener(editAreaListener);
		mEdHealthFile.setOnClickListener(selectFileListener);// 选择健康档案去向
		mBtnSubmit.setOnClickListener(submitListener);// 提交
		mEdIdCard.setOnFocusChangeListener(changeListener);// 对身份证的监听
		mEdIdCard.addTextChangedListener(new EditChangedListener());
	}

	private void setUpView() {
		Settings.getTipedIDcard(context);
		adapter = new MyAreaListAdapter(allAreaList);
		mBtnEditArea = (Button) findViewById(R.id.btn_edit_area);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit_edit_info);
		mBtnBack = (LinearLayout) findViewById(R.id.back);
		((TextView)findViewById(R.id.title)).setText("个人基本信息");
		mBtnBack.setOnClickListener(backListener);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel_edit);
		// The cancel button doubles as skip during registration; its listener is the same
		// backListener used for the back area.
		if(getIntent().getBooleanExtra("isRegister", false)){
			mBtnCancel.setText("跳过");
		}
		mEdUserName = (EditText) findViewById(R.id.et_name);
		mEdNickName = (EditText) findViewById(R.id.et_nickname);
		mEdPhone = (EditText) findViewById(R.id.et_mobile);
		mEdEmail = (EditText) findViewById(R.id.et_email);
		mEdIdCard = (EditText) findViewById(R.id.et_tv_label_idcard);
		mEdBirthday = (EditText) findViewById(R.id.et_birthday);
		mRbMale = (RadioButton) findViewById(R.id.rd_male);
		mRbFemale = (RadioButton) findViewById(R.id.rd_female);
		mEdArea = (EditText) findViewById(R.id.et_area);
		// The area, health file, birthday and city fields are made non-focusable so tapping them
		// fires their click listeners (pickers) instead of giving them focus for typing.
		mEdArea.setFocusable(false);
		mEdArea.setFocusableInTouchMode(false);
		mEdHealthFile = (EditText) findViewById(R.id.et_healthfile);
		mEdHealthFile.setFocusable(false);
		mEdHealthFile.setFocusableInTouchMode(false);
		mBtnSelectPic = (Button) findViewById(R.id.btn_select_pic);
		mIvAvatar = (RoundImageViewByXfermode) findViewById(R.id.iv_avatar);// 头像
		mEdBirthday.setFocusable(false);
		mEdBirthday.setFocusableInTouchMode(false);
		mEtTreatmentCard = (EditText) findViewById(R.id.et_ylcard);// 就诊卡号
		mEdCity = (EditText) findViewById(R.id.et_city);// 所在城市
		mEdCity.setFocusable(false);
		mEdCity.setFocusableInTouchMode(false);
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		mMyGrid = settings.getString("grid", "");
		// mobile comes only from preferences, defaulting to "NULL"; it is not read from the phone
		// field, and it is what sendGirdInfo sends as CSJH.
		mobile = settings.getString("mobile", "NULL");
		ImageView ivHome = (ImageView)findViewById(R.id.house);
		ivHome.setVisibility(View.INVISIBLE);
	}

	/* 显示已选服务区域的名称 */
	private void loadMyArea() {
		// Builds the display text in areaCBMs order, each matching name prefixed by a space; e.g.
		// codes [A, B] named X and Y give " X Y". Codes with no row in allAreaList are left out.
		String names = "";
		if (areaCBMs != null && allAreaList != null) {
			for (String cbm : areaCBMs) {
				for (HashMap<String, String> item : allAreaList) {
					if (cbm.equals(item.get("CBM"))) {
						names += " " + item.get("CMC");
					}
				}
			}
		}
		mEdArea.setText(names);
		mEdArea.invalidate();
	}

	/**
	 * Results with a non-OK code are ignored in every branch; exceptions, including a null Intent
	 * for the city or file result, are only logged through Record.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			try {
				if (resultCode == RESULT_OK) {
					// With EXTRA_OUTPUT set, the photo is in tempFile, so it is read from there
					// and sent to crop.
					startPhotoZoom(Uri.fromFile(tempFile));
				}
			} catch (Exception e) {
				Record.trackErrorEvent(context, "2", "4001", "02", e,
						"设置头像时出错", null);
			}
			break;
		case PHOTO_REQUEST_GALLERY:

			try {
				// A gallery pick returns a content Uri in the Intent, which goes to the same crop
				// step; the picture itself arrives later under PHOTO_REQUEST_CUT.
				if (data != null && resultCode == RESULT_OK) {
					startPhotoZoom(data.getData());
				}
			} catch (Exception e) {
				Record.trackErrorEvent(context, "2", "4001", "02", e,
						"设置头像时出错", null);
				return;
			}
			// 裁切结果在 PHOTO_REQUEST_CUT 分支中处理
			break;
		case PHOTO_REQUEST_CUT:
			try {
				// setImageView reads the Bitmap from the extras, which startPhotoZoom asked for
				// with return-data.
				if (data != null && resultCode == RESULT_OK) {
					setImageView(data);

				}
			} catch (Exception e) {
				Record.trackErrorEvent(context, "2", "4001", "02", e,
						"设置头像时出错", null);
			}
			break;
		case SELECT_CITY:
			// 城市
			try {
				// The city picker returns a name and a code; the code is kept only in cityCBM,
				// while sendGirdInfo later reads the name back from the text field.
				if (resultCode == RESULT_OK) {
					cityCMC = data.getStringExtra("city_cmc");
					cityCBM = data.getStringExtra("city_cbm");
					mEdCity.setText("" + cityCMC);
				}
			} catch (Exception e) {
				Record.trackErrorEvent(context, "2", "4001", "02", e,
						"设置头像时出错", null);
			}
			break;
		case SELECT_FILE:
			// 归属
			try {
				// The health-file picker returns a code, a name and a URL, all of which are sent
				// with the profile and saved to preferences after submit.
				if (resultCode == RESULT_OK) {
					fileBM = data.getStringExtra("file_bm");
					fileMC = data.getStringExtra("file_mc");
					fileURL = data.getStringExtra("file_url");
					mEdHealthFile.setText("" + fileMC);
				}
			} catch (Exception e) {
				Record.trackErrorEvent(context, "2", "4001", "02", e,
						"设置头像时出错", null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a rounded copy of the cropped picture at once and keeps full-quality JPEG bytes in
	 * avatarData for upload after a successful submit; with no extras nothing changes.
	 */
	private void setImageView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");

			// 圆角处理后的Bitmap
			mIvAvatar.setImageBitmap(AvatarUtil.toRoundCorner(photo, 180));

			// 保存到内存中,头像上传的时候提取数据
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// At quality 100 the upload size depends only on the 300x300 crop output.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			avatarData = baos.toByteArray();
		}
	}

	private void startPhotoZoom(Uri uri) {// 裁切图片
		Intent intent = new Intent("com.android.camera.action.CROP");// 设置类型数据
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with 300x300 output gives a square avatar; return-data makes the crop
		// screen hand back the Bitmap in extras rather than as a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);// 启动调用修剪照片的程序
	}

	/* 编辑服务区 */
	private View.OnClickListener editAreaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click inflates a fresh list and dialog, but the adapter and its row maps are
			// shared, so ticks survive between openings.
			View view = getLayoutInflater().inflate(R.layout.my_area_list_layout, null);
			mLvMyArea = (ListView) view.findViewById(R.id.lv_my_area);
			Button btnSaveMyArea = (Button)view.findViewById(R.id.btn_ok);
			btnSaveMyArea.setOnClickListener(saveMyAreaListener);
			if(allAreaList != null){
			mLvMyArea.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			}
			mLvMyArea.setOnItemClickListener(itemClick);
			// mDialog is kept so saveMyAreaListener can close it.
			mDialog = new CustomViewDialog(EditPersonInfoActivity.this, view);
		}
	};

	/**
	 * Toggles one area. The limit check blocks only adding: with five codes already chosen (size >
	 * 4), tapping an unticked row toasts and changes nothing, while tapping a ticked row still
	 * removes it.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> areaHashMap = allAreaList.get(position);
			String cbm = areaHashMap.get("CBM");/* 编码 */
			String checked = areaHashMap.get("checked");
			if (areaCBMs != null && areaCBMs.size() > 4 && !"true".equals(checked)) {
				ToastShowUtil.showToast(context, "最多添加5条！");
			} else {
				// The "checked" flag in the row map and membership in areaCBMs change together, so
				// the list ticks and the joined codes stay in step.
				if (!"true".equals(checked)) {
					areaCBMs.add(cbm);
					areaHashMap.put("checked", "true");
				} else if (areaCBMs != null) {
					areaCBMs.remove(cbm);
					areaHashMap.put("checked", "false");
				}
				adapter.notifyDataSetChanged();
				// Refreshes the area text field right away, before the dialog is closed.
				loadMyArea();
			}
		}
	};

	/**
	 * Only closes the dialog; selections were already applied on each tap, so there is nothing to
	 * save here.
	 */
	private View.OnClickListener saveMyAreaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDialog.close();
		}
	};


	/* 拍照上传头像 */
	private View.OnClickListener selectPicListener = new View.OnClickListener() {

		// Offers a two-choice list from R.array.select_pic_model: index 0 takes a photo into
		// tempFile, index 1 picks from the gallery, and any other index just closes.
		@Override
		public void onClick(View v) {
			Record.trackAccessEvent(context, "4001", "02", "设置头像", "",
					"2");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(R.array.select_pic_model, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (which == 0) {
						// 拍照
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);

						d.dismiss();
					} else if (which == 1) {
						// 相册
						Intent intent2 = new Intent();
						intent2.setType("image/*");
						intent2.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);

						d.dismiss();
					} else {
						d.dismiss();
					}
				}
			});
			dialog = builder.show();

		}

	};

	private View.OnClickListener cameraListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);

			selectPicDialog.close();
		}
	};

	private View.OnClickListener takeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent2 = new Intent();
			intent2.setType("image/*");
			intent2.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);

			selectPicDialog.close();
		}
	};

	private View.OnClickListener birthdayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/* 日期选择回调 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mEdBirthday.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
		}
	};

	/* 选择资料归属 */
	private View.OnClickListener selectFileListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The chosen code, name and URL come back in onActivityResult under SELECT_FILE.
			startActivityForResult(new Intent(EditPersonInfoActivity.this, SelectFileActivity.class), SELECT_FILE);
		}
	};

	/* 选择所在城市 */
	private View.OnClickListener selectProvinceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The chosen city comes back under SELECT_CITY.
			startActivityForResult(new Intent(EditPersonInfoActivity.this, SelectProvinceActivity.class),
					SELECT_CITY);
		}
	};


	/* 提交信息 */
	private View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a passing CheckData leads to sendGirdInfo, which validates again itself before
			// sending.
			if (CheckData()) {
				sendGirdInfo();
			}
		}
	};

	/* 加载用户基本信息 */
	WSTask.TaskListener loadPersonInfoListener = new WSTask.TaskListener() {

		// Fills the form from the first row of the profile reply. An error flag shows a load toast
		// and returns before loadMyArea; an exception while parsing is logged and reported through
		// onError, but the area text is still refreshed afterwards.
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				try {
					XMLObjectList o = (XMLObjectList) result;
					if (o.hasError()) {
						Toast.makeText(EditPersonInfoActivity.this, EditPersonInfoActivity.this.getString(R.string.e_load),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						HashMap<String, String> content = (HashMap<String, String>) o.getContent().get(0);
						mEdNickName.setText(content.get("CNC"));
						mEdUserName.setText(content.get("CXM"));
						// Server sex code "1" means male; any other value, including null, ticks
						// female.
						sex = content.get("CXB");
						if ("1".equals(sex)) {
							mRbMale.setChecked(true);
							mRbFemale.setChecked(false);
						} else {
							mRbMale.setChecked(false);
							mRbFemale.setChecked(true);
						}
						try {
						mEdPhone.setText(content.get("CSJH"));// 手机号
						mEdEmail.setText(content.get("CYX"));// 邮箱
						} catch (Exception e) { }
						/* 为服务分区赋值 */
						String[] cbms = content.get("CGZLYBM").split(";");
						// Saved codes come as one ";"-separated string; empty pieces and codes
						// already in areaCBMs are skipped so they aren't added twice, then
						// parseHealthArea ticks the matching rows.
						for (String CBM : cbms){
							if(!StringUtils.isNull(CBM) && areaCBMs.indexOf(CBM) == -1){
								areaCBMs.add(CBM);
							}
						}
						parseHealthArea();/* 转换为checkbox选项 */
						String CSFZH = content.get("CSFZH");
						// Longer numbers are masked: the first 6 and last 4 characters stay, and
						// the 8 between are shown as asterisks and kept in cardSub, so an
						// 18-character number still shows 18 characters.
						if (CSFZH != null && CSFZH.length() > 12) {
							cardSub = CSFZH.substring(6, 14);
							mEdIdCard.setText(CSFZH.substring(0, 6) + "********" + CSFZH.substring(CSFZH.length() - 4));
							mEdIdCard.setFocusable(true);
							mEdIdCard.setFocusableInTouchMode(true);
							hadcard = true;
						} else{
							mEdIdCard.setText(CSFZH);
						}
						mEtTreatmentCard.setText(content.get("CYLKH"));
						String cityName = content.get("CCZCSMC");
						// Placeholder city names from the server ("NULL" in any case, empty, or
						// "未知") are shown as an empty field.
						if(cityName == null || "NULL".equalsIgnoreCase(cityName) ||
								"".equals(cityName) ||"未知".equals(cityName)){
							cityName = "";
						}
						if(!StringUtils.isNull(content.get("CDAQYMC")))
						{
							mEdHealthFile.setText(content.get("CDAQYMC"));
						}
						// The health-file code, name and URL are taken as returned, even when the
						// name is empty and the field is left blank.
						fileBM = content.get("CDAQYBM");
						fileMC = content.get("CDAQYMC");
						fileURL = content.get("CJKDAURL");
						mEdCity.setText(cityName);// 所属城市
						cityCBM = content.get("CCZCSBM");
						cityCMC = content.get("CCZCSMC");
						mEdBirthday.setText(content.get("DCSNY"));// 出生年月日
						// A Base64 avatar is written to local storage under this user's grid and
						// read back from there to display, so the cached file and the screen show
						// the same picture.
						String avatarData = content.get("AVATAR");
						if (!Tools.isEmpty(avatarData)) {
							byte[] data = Base64.decode(avatarData, Base64.DEFAULT);

							AvatarUtil.store(data, mMyGrid);
							// 圆角处理后的Bitmap
							Bitmap avatar = AvatarUtil.loadAvatar(mMyGrid);
							if (avatar != null) {
								avatar = AvatarUtil.toRoundCorner(avatar, 180);
								mIvAvatar.setImageBitmap(avatar);
							}
						}
					}
				} catch (Exception e) {
					Record.trackErrorEvent(context, "2", "4001", "01", e,
							"登陆回调失败！", null);
					onError(null, null, null);
				}
				loadMyArea();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(EditPersonInfoActivity.this,
					getString(R.string.e_load), Toast.LENGTH_LONG)
					.show();
		}
	};

	/* 提交个人信息 */
	WSTask.TaskListener submitTask = new WSTask.TaskListener() {

		// Runs after the profile is accepted. It uploads any new avatar, writes the submitted
		// values to preferences, and then routes: registration goes on to add family members, tag
		// "100001" opens MainActivity at the treatment tab, and other callers get RESULT_OK and
		// return.
		public void onSuccess(String action, Object result) {

			XMLObject xmlObject = (XMLObject) result;
			// Marks the user as needing refresh through Settings.
			Settings.setRefreshUser(context, true);
			// 上传头像
			if (avatarData != null) {
				String grid;

				// 获取grid
				if (StringUtils.isNull(Settings.getGrid(context))) {
					grid = xmlObject.getDAT();
				} else {
					grid = settings.getString("grid", "null_id");
				}
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("PAR.3", grid);
				paramsMap.put("PAR.4", Base64.encodeToString(avatarData, Base64.DEFAULT));

				new WSTask(EditPersonInfoActivity.this, uploadListener, "KK20013|upload", paramsMap,
						0).execute();

				// The avatar is cached locally under the same grid, and avatarData is cleared so a
				// later submit doesn't upload it again.
				AvatarUtil.store(avatarData, grid);

				avatarData = null;// 释放内存
			}

			SharedPreferences.Editor editor = settings.edit();
			// Only a non-empty DAT replaces the stored grid, so a reply that carries no id keeps
			// the existing one.
			if (!StringUtils.isNull(xmlObject.getDAT())) {
				editor.putString("grid", xmlObject.getDAT());
			}

			// The "my_" keys are always written; the plain keys below are copied only when the
			// grid from Settings equals the treatment grid.
			editor.putString("my_nickname", nickName);
			editor.putString("my_name", name);
			editor.putString("mobile", mobile);

			editor.putString("sfzh", idcard);
			editor.putString("mysex", sex);
			editor.putString("myfileBM", fileBM);
			editor.putString("myfileName", fileMC);
			editor.putString("myfileUrl", fileURL);
			if (Settings.getGrid(context).equals(Settings.getTreatmentGRID(context))) {
				editor.putString("name", name);
				editor.putString("nickname", nickName);
				editor.putString("idcard", idcard);
				editor.putString("sex", sex);
				editor.putString("treatment_grid", xmlObject.getDAT());
				editor.putString("fileBM", fileBM);
				editor.putString("fileName", fileMC);
				editor.putString("fileUrl", fileURL);
			}
			// The first commit covers the profile keys; the registration branch adds its keys to
			// the same editor and commits again.
			editor.commit();

			Toast.makeText(getBaseContext(), getString(R.string.add_success), Toast.LENGTH_LONG).show();

			if (isRegister) {// 注册时用到
				editor.putString("name", name);
				editor.putString("nickname", nickName);
				editor.putString("treatment_grid", xmlObject.getDAT());
				editor.putString("idcard", idcard);// 身份证
				editor.putString("sex", sex);
				editor.commit();
				Intent itAddFamily = new Intent(context, FamilyMemberActivity.class);// 添加家庭成员
				itAddFamily.putExtra("isRegister", isRegister);
				startActivity(itAddFamily);
				EditPersonInfoActivity.this.finish();
			} else {
				// Unlike the other branches, this one starts MainActivity without finishing this
				// screen.
				if("100001".equals(tag)){/* 返回主界面的就诊页 */
					Intent intent = new Intent(context,MainActivity.class);
					intent.putExtra("to", "TAG_TREATMENT");
					intent.putExtra("paySucess", true);
					startActivity(intent);
				}else {/* 个人信息编辑进来 */
					setResult(RESULT_OK);
					EditPersonInfoActivity.this.finish();
				}
			}

		}

		// Only two error forms get a message: codes starting with "005" show the duplicate-ID
		// string, and texts starting with "身份证" are shown as they are; both move focus to the ID
		// field. Other failures give no feedback here.
		public void onError(String action, String errcode, Exception ex) {
			if (errcode != null && errcode.startsWith("005")) {
				Toast.makeText(EditPersonInfoActivity.this, EditPersonInfoActivity.this.getString(R.string.has_idcard),
						Toast.LENGTH_LONG).show();
				mEdIdCard.requestFocus();
			} else if (errcode != null && errcode.startsWith("身份证")) {
				Toast.makeText(EditPersonInfoActivity.this, errcode, Toast.LENGTH_LONG).show();
				mEdIdCard.requestFocus();
			}
		}
	};

	/**
	 * The result of the avatar upload is ignored on both success and failure.
	 */
	WSTask.TaskListener uploadListener = new WSTask.TaskListener() {

		public void onSuccess(String action, Object result) {

		}

		public void onError(String action, String errcode, Exception ex) {
		}
	};

	/* 返回监听 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same routing as onBackPressed: registration and tag "100001" go to MainActivity, tag
			// "file" returns result code 100, and anything else returns RESULT_OK.
			if(isRegister || "100001".equals(tag)){
				Intent intent = new Intent(context,MainActivity.class);
				intent.putExtra("paySucess", true);
				startActivity(intent);
				finish();
			}/* 资料编辑返回 */
			else if("file".equals(tag)){
				setResult(100);
				finish();
			}/* 个人信息编辑进来 */
			else{
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	/**
	 * Shows the switch's new state as "true" or "false".
	 */
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		Toast.makeText(this, checkState + "", Toast.LENGTH_LONG).show();
	}

	/**
	 * Derives sex from the 17th character (index 16) of the ID number: an even digit gives "女" and
	 * an odd one gives "男"; a string shorter than 17 or a non-digit there gives "". For example, a
	 * 7 there gives "男".
	 */
	private String whatSex(String idCard) {
		int sexNumber = 0;
		String sex = "";
		try {
			sexNumber = Integer.parseInt(idCard.substring(16, 17));
		} catch (Exception e1) {
			return sex;
		}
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
	 * When the ID field loses focus and holds a valid 18-digit number, fills birthday and sex from
	 * it; invalid input leaves both as they are.
	 */
	private View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				String thisIdCard = mEdIdCard.getText().toString();
				if (new IdcardValidator().isValidate18Idcard(thisIdCard)) {// 合法
					mEdBirthday.setText(subIdcard(thisIdCard));
					String sex = whatSex(thisIdCard);
					try {
						if ("女".equals(sex)) {
							mRbFemale.setChecked(true);
						} else {
							mRbMale.setChecked(true);
						}
					} catch (Exception e) {
					}
				}
			}

		}

		// Formats characters 7 to 14 as year-month-day, e.g. "19900101" there gives "1990-01-01";
		// a too-short string gives "". Unlike the outer subIdcard, it does not trim.
		private String subIdcard(String thisIdCard) {
			String s = "";
			try {
				s = thisIdCard.substring(6, 10) + "-" + thisIdCard.substring(10, 12) + "-"
						+ thisIdCard.substring(12, 14);
			} catch (Exception e) {
			}
			return s;
		}
	};

	/* 检查输入信息 */
	public boolean CheckData() {
		// Validates the form in order and stops at the first failure with a toast. On success,
		// name, nickName, email, idcard, birthday and mTreatmentCard are set from the fields;
		// email may already be changed even when a later check fails.
		Resources res = getResources();
		// 检查name
		String thisName = mEdUserName.getText().toString();

		// The name must be non-empty, at most 10 characters, and free of characters StringUtils
		// treats as special.
		if (mEdUserName.getText() == null || Tools.isEmpty(thisName)) {
			Toast.makeText(this, res.getString(R.string.e_name), Toast.LENGTH_LONG).show();
			return false;
		}else if(thisName.length() > 10){
			Toast.makeText(this, res.getString(R.string.e_name_length), Toast.LENGTH_LONG).show();
			return false;
		} else if (StringUtils.hasSpecialCharacter(thisName)) {
			ToastShowUtil.showToast(context, res.getString(R.string.e_name_special));
			return false;
		}
		name = thisName;
		nickName = mEdNickName.getText().toString();
		// 检查邮箱
		String thisEmail = mEdEmail.getText().toString();
		// An empty email is replaced by "暂无" for the check below, which then also stores "暂无" in
		// email.
		if (mEdEmail.getText() == null || Tools.isEmpty(thisEmail)) {
			thisEmail = "暂无";
		} else {
			email = thisEmail;
		}
		// Accepts the email only if it contains both an "@" and a "." anywhere, in any order; e.g.
		// "a@b" becomes "暂无", while "a.b@c" is kept as typed.
		boolean hasAt = false;
		boolean hasPoint = false;

		char[] aemail = thisEmail.toCharArray();
		for (int i = 0; i < aemail.length; i++) {
			if (new StringBuilder(String.valueOf(aemail[i])).toString().equals("@")) {
				hasAt = true;
			}
			if (new StringBuilder(String.valueOf(aemail[i])).toString().equals(".")) {
				hasPoint = true;
			}
			if (hasAt & hasPoint) {
				break;
			}
		}
		if (!hasAt | !hasPoint) {
			email = "暂无";
		}
		// 检查身份证
		String thisIdcard = mEdIdCard.getText().toString();
		// Restores the masked middle digits from cardSub, so an unchanged masked field validates
		// as the full stored number; if the user edited the asterisks, the text no longer matches
		// and is validated as typed.
		thisIdcard = thisIdcard.replace("********", cardSub);
		if ( !StringUtils.isNull(thisIdcard) && new IdcardValidator().isValidate18Idcard(thisIdcard.trim())) {// 合法
			// The birth year (characters 7 to 10) must sort after "1900" as a string; for four
			// digits this is numeric, so 1900 fails and 1901 passes.
			if (!("1900".compareTo(thisIdcard.substring(6, 10)) < 0)) {
				Toast.makeText(this, res.getString(R.string.checkIdCard), Toast.LENGTH_LONG).show();
				mEdIdCard.requestFocus();
				return false;
			}
		} else {
			Toast.makeText(this, res.getString(R.string.checkIdCard), Toast.LENGTH_LONG).show();
			mEdIdCard.requestFocus();
			return false;
		}
		idcard = thisIdcard;

		// The birthday is always derived from the ID number, so whatever the birthday field shows
		// is not what is sent.
		birthday = subIdcard(idcard);

		// An empty treatment card number becomes "暂无".
		mTreatmentCard = mEtTreatmentCard.getText().toString();// 就诊卡号
		if (Tools.isEmpty(mTreatmentCard)) {
			mTreatmentCard = "暂无";
		}
		return true;
	}

	/* 从身份证中提取生日 */
	private String subIdcard(String thisIdCard) {
		// Returns "YYYY-MM-DD" from characters 7 to 14 after trimming, or "" if the string is too
		// short.
		String s = "";
		try {
			thisIdCard = thisIdCard.trim();
			s = thisIdCard.substring(6, 10) + "-" + thisIdCard.substring(10, 12) + "-" + thisIdCard.substring(12, 14);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Treatment card number set by CheckData; it defaults to "暂无" when empty.
	 */
	private String mTreatmentCard;
	private EditText mEtTreatmentCard;

	/* 提交用户资料 */
	private void sendGirdInfo() {
		// Validates again so the fields CheckData sets reflect the current input even when this is
		// called directly, as showTimeDialog does.
		if (CheckData()) {
			// The radio state is first mapped to "1"/"0" and then, below, to "男"/"女", which is the
			// form sent as CXB and saved to preferences.
			if (mRbMale.isChecked()) {
				sex = "1";
			} else {
				sex = "0";
			}
			// Each code is followed by ";", e.g. [A, B] becomes "A;B;"; the leading-";" check only
			// changes the string when the first code is empty.
			String tempCBMS = "";
			for (String CBM : areaCBMs) {
				tempCBMS += CBM + ";";
			}
			if (tempCBMS.indexOf(";") == 0) {
				tempCBMS = tempCBMS.substring(1);
			}
			/* 城市为空时记为未知 */
			cityCBM = changeIfEmpty(cityCBM);
			// The city name is taken from the text field, not from cityCMC; both city values fall
			// back to "未知" when empty.
			cityCMC = mEdCity.getText().toString();
			cityCMC = changeIfEmpty(cityCMC);
			if ("1".equals(sex)) {
				sex = "男";
			} else {
				sex = "女";
			}

			String requestParams = name + "|" + nickName + "|" + sex + "|" + birthday + "|" + mobile + "|" + idcard
					+ "|" + email + "|" + tempCBMS + "|" + cityCBM + "|" + cityCMC + "|" + mobile;
			
			Record.trackAccessEvent(context, "4001", "02", "保存个人基本信息", mobile, "2");
			HashMap<String, String> paramsMap = new HashMap<String, String>();

			// With a stored grid this is an UPDATE for that grid, and the ID number is sent only
			// when it differs from the one in Settings; without a grid it is an ADD that always
			// carries the ID number.
			if (!StringUtils.isNull(Settings.getGrid(context))) {
				if (!idcard.equals(Settings.getSFZH(context))) {
					paramsMap.put("CSFZH", idcard);
				}
				paramsMap.put("CTYPE", "UPDATE");// 更新信息
				paramsMap.put("CGRID", Settings.getGrid(context));
			} else {
				paramsMap.put("CTYPE", "ADD");// 增加信息
				paramsMap.put("CSFZH", idcard);
			}

			paramsMap.put("CSJH", mobile);
			paramsMap.put("CNC", nickName);
			paramsMap.put("CYX", email);
			paramsMap.put("CXM", name);
			paramsMap.put("CXB", sex);
			paramsMap.put("DCSNY", birthday);
			paramsMap.put("CGZLYBM", tempCBMS);
			paramsMap.put("CCZCSBM", cityCBM);
			paramsMap.put("CCZCSMC", cityCMC);
			paramsMap.put("CDAQYBM", fileBM);
			paramsMap.put("CDAQYMC", fileMC);
			paramsMap.put("CJKDAURL", fileURL);
			// The reply is handled by submitTask.
			new WSTask(this, submitTask, "KK20016|perfectInfo",
					paramsMap, 0).execute();
		}
	}

	/**
	 * Any value Tools.isEmpty accepts becomes "未知".
	 */
	private String changeIfEmpty(String value) {
		return Tools.isEmpty(value) ? "未知" : value;
	}

	@Override
	protected void onDestroy() {
		// Releases the avatar bytes and recycles the cropped Bitmap; photo must not be used after
		// this.
		avatarData = null;
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The back key follows the same routing as backListener.
	 */
	@Override
	public void onBackPressed() {
		if(isRegister || "100001".equals(tag)){
			Intent intent = new Intent(context,MainActivity.class);
			intent.putExtra("paySucess", true);
			startActivity(intent);
			finish();
		}/* 资料编辑返回 */
		else if("file".equals(tag)){
			setResult(100);
			finish();
		}/* 个人信息编辑进来 */
		else{
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Renders allAreaList rows as a name with a checkbox whose state comes from the row's
	 * "checked" entry.
	 */
	class MyAreaListAdapter extends BaseAdapter {

		private List<HashMap<String, String>> datas;

		public MyAreaListAdapter(List<HashMap<String, String>> datas) {
			// Keeps the list by reference, so later additions to allAreaList appear after
			// notifyDataSetChanged.
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, so the checkbox is set on every call, including back to
			// unchecked.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.my_area_list_item_layout, null);
			}
			TextView tvAreaName = (TextView) view.findViewById(R.id.tv_area_name);
			HashMap<String, String> hashMap = datas.get(position);
			tvAreaName.setText(hashMap.get("CMC"));

			CheckBox cbArea = (CheckBox) view.findViewById(R.id.cb_area);
			String checked = hashMap.get("checked");
			if ("true".equals(checked)) {
				cbArea.setChecked(true);
			} else {
				cbArea.setChecked(false);
			}
			return view;
		}
	}

	/* 初始化服务区域 */
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		// A null result only toasts. Otherwise the rows are appended to allAreaList, and only then
		// is the profile requested, so parseHealthArea runs against a filled list.
		@Override
		public void onSuccess(String action, Object result) {
			if (result == null) {
				Toast.makeText(EditPersonInfoActivity.this, EditPersonInfoActivity.this.getString(R.string.e_load_info),
						Toast.LENGTH_LONG).show();

			} else {
				XMLObjectList xmlObjectList = (XMLObjectList) result;
				allAreaList.addAll(xmlObjectList.getContent());
				loadPersonInfo();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(EditPersonInfoActivity.this,
					EditPersonInfoActivity.this.getString(R.string.e_load_info) + "", Toast.LENGTH_LONG).show();
		}
	};

	/* 点击输入框以外区域时隐藏输入法 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down, hides the keyboard when Utils decides the touch is outside the focused
		// input, then lets the normal dispatch handle the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (Utils.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			// Other events go to the window first and fall back to onTouchEvent, matching
			// Activity's normal dispatch order; without this no view would receive them.
			return true;
		}
		return onTouchEvent(ev);
	}
	
	

	/* 根据已选编码初始化勾选项 */
	private void parseHealthArea() {
		// Only adds ticks for codes in areaCBMs; it never clears existing ticks.
		for (HashMap<String, String> map : allAreaList) {
			String cbm = map.get("CBM");
			if (areaCBMs != null && cbm != null) {
				int check = areaCBMs.indexOf(cbm);
				if (check != -1) {
					map.put("checked", "true");
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a confirmation dialog themed with R.style.custom_dialog that can't be dismissed by the
	 * back key or a touch outside. Only type 0 gets content: the view with id button_ok submits
	 * through sendGirdInfo, and the one with id button_cancel closes the dialog. Other types show
	 * an empty dialog.
	 */
	public void showTimeDialog(Context context, int type) {

		// 通过自定义的ContextThemeWrapper改变主题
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
		if (type == 0) {
			// 加载自定义的Layout
			window.setContentView(R.layout.activity_add_girg_info);
			window.setGravity(Gravity.CENTER);
			Button cancel = (Button) window.findViewById(R.id.button_ok);
			Button summit = (Button) window.findViewById(R.id.button_cancel);

			summit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendGirdInfo();
				}
			});

		}

	}
}
