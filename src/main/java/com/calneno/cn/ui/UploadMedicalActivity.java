/*
 * Collects one outpatient visit and sends it to a web service in two stages: hospital, date, up to
 * three symptoms and two sicknesses, amount, notes, captions and photos in three sections.
 * Selection views report choices through onComplete, which writes "id|text" entries into the
 * shared params map. Save validates the form, fills the rest of params and runs the
 * "KK20091|upload" task. When that succeeds, its returned data becomes SJID, and uploadImage posts
 * each photo as Base64 in its own request on a worker thread. Progress goes to uploadImageHandler,
 * which ends the activity with result 2 after the last image is answered.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.Utils;
import com.calneno.cn.view.AbsView;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.UploadTreatmentSelectView;
import com.calneno.cn.webservice.NetAPI;
import com.calneno.cn.webservice.WSTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UploadMedicalActivity extends Activity {

	private LinearLayout mBack;
	private Button mSave;
	private TextView mTitle;
	private EditText mHospital;
	private EditText mDate;
	private Button mBtnSickness;
	private Button mBtnSickness2;
	private Button mBtnSymptom1;
	private Button mBtnSymptom2;
	private Button mBtnSymptom3;
	private EditText mDetails;
	private EditText mMoney;
	private EditText mBingliInfo;
	private EditText mChufangInfo;
	private EditText mBaogaodanInfo;
	private ImageView mBinli;
	private ImageView mChufang;
	private ImageView mBaogaodan;
	private LinearLayout mLLBingli;
	private LinearLayout mLLChufang;
	private LinearLayout mLLBaogaodan;
	/**
	 * Set by the add-picture clicks just before the chooser opens, and read by setImageView to
	 * pick which section layout gets the new thumbnail.
	 */
	private ImageView mSelectedView = null;
	/**
	 * Maps each thumbnail's tag number to its decoded bitmap. Entries stay after a thumbnail is
	 * deleted, but uploadImage reads only views still in the layouts. clearImage recycles every
	 * entry and sets the map to null.
	 */
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private Activity context;
	/**
	 * Holds the picture-source chooser shown by showSelectPicDialog.
	 */
	Dialog dialog;

	private static final int PHOTO_REQUEST_TAKEPHOTO = 4;
	private static final int PHOTO_REQUEST_GALLERY = 5;
	/**
	 * Fixed camera output path in the external storage root, so each capture overwrites the
	 * previous file; onActivityResult deletes it after decoding.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			"temp.jpg");
	/**
	 * Most recently decoded picture; setImageView also stores the same bitmap in bitmaps.
	 */
	private Bitmap photo;
	/**
	 * Shared by onComplete, which adds the SYMPTOM1-3, SICKNESS1-2 and hospital entries, and
	 * upload, which adds the remaining fields before sending.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	// 监听
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.back:
				// More than 2 counted fields means enough input to ask before leaving; the
				// positive button frees the bitmaps before finishing.
				if (countFilledFields() > 2) {
					CustomAlertDialog alert = new CustomAlertDialog(context,
							"你输入的内容没有保存，是否退出");
					alert.setOnPositiveClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							clearImage();
							finish();
						}
					});
				} else {
					clearImage();
					finish();
				}

				break;
			case R.id.save:
				Record.trackAccessEvent(context, "2003",
						"04", "保存手工上传门诊就诊信息", "",
						"2");
				String money = null;
				try {
					money = mMoney.getText().toString();
					try {
						// An empty amount skips the check, so the amount is optional.
						// Float.valueOf only tests that the text parses; a failure lands in the
						// inner catch, which focuses the field and stops the save.
						if (!StringUtils.isNull(money)) {
							Float.valueOf(money);
							// Rounds half-up to 4 places, e.g. "12.34567" becomes "12.3457" and
							// "12" becomes "12.0".
							money = String.valueOf(new BigDecimal(money).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue());
						}
					} catch (Exception e) {
						mMoney.requestFocusFromTouch();
						Toast.makeText(context, getString(R.string.e_money),
								Toast.LENGTH_LONG).show();
						return ;
					}
					// The checks run in this order and each failure stops the save with a toast:
					// amount format, hospital present, at least one symptom or sickness, then at
					// least one picture or caption.
					String hospital = mHospital.getText().toString();
					if (StringUtils.isNull(hospital)) {
						Toast.makeText(context,
								getString(R.string.input_hospital),
								Toast.LENGTH_LONG).show();
						mHospital.requestFocusFromTouch();
						return;
					}
					if(!itemHasData()){
						Toast.makeText(context,
								getString(R.string.e_input_symptom),
								Toast.LENGTH_LONG).show();
						return;
					}
					if(!hasMoreInfo()){
						Toast.makeText(context,
								getString(R.string.e_input_info),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Starts the asynchronous save; the outcome arrives in saveTask.
					upload();
				} catch (Exception e) {
					// An exception while gathering fields or starting the request is logged and
					// passed to saveTask.onError, which retries upload once if this is the first
					// failure.
					Record.trackErrorEvent(context,
							"2",
							"2003", "04", e, "");
					saveTask.onError(null, null, null);
				}
				break;
			case R.id.treatment_sj:
				showDatePicker();
				break;

			// Each selection case opens a picker bound to its button. It toggles the soft keyboard
			// only while the first symptom button still shows "+".
			case R.id.symptom1:

				new UploadTreatmentSelectView(context, "SYMPTOM",
						mBtnSymptom1, onComplete).createView();
				if ("+".equals(mBtnSymptom1.getText())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			case R.id.symptom2:

				new UploadTreatmentSelectView(context, "SYMPTOM",
						mBtnSymptom2, onComplete).createView();
				if ("+".equals(mBtnSymptom1.getText())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			case R.id.symptom3:
				new UploadTreatmentSelectView(context, "SYMPTOM",
						mBtnSymptom3, onComplete).createView();
				if ("+".equals(mBtnSymptom1.getText())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			case R.id.sickness:
				new UploadTreatmentSelectView(context, "SICKNESS",
						mBtnSickness, onComplete).createView();
				if ("+".equals(mBtnSymptom1.getText())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			case R.id.sickness2:
				new UploadTreatmentSelectView(context, "SICKNESS",
						mBtnSickness2, onComplete).createView();
				if ("+".equals(mBtnSymptom1.getText())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;

			case R.id.hospital:
				// 选择医院
				new UploadTreatmentSelectView(context, "HOSPITAL", mHospital,
						onComplete).createView();
				// The hospital picker always toggles the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.iv_add_binli:
				// A section accepts a new picture while its layout holds fewer than 4 children;
				// otherwise a limit toast is shown.
				if(mLLBingli.getChildCount() < 4){
					mSelectedView = mBinli;
					showSelectPicDialog();
					
				}else
					Toast.makeText(
							context,
							getString(R.string.add_pic_limit),
							Toast.LENGTH_LONG).show();
				
				break;
			case R.id.iv_add_chufang:
				if(mLLChufang.getChildCount() < 4){
					mSelectedView = mChufang;
					showSelectPicDialog();
					
				}else
					Toast.makeText(
							context,
							getString(R.string.add_pic_limit),
							Toast.LENGTH_LONG).show();
				
				break;
			case R.id.iv_add_baogaodan:
				if(mLLBaogaodan.getChildCount() < 4){
					mSelectedView = mBaogaodan;
					showSelectPicDialog();
					
				}else
					Toast.makeText(
							context,
							getString(R.string.add_pic_limit),
							Toast.LENGTH_LONG).show();
				
				break;
			default:
				break;
			}
		}

		private boolean itemHasData(){
			// The params entries are written by onComplete, so this passes once any symptom or
			// sickness holds a non-empty selection. Clearing a selection stores an empty value and
			// makes it fail again.
			return !StringUtils.isNull(params.get("SYMPTOM1"))
					||!StringUtils.isNull(params.get("SYMPTOM2"))
					||!StringUtils.isNull(params.get("SYMPTOM3"))
					||!StringUtils.isNull(params.get("SICKNESS1"))
					||!StringUtils.isNull(params.get("SICKNESS2"));
		}
	};

	protected boolean hasMoreInfo() {
		// Passes if any of the three picture layouts has a child or any of the three caption
		// fields has text.
		return mLLBingli.getChildCount() > 0 || mLLChufang.getChildCount() > 0 || mLLBaogaodan.getChildCount() > 0 || !StringUtils.isNull(mBingliInfo.getText().toString()) || !StringUtils.isNull(mChufangInfo.getText().toString()) ||  !StringUtils.isNull(mBaogaodanInfo.getText().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_medical_layout);
		context = this;
		Record.trackAccessEvent(context, "2003", "04",
				"手工上传门诊就诊信息", "", "1");
		ActivityStackManager.add(this);
		// setUpView must run before setUpController, because the listeners attach to the views it
		// looks up.
		setUpView();
		// Cached for the image requests made on the worker thread.
		GRID = Settings.getTreatmentGRID(context);
		setUpController();
	}

	private void setUpController() {
		// Every view shares the one click listener, which dispatches on view id.
		mBack.setOnClickListener(click);
		mSave.setOnClickListener(click);
		mDate.setOnClickListener(click);
		mBtnSickness.setOnClickListener(click);
		mBtnSickness2.setOnClickListener(click);
		mBtnSymptom1.setOnClickListener(click);
		mBtnSymptom2.setOnClickListener(click);
		mBtnSymptom3.setOnClickListener(click);
		mBinli.setOnClickListener(click);
		mChufang.setOnClickListener(click);
		mBaogaodan.setOnClickListener(click);
		mHospital.setOnClickListener(click);
	}

	// 选择医院 疾病 症状 回调方法
	AbsView.OnCompleteListener onComplete = new AbsView.OnCompleteListener() {

		@Override
		public void onComplete(int actionCode, String id, String text) {
			// actionCode is the id of the view the picker was opened for, and it decides which
			// params key and which view are updated.
			switch (actionCode) {
			case R.id.symptom1:
				mBtnSymptom1.setText(text);
				// An empty selection stores an empty value, which itemHasData treats as absent.
				// The button goes back to "+", which countFilledFields treats as unfilled.
				if (StringUtils.isNull(text)) {
					// An empty selection stores an empty value, and the button goes back to "+".
					params.put("SYMPTOM1", text);
					mBtnSymptom1.setText("+");
				} else {
					// Stored as the id, a bar, then the text; for example id 7 with text "cough"
					// gives "7|cough".
					params.put("SYMPTOM1", id + "|" + text.replace("\\|", ""));
					mBtnSymptom1.setText(text.replace("\\|", ""));
				}
				break;
			case R.id.symptom2:
				mBtnSymptom2.setText(text);
				if (StringUtils.isNull(text)) {
					params.put("SYMPTOM2", text);
					mBtnSymptom2.setText("+");
				} else {
					params.put("SYMPTOM2", id + "|" + text.replace("\\|", ""));
					mBtnSymptom2.setText(text.replace("\\|", ""));
				}
				break;
			case R.id.symptom3:
				if (StringUtils.isNull(text)) {
					params.put("SYMPTOM3", text);
					mBtnSymptom3.setText("+");
				} else {
					params.put("SYMPTOM3", id + "|" + text.replace("\\|", ""));
					mBtnSymptom3.setText(text.replace("\\|", ""));
				}
				break;
			case R.id.sickness:
				if (StringUtils.isNull(text)) {
					params.put("SICKNESS1", text);
					mBtnSickness.setText("+");
				} else {
					params.put("SICKNESS1", id + "|" + text.replace("\\|", ""));
					mBtnSickness.setText(text.replace("\\|", ""));
				}
				break;
			case R.id.sickness2:
				if (StringUtils.isNull(text)) {
					params.put("SICKNESS2", text);
					mBtnSickness2.setText("+");
				} else {
					params.put("SICKNESS2", id + "|" + text.replace("\\|", ""));
					mBtnSickness2.setText(text.replace("\\|", ""));
				}
				break;
			case R.id.hospital:
				if (StringUtils.isNull(text)) {
					// An empty choice stores "" and clears the field, so the hospital check on
					// save fails again.
					params.put("hospital", "");
					mHospital.setText("");
				} else {
					params.put("hospital", id + "|" + text.replace("\\|", ""));
					mHospital.setText(text.replace("\\|", ""));
					
				}
				break;
			}
		}
	};

	DatePickerDialog.OnDateSetListener setListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Month is 0-based in the callback, hence the +1; parts are not zero-padded.
			mDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	};
	private String GRID;
	public void upload() {
		
		// grid is read again from Settings, while the image requests use the GRID field cached in
		// onCreate.
		params.put("grid", Settings.getTreatmentGRID(context));
		// Sent exactly as displayed, padded from the default or unpadded after the picker's set
		// button.
		params.put("date", mDate.getText().toString());
		params.put("CAPTION", mDetails.getText().toString());
		String money = null;
		try {
			// If the text is not a number, including empty text, which BigDecimal rejects, the raw
			// text is sent instead.
			money = String.valueOf(new BigDecimal(mMoney.getText().toString()).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue());
		} catch (Exception e) {
			money = mMoney.getText().toString();
		}
		params.put("MONEY", money);
		params.put(
				"CASE_CAPTION",
				mBingliInfo
						.getText().toString());
		params.put(
				"MEDICAL_CAPTION",
				mChufangInfo.getText()
						.toString());
		params.put(
				"REPORT_CAPTION",
				mBaogaodanInfo
						.getText().toString());
		// The result arrives in saveTask: onSuccess starts the image stage and onError handles the
		// retry.
		new WSTask(context, saveTask, "KK20091|upload", params,
				2).execute();
	}
	// 保存数据 任务
	WSTask.TaskListener saveTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// The returned data string is used as SJID, so every image request refers to the
			// record just saved.
			XMLDataObject data = (XMLDataObject) result;
			uploadImage(data.getData());
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The first failure re-runs upload once; any later failure only shows a toast.
			if (isFirstSubmit) {
				upload();
				isFirstSubmit = false;
			}else{
				Toast.makeText(context, getString(R.string.e_save),
						Toast.LENGTH_LONG).show();
			}
		}

	};
	/**
	 * Cleared by the first onError call so the automatic retry happens at most once.
	 */
	private boolean isFirstSubmit = true;
	
	protected void uploadImage(final String SJID) {
		// All pictures are Base64-encoded here on the UI thread before the worker starts, so the
		// worker only sends strings.
		final List<ImageDataHolder> datas = new ArrayList<ImageDataHolder>();
		//上传病例图片信息
		for (int i = 0, count = mLLBingli.getChildCount() - 1; i < count; i++) {
			View child = mLLBingli.getChildAt(i);
			if(child != null){
				Bitmap bitmap = bitmaps.get(child.getTag());
				if(bitmap != null){
					ImageDataHolder data = new ImageDataHolder();
					data.imageData = IOUtils.bitMapToBase64String(bitmap);
					data.COLUMN = "CBLTP";
					data.preFix = "BL";
					data.IDX = String.valueOf(i);
					datas.add(data);
				}
			}
		}
		//上传处方图片信息
		for (int i = 0, count = mLLChufang.getChildCount() - 1; i < count; i++) {
			View child = mLLChufang.getChildAt(i);
			if(child != null){
				Bitmap bitmap = bitmaps.get(child.getTag());
				if(bitmap != null){
					ImageDataHolder data = new ImageDataHolder();
					data.imageData = IOUtils.bitMapToBase64String(bitmap);
					data.COLUMN = "CCFTP";
					data.preFix = "CF";
					data.IDX = String.valueOf(i);
					datas.add(data);
				}
			}
		}
		//上传检查报告单图片信息
		for (int i = 0, count = mLLBaogaodan.getChildCount() - 1; i < count; i++) {
			View child = mLLBaogaodan.getChildAt(i);
			if(child != null){
				Bitmap bitmap = bitmaps.get(child.getTag());
				if(bitmap != null){
					ImageDataHolder data = new ImageDataHolder();
					data.imageData = IOUtils.bitMapToBase64String(bitmap);
					data.COLUMN = "CBGTP";
					data.preFix = "BG";
					data.IDX = String.valueOf(i);
					datas.add(data);
				}
			}
		}
		try {
			// With no pictures the saved record is all there is, so the activity ends at once with
			// result 2.
			if (datas.size() > 0) {
				uploadProgress = getLayoutInflater().inflate(R.layout.upload_progress_layout, null);
				uploadingText = (TextView) uploadProgress.findViewById(R.id.uploading_text);
				progress = (ProgressBar) uploadProgress.findViewById(R.id.uplaodng_progress);
				uploading = new CustomViewDialog(context, uploadProgress);
				all = datas.size();
				// The bar's maximum is the image count, matching the count the handler compares
				// against to finish.
				progress.setMax(all);
				Message initMSG = new Message();
				// An index of -1 makes the handler show "0/all" before the first image is sent.
				initMSG.obj = -1;
				uploadImageHandler.sendMessage(initMSG);
				// Requests are sent one after another, each blocking this thread until the server
				// answers.
				new Thread(){
					@Override
					public void run() {
						HashMap<String, String> uploadParams = new HashMap<String, String>();
						for (int i = 0; i < datas.size() ; i++) {
							ImageDataHolder data = datas.get(i);
							uploadParams.clear();
							uploadParams.put("GRID", GRID);
							uploadParams.put("SJID", SJID);
							uploadParams.put("imageData", data.imageData);
							uploadParams.put("COLUMN", data.COLUMN);
							uploadParams.put("IDX", data.IDX);
							uploadParams.put("preFix", data.preFix);
							uploadParams.put("IDX", data.IDX);
							Object saved = null;
							try {
								saved = NetAPI.RequestDataFactory(context, "KK20091|uploadTreatmentImage", uploadParams);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A null result or an exception stops all remaining images. The
							// dismiss and toast are posted to the handler because views belong to
							// the main thread.
							if (saved == null) {
								uploadImageHandler.post(new Runnable() {
									public void run() {
										uploading.getDialog().dismiss();
										Toast.makeText(context, "上传图片失败！", Toast.LENGTH_LONG).show();
									}
								});
								return;
							}
							// 将引用置为 null 以释放资源
							data.imageData = null;
							data.COLUMN = null;
							Message msg = new Message();
							// Carries the 0-based index as a string; the handler adds 1 to get the
							// completed count.
							msg.obj = String.valueOf(i);
							// Sent only after an answer, so the count reaches all and the success path
							// runs only when no image was lost to a network error.
							uploadImageHandler.sendMessage(msg);
						}
						super.run();
					}
					
				}.start();
			}else{
				Toast.makeText(context, "上传成功！", Toast.LENGTH_LONG).show();
				clearImage();
				setResult(2);
				finish();
			}
		} catch (Exception e) {
			Toast.makeText(context, "上传图片失败！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Tag counter for thumbnails. It is incremented before use, so the first key is 1, and it is
	 * never reset, so keys stay unique after deletions.
	 */
	private int i = 0;
	/**
	 * Number of images in the current upload, set before the worker starts.
	 */
	public int all=0;
	View uploadProgress;
	private ProgressBar progress;
	private TextView uploadingText;
	private CustomViewDialog uploading;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	Handler uploadImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if((msg != null) && (msg.obj != null)){
				// For example, obj "2" with all 5 gives current 3, so the label reads "3/5".
				Integer current = Integer.valueOf(String.valueOf(msg.obj)) + 1;
				uploadingText.setText("正在上传图片("+current+"/"+all+")...");
				progress.setProgress(current);
				Log.e("msg.obj", String.valueOf(msg.obj));
				// Reached only after the last image's message, because a failed request returns
				// before sending one.
				if(all == current){
					Toast.makeText(context, "上传成功！", Toast.LENGTH_LONG).show();
					uploading.getDialog().dismiss();
					clearImage();
					uploading.getDialog().dismiss();
					setResult(2);
					finish();
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * One pending image request: Base64 data plus the COLUMN, preFix and IDX values sent with it.
	 */
	class ImageDataHolder{
		String imageData;
		String COLUMN;
		String preFix;
		String IDX;
	}
	/**
	 * 上传图片菜单
	 * */
	public void showSelectPicDialog() {
		Record.trackAccessEvent(
				context,
				"2003",
				"04",
				"上传门诊就诊信息 添加图片",
				"",
				"2");

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Item 0 opens the camera, item 1 the gallery, and any other choice only closes the menu.
		builder.setItems(R.array.select_pic_model,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent it = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to tempFile, so the take-photo
							// result reads that file rather than the returned intent.
							it.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
							dialog.dismiss();
						} else if (which == 1) {
							Intent it = new Intent();
							it.setType("image/*");
							it.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(it, PHOTO_REQUEST_GALLERY);
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				});
		dialog = builder.show();
	}
	/**
	 * Confirming removes the thumbnail from its section, which also drops it from uploadImage; its
	 * bitmap stays in the map until clearImage.
	 */
	protected void showDeleteDialog(final View view) {
		final CustomAlertDialog alert = new CustomAlertDialog(context,
				getString(R.string.delete_pic_alert));
		alert.setOnPositiveClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout parent = (LinearLayout) view.getParent();
				parent.removeView(view);
				alert.getDialog().dismiss();
			}
		});
		alert.setOnNegativeBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.getDialog().dismiss();
			}
		});
	}

	private void setUpView() {
		mSave = (Button) findViewById(R.id.save);
		mBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mHospital = (EditText) findViewById(R.id.hospital);
		mDetails = (EditText) findViewById(R.id.treatment_details);
		mBingliInfo = (EditText) findViewById(R.id.bl_shuoming);
		mChufangInfo = (EditText) findViewById(R.id.cf_shuoming);
		mBaogaodanInfo = (EditText) findViewById(R.id.bgd_shuoming);
		mMoney = (EditText) findViewById(R.id.treatment_money);
		mTitle.setText(getString(R.string.upload_treatment));
		mBtnSymptom1 = (Button) findViewById(R.id.symptom1);
		mBtnSymptom2 = (Button) findViewById(R.id.symptom2);
		mBtnSymptom3 = (Button) findViewById(R.id.symptom3);
		mBtnSickness = (Button) findViewById(R.id.sickness);
		mBtnSickness2 = (Button) findViewById(R.id.sickness2);
		mTitle.setFocusableInTouchMode(true);
		mTitle.requestFocusFromTouch();
		mDate = (EditText) findViewById(R.id.treatment_sj);
		// Date and hospital are not focusable, so a tap reaches the click listener, which opens a
		// picker instead of the keyboard.
		mDate.setFocusable(false);
		mDate.setFocusableInTouchMode(false);
		mHospital.setFocusable(false);
		mHospital.setFocusableInTouchMode(false);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		// The default date is today, zero-padded as yyyy-MM-dd.
		mDate.setText(format.format(new Date()));
		mBinli = (ImageView) findViewById(R.id.iv_add_binli);
		mChufang = (ImageView) findViewById(R.id.iv_add_chufang);
		mBaogaodan = (ImageView) findViewById(R.id.iv_add_baogaodan);
		mLLBingli = (LinearLayout) findViewById(R.id.ll_bl);
		mLLChufang = (LinearLayout) findViewById(R.id.ll_cf);
		mLLBaogaodan = (LinearLayout) findViewById(R.id.ll_baogaodan);
		((ImageView)findViewById(R.id.house)).setVisibility(View.INVISIBLE);
	}

	protected void showDatePicker() {
		final int myear;
		final int mmonth;
		final int mday;

		final Calendar instance = Calendar.getInstance();
		myear = instance.get(Calendar.YEAR);
		mmonth = instance.get(Calendar.MONTH);
		mday = instance.get(Calendar.DAY_OF_MONTH);
		final DatePicker datePicker = new DatePicker(context);
		// Blocking descendant focus stops typing into the picker's inner fields, so dates can only
		// be changed by its controls.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);// 只允许查看，不允许修改
		datePicker.init(myear, mmonth, mday,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// A date later than today snaps back to today; a year before 1949 snaps to
						// the fixed floor given to init, whose month argument is 0-based.
						if (isDateAfter(view))
							view.init(myear, mmonth, mday, this);
						if (isDateBefore(view))
							view.init(1949, 11, 30, this);
					}

					private boolean isDateAfter(DatePicker tempView) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String now = sdf.format(new Date());

						int month = (tempView.getMonth() + 1);
						int day = tempView.getDayOfMonth();
						// Zero-padding makes the text comparable with today's, e.g. month 3 and
						// day 7 become "03" and "07".
						String selected = tempView.getYear()
								+ "-"
								+ (month > 9 ? month
										: ("0" + month))
								+ "-"
								+ (day > 9 ? day
										: ("0" + day));

						// A string comparison gives date order here because both sides are
						// yyyy-MM-dd with four-digit years.
						if (selected.compareTo(now) > 0)
							return true;
						return false;
					}

					private boolean isDateBefore(DatePicker tempView) {
						if (tempView.getYear() < 1949)
							return true;
						return false;
					}
				});

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						datePicker.getYear() + "年" + (datePicker.getMonth() + 1)
								+ "月" + datePicker.getDayOfMonth() + "日")
				.setView(datePicker)
				.setNeutralButton("设置",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Written unpadded, e.g. month index 2 and day 5 end in "-3-5".
								String result = datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
								mDate.setText(result);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) {
				try {
					// Reads the file the camera wrote, not the returned intent, which may be null
					// for this request.
					FileInputStream fis = new FileInputStream(tempFile);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A 100 KB scratch buffer reused by the decoder during decoding.
					options.inTempStorage = new byte[100 * 1024];
					// Each side is divided by 4, so a 4000x3000 photo decodes to 1000x750.
					options.inSampleSize = 4; // width高在设置为原来的四分一
					// RGB_565 uses 2 bytes per pixel, so 1000x750 takes about 1.5 MB.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					photo = BitmapFactory.decodeStream(fis, null, options);
					fis.close();
					// The decoded bitmap no longer needs the file, and the next capture reuses the
					// same path.
					tempFile.delete();
					data = null;
					System.gc();
					setImageView(photo);
				} catch (Exception e) {
					try {
						Toast.makeText(context, getString(R.string.e_save_img), Toast.LENGTH_LONG).show();
					} catch (Exception e2) {
						Record.trackErrorEvent(context, "1", "2003", "04", e2, "");
						Toast.makeText(context, "获取图片失败！", Toast.LENGTH_LONG).show();
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case PHOTO_REQUEST_GALLERY:
			// Gallery results carry the picked image as a content URI in the intent, so a missing
			// intent is ignored.
			if (data != null && resultCode == RESULT_OK) {
				try {
					Uri tempData = data.getData();
					if (tempData != null) {
						try {
							InputStream is = getContentResolver()
									.openInputStream(tempData);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inTempStorage = new byte[100 * 1024];
							options.inSampleSize = 4; // width高在设置为原来的四分一
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inPurgeable = true;
							options.inInputShareable = true;
							photo = BitmapFactory.decodeStream(is, null, options);
							is.close();
							data = null;
							System.gc();
							setImageView(photo);
						} catch (Exception e) {
							Toast.makeText(context, getString(R.string.e_save),
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					Record.trackErrorEvent(context, "1", "2003", "04", e, "");
					Toast.makeText(context, "获取图片失败！", Toast.LENGTH_LONG).show();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setImageView(Bitmap map) {
		LinearLayout thisLayout = null;
		// mSelectedView must already be set; the add-picture clicks set it before the chooser
		// opens, and an unknown id adds nothing.
		switch (mSelectedView.getId()) {
		case R.id.iv_add_binli:
			thisLayout = mLLBingli;
			break;
		case R.id.iv_add_chufang:
			thisLayout = mLLChufang;
			break;
		case R.id.iv_add_baogaodan:
			thisLayout = mLLBaogaodan;
			break;
		}
		if(thisLayout!=null){
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(map);
			// Sizes and margins are raw pixels, not density-scaled units.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 130);
			lp.leftMargin = 10;
			lp.topMargin = 10;
			iv.setLayoutParams(lp);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(v);
				}
			});
			// Index 0 puts the newest thumbnail first, ahead of the existing children.
			thisLayout.addView(iv, 0);
			i++;
			bitmaps.put(i, map);
			// The tag is the link uploadImage follows from a thumbnail back to its bitmap.
			iv.setTag(i);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees bitmaps however the activity ends, including the back-key path that calls finish
		// without clearImage.
		clearImage();
		super.onDestroy();
	}

	private void clearImage() {
		// Both blocks are guarded, so a second call after an earlier clear does nothing.
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
		if (bitmaps != null) {
			Collection<Bitmap> values = bitmaps.values();
			for (Bitmap map : values) {
				if (map != null)
					map.recycle();
			}
			bitmaps = null;
		}
	}

	private int countFilledFields(){
		// Text fields count when non-empty and selection buttons count when their text is not "+";
		// the case text field is checked twice, so it adds 2.
		int i = 0;
		if (!"".equals(mHospital.getText()
						.toString())) {
			i++;
		}
		if (!"".equals(mBingliInfo.getText()
						.toString())) {
			i++;
		}
		if (!"+".equals(mBtnSymptom1.getText()
						.toString())) {
			i++;
		}

		if (!"+".equals(mBtnSymptom2.getText()
						.toString())) {
			i++;
		}
		if (!"+".equals(mBtnSymptom3.getText()
						.toString())) {
			i++;
		}
		if (!"+".equals(mBtnSickness.getText()
						.toString())) {
			i++;
		}
		if (!"+".equals(mBtnSickness2.getText()
						.toString())) {
			i++;
		}

		if (!"".equals(mBingliInfo.getText()
						.toString())) {
			i++;
		}
		if (!"".equals(mChufangInfo.getText()
						.toString())) {
			i++;
		}
		if (!"".equals(mBaogaodanInfo.getText()
						.toString())) {
			i++;
		}
		if (!"".equals(mMoney.getText()
						.toString())) {
			i++;
		}
		if (!"".equals(mDetails.getText().toString())) {
			i++;
		}
		return i;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Mirrors the on-screen back button; returning true consumes the key, so the system
			// does not also close the activity.
			if (countFilledFields() > 2) {
				CustomAlertDialog alert = new CustomAlertDialog(context,
						"你输入的内容没有保存，是否退出");
				alert.setOnPositiveClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						finish();
					}
				});
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 // On a press, the current focus is checked and the keyboard is hidden when
		 // Utils.isShouldHideInput decides the touch warrants it; the event is then dispatched
		 // normally.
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
		        // Other actions go straight to the window and fall back to onTouchEvent when no
		        // view consumes them.
		        return true;
		    }
		    return onTouchEvent(ev);
	}
}
