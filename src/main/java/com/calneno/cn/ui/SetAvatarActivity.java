/*
 * Lets the user replace their avatar with a camera photo or a gallery image, cropped square,
 * previewed with rounded corners and then uploaded. onCreate shows the stored avatar for the
 * current treatment GRID, or a default drawable if none is found. Both the camera and gallery
 * results go through startPhotoZoom, and the crop result reaches setImageView, which keeps the
 * bitmap in photo and its JPEG bytes in avatarData. save uploads avatarData as Base64 with the
 * GRID, stores it locally and clears both fields, and the activity finishes when the upload
 * succeeds. With nothing cropped, save just finishes.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.util.AvatarUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.webservice.WSTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

/**
 * 修改/上传 头像页面
 * 
 *
 */

public class SetAvatarActivity extends Activity {
	/*** 使用照相机拍照获取图片 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/*** 使用相册中的图片 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/*** 截取后的图片 */
	private static final int PHOTO_REQUEST_CUT = 3;
	private Activity context;
	private ImageView mImage;
	private ImageView mBack;
	private Button mTake;
	private Button mSave;
	private Button mSelect;

	private Bitmap photo;
	/*** 存储临时头像的文件目录地址 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			"temp.jpg");

	/**
	 * Stays null until a crop result arrives, and save branches on it: non-null means upload, null
	 * means just close.
	 */
	private byte[] avatarData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_avatar);
		context = this;
		setUpVeiw();
		setControlller();
	}

	private void setControlller() {
		mBack.setOnClickListener(click);
		mImage.setOnClickListener(click);
		mSave.setOnClickListener(click);
		mTake.setOnClickListener(click);
		mSelect.setOnClickListener(click);
	}

	private void setUpVeiw() {
		mBack = ((ImageView)findViewById(R.id.back));
		mImage = ((ImageView)findViewById(R.id.imageView1));
		mSave=((Button)findViewById(R.id.save));
		mTake=((Button)findViewById(R.id.take));
		mSelect=((Button)findViewById(R.id.select));
		// A null return means no stored avatar for this GRID, so the bundled default image is
		// shown instead.
		Bitmap avatar = AvatarUtil.loadAvatar(Settings.getTreatmentGRID(context));
		if(avatar == null){
			mImage.setImageResource(R.drawable.test_avatar);
		}else {
			mImage.setImageBitmap(avatar);
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 if (v.getId()==R.id.back) {
				onBack();
			} else if (v.getId()==R.id.select) {
				// 使用照相机拍照获取图片
				Intent takePictureFromCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Because EXTRA_OUTPUT is set, the photo goes to tempFile, which is why the camera
				// result case ignores picdata and crops from that file.
				takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(takePictureFromCameraIntent,
						PHOTO_REQUEST_TAKEPHOTO);
			} else if (v.getId()==R.id.take) {
				// 使用相册中的图片
				Intent selectPictureFromGalleryIntent = new Intent();
				// The picker returns the chosen image's URI in the result intent's data, which the
				// gallery result case passes to startPhotoZoom.
				selectPictureFromGalleryIntent.setType("image/*");
				selectPictureFromGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(selectPictureFromGalleryIntent,
						PHOTO_REQUEST_GALLERY);
			} else if (v.getId()==R.id.save) {
				save();
			}

		}
	};

	/**
	 * 添加头像后点击保存 
	 */
	protected void save() {
		if (avatarData != null) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			String cgrid = Settings.getTreatmentGRID(context);
			paramsMap.put("PAR.3", cgrid);
			// Base64.DEFAULT wraps the encoded text with line breaks.
			paramsMap.put("PAR.4", Base64.encodeToString(avatarData, Base64.DEFAULT));
			new WSTask(context, uploadListener, "KK20013|upload", paramsMap,
					0).execute();
			//存储到本地
			AvatarUtil.store(avatarData, cgrid);

			//释放内存
			avatarData = null;
			if (photo != null) {
				photo.recycle();
				photo = null;
			}
		} else {

			//释放内存
			avatarData = null;
			if (photo != null) {
				photo.recycle();
				photo = null;
			}
			finish();
		}
	}

	/**
	 * 上传头像监听
	 */
	WSTask.TaskListener uploadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			setResult(RESULT_OK);
			Toast.makeText(getBaseContext(), getString(R.string.add_success),
					Toast.LENGTH_LONG).show();
			SetAvatarActivity.this.finish();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The screen stays open here, but avatarData is already null, so the next save just
			// closes the screen.
			Toast.makeText(context, getString(R.string.e_save), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent picdata) {
		switch (requestCode) {
		// The camera result is taken from tempFile, so picdata is not read in this case.
		case PHOTO_REQUEST_TAKEPHOTO:
			try {
				if (resultCode == RESULT_OK) {
					startPhotoZoom(Uri.fromFile(tempFile));
				}
			} catch (Exception e) {
				Record.trackErrorEvent(context,"2","4001","02",e,"设置头像时出错",null);
			}
			break;

		case PHOTO_REQUEST_GALLERY:
			try {
				// A null intent, as when the picker returns no data, skips cropping.
				if (picdata != null) {
					if(resultCode == RESULT_OK) {
					startPhotoZoom(picdata.getData());
					}
				}
			} catch (Exception e) {
				Record.trackErrorEvent(context,"2","4001","02",e,"设置头像时出错",null);
				// On error, break leaves the switch.
				break;
			}
			break;

		case PHOTO_REQUEST_CUT:
			try {
				if (picdata != null) {
					if(resultCode == RESULT_OK) {
					setImageView(picdata);

					}
				}
			} catch (Exception e) {
				Record.trackErrorEvent(context,"2","4001","02",e,"设置头像时出错",null);
			}
			break;
		}
	}

	/**
	 * 裁剪选中的图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The extras ask for a 1:1 crop scaled to 300 by 300 pixels, with return-data set so the
		// bitmap comes back in the result's "data" extra, which setImageView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 截取后的图片 显示在控件上
	 * 
	 * @param picdata
	 */
	private void setImageView(Intent picdata) {

		// 返回数据
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");

			// 将写真设置为圆形图片
			Bitmap avatarBitmap = AvatarUtil.toRoundCorner(photo, 180);
			mImage.setImageBitmap(avatarBitmap);

			//压缩
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is encoded at JPEG quality 100; these bytes are what save uploads and
			// stores.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			avatarData = baos.toByteArray();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBack finishes the activity, and the key event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack() {
		SetAvatarActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
