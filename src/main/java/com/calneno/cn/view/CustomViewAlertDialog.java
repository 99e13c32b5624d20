/*
 * Wraps an AlertDialog themed with custom_dialog that is shown at once, sized to 80% of the
 * display width with wrap-content height, and filled with the given layout.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.calneno.cn.R;

public class CustomViewAlertDialog {
	private Context context;
	private AlertDialog dialog;

	public CustomViewAlertDialog(Context context, View layout) {
		this.context = context;
		Context dialogContext = new ContextThemeWrapper(context,R.style.custom_dialog);  
	    dialog = new AlertDialog.Builder(dialogContext).create();  
		dialog.setTitle("");
		// Shown before the window attributes are changed, and the content view is set last. The
		// context must be an Activity because of the cast below.
		dialog.show();
        Window window = dialog.getWindow();  
        LayoutParams p = window.getAttributes();    
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高    
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;   //高度随内容    
        // For example, a 1080 px wide display gives an 864 px dialog.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8    
        window.setAttributes(p);     //设置生效
        window.setContentView(layout);
	}
	public AlertDialog getDialog(){
		return dialog;
	}
	
}
