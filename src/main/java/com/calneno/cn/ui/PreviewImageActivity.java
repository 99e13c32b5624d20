/*
 * Shows one large image fetched from the web service. onCreate reads actionID, imageType and index
 * from the intent and sets the title from the image type. It then requests the image through the
 * loadLargeImage action. task decodes the returned Base64 string into a Bitmap and sets it as the
 * ImageView background. An error toasts the code and closes the screen, and onDestroy drops the
 * view reference and recycles the bitmap.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.ImageObject;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class PreviewImageActivity extends Activity {
	private Activity mContext;
	private String mActionID;
	private String mImageType;
	private Bitmap bitmap;
	private ImageView imageView = null;
	private String index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_view);
		mContext = this; 
		Intent intent = getIntent();
		mActionID = intent.getStringExtra("actionID");
		mImageType = intent.getStringExtra("imageType");
		index=intent.getStringExtra("index");
		setupView();
		loadData();
	}
	
	private void setupView(){
		TextView titleHead = (TextView) findViewById(R.id.title);
		LinearLayout back = (LinearLayout)findViewById(R.id.back);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		
		imageView = (ImageView)findViewById(R.id.image);
		// mImageType must be non-null here; only BL, CF and BG set a title, and any other value
		// leaves the layout's own title text.
		if(mImageType.equals("BL")){
			titleHead.setText(mContext.getString(R.string.summary_image));
		} else if(mImageType.equals("CF")){
			titleHead.setText(mContext.getString(R.string.chufang_image));
		} else if(mImageType.equals("BG")){
			titleHead.setText(mContext.getString(R.string.report_image));
		}
	}
	
	private void loadData(){
		HashMap<String, String> param = new HashMap<String, String>();
		// The three intent values are sent as positional parameters PAR.1 to PAR.3, in the order
		// action id, image type, index.
		param.put("PAR.1", mActionID);
		param.put("PAR.2", mImageType);
		param.put("PAR.3", index); 
		WSTask loadTask = new WSTask(mContext, task, "KK10006|loadLargeImage", param,
				4);
		loadTask.execute();
	}
	
	WSTask.TaskListener task = new WSTask.TaskListener(){

		@Override
		public void onSuccess(String action, Object result) {
			ImageObject imageObject = (ImageObject)result;
			// onDestroy nulls imageView, so a reply that arrives after the screen is destroyed is
			// dropped before any bitmap is decoded.
			if(imageView == null){
				return;
			}
			bitmap = ImageUtils.base64ToImage(imageObject.getImageStr()); 
			if(bitmap != null){
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) { 
			Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
			finish();
		}
		
	};

	@Override
	protected void onDestroy() { 
		if(imageView != null){
			imageView = null;
		}
		if(bitmap != null){
			// The bitmap is still the ImageView's background, so it is recycled only here, as the
			// screen goes away.
			bitmap.recycle();
			bitmap = null; 
		}
		super.onDestroy();
	}
	
	/**
	 * Back closes just this activity, the same as the title bar's back area.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
