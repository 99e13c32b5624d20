/*
 * Base for a screen section that builds its view, loads data and shows it with an HTML template.
 * refresh starts a load only when none is running, and errorListener lets an error view retry
 * through the same guard.
 */
package com.calneno.cn.view;

import android.util.Log;
import android.view.View;

public abstract class AbsTreatment {
	protected  boolean   isLoading=false;
	/*
	 * 显示
	 */
	public abstract void show(Object object,String templateHTML);

	public abstract View createView();
	
	public abstract void loadData();
	
	public void refresh(){
		// isLoading is set here and never cleared in this class, so the loadData implementation
		// must reset it, or no later refresh will run.
		if(!isLoading){
			isLoading=true;
			loadData();
			Log.d("bbb", "TreatementView");
		}
		
	}
	
	View.OnClickListener   errorListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d("bbb", "refresh");
			refresh();
		}
	};

	
}
