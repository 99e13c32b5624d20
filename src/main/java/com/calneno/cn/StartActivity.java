/*
 * Runs as a launch step with no layout. It empties the shared treatment list, drops the current
 * treatment object held in YiXinApp, runs InitialBusy.initial and then starts FluxTip.
 */
package com.calneno.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calneno.cn.busy.InitialBusy;
import com.calneno.cn.ui.FluxTip;

public class StartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void init(){
		/**
		 * 清除临时数据
		 */
		if(YiXinApp.treatmentList != null) YiXinApp.treatmentList.clear();
		if(YiXinApp.treatmentObject != null) YiXinApp.treatmentObject = null;
		InitialBusy.initial(this);
		Intent intent = new Intent(this, FluxTip.class);
		startActivity(intent);
		// Finishing keeps this step out of the back stack.
		finish();
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "StartActivity is destroy");
	}
}
