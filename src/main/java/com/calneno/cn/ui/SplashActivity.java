/*
 * Decodes the begin1 drawable and shows it in the iv_init image view, which must exist in the
 * current content view.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.calneno.cn.R;

public class SplashActivity extends Activity {
	
	protected void setSplashImage(){
		Bitmap splashbitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.begin1);
		setSplashBitmap(splashbitmap);
	}
	
	protected void setSplashBitmap(final Bitmap bitmap){
		ImageView initImage = (ImageView) findViewById(R.id.iv_init);
		initImage.setImageBitmap(bitmap);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// This runs when the garbage collector finalizes the object, not when the activity is
		// destroyed.
		Log.d("ddd", "SplashActivity is destroy");
	}
	
}
