/*
 * Builds and shows a themed Dialog holding the given view, 90% of the display wide, with a
 * transparent window background. Back dismisses it but a touch outside does not. close dismisses
 * it.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.calneno.cn.R;

public class CustomViewDialog {	
	final Dialog dialog;
	@SuppressWarnings("deprecation")
	public CustomViewDialog(Activity context,View pView) {
		 		
		Context dialogContext = new ContextThemeWrapper(context,R.style.custom_dialog);  
		dialog = new Dialog(dialogContext);  
		dialog.setTitle("");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		// The dialog is shown only while the activity is not finishing. Otherwise it is created
		// but left unshown, and getDialog still returns it.
		if(context != null && !context.isFinishing()){
			dialog.show();
	        Window window = dialog.getWindow();  
	        LayoutParams p = window.getAttributes();    
	        WindowManager m = context.getWindowManager();
	        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高    
	        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;   //高度随内容    
	        // For example, a 1080 px wide display gives a 972 px dialog.
	        p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
	        window.setAttributes(p);     //设置生效
	        // A fully transparent background, so only the content view's own background is
	        // visible.
	        window.setBackgroundDrawable(new ColorDrawable(0));
	        window.setContentView(pView);
		}
	}
	public Dialog getDialog(){
		return dialog;
	}
	public void close(){
		dialog.dismiss();
	}
}
