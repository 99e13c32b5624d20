/*
 * Static helpers used across the app: small string getters and setters over one private
 * shared-preferences file, keyboard and network checks, money and date string formatting, view and
 * drawable teardown, and a text watcher that limits an amount field. Each getter and its setter
 * use the same file name and key, so a value written by a setter is what its getter returns. The
 * preference methods and the keyboard, network and formatting helpers keep no state between calls.
 * The price watcher writes to the static befs field, which is shared by every watcher it installs.
 */
package com.calneno.cn.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {

	
	/**
	 * Static, so the list lives as long as the process and is shared by every caller of this
	 * class.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static HashMap<String, String> downloadingAppInfo = new HashMap<String, String>();
	private static final LogUtils mLog = LogUtils.getLog(Utils.class);
    
	public static String getToken(Context context){
    	// Returns an empty string when no token has been stored yet.
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
    	return preferences.getString("sinaToken", "");
    }
    
    public static void setToken(Context context,String token){
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("sinaToken", token);
		// commit writes to disk synchronously, so a getter called right after this sees the new
		// value.
		edit.commit();
    }
    
    public static String getSinaUserName(Context context){
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
    	return preferences.getString("sinaUserName", "");
    }
    
    public static void setSinaUserName(Context context,String userName){
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("sinaUserName", userName);
		edit.commit();
    }
    /**
	 * 关闭输入法
	 * @param context
	 */
	public static void closeInputMethod(Context context){
		// Fetched from the application context, so the lookup works the same for activity and
		// non-activity contexts.
		InputMethodManager imm = 
				(InputMethodManager)(context.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE));
		
		// Hiding by the decor view's window token only works for an Activity; any other context
		// falls back to a toggle.
		if (context instanceof Activity && ((Activity) context).getWindow() != null) {
			imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
		} else {
			// A toggle flips the keyboard's current state, so when the keyboard is already hidden
			// this branch can show it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
    
	public static String getSinaPwd(Context context){
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
    	return preferences.getString("sinaPwd", "");
    }
    
    public static void setSinaPwd(Context context,String pwd){
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("sinaPwd", pwd);
		edit.commit();
    }
    
	public static void setShareApp(Context context,String pwd){
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("shareapp", pwd);
		edit.commit();
    }
    
    public static String getShareApp(Context context){
    	SharedPreferences preferences=context.getSharedPreferences("sina.prefs", Activity.MODE_PRIVATE);
    	return preferences.getString("shareapp", "");
    }
    
    
    
	/**
	 * Answers false only when there is an active network and it is WiFi. No active network, or any
	 * other network type, gives true.
	 */
	public static boolean isCtwapType(Context mContext){
		ConnectivityManager netConnMgr ;
		netConnMgr = (ConnectivityManager) mContext  
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = netConnMgr.getActiveNetworkInfo();
		if(info == null){
			return true;
		}else {
			if (info.getType() != ConnectivityManager.TYPE_WIFI) {
				return true;
			}else {
				return false;
			}
		}
		
	}
	
	public static boolean isSystemPackage(String pkgName)
    {
		// Null or empty names count as system packages; otherwise the name must match one of the
		// three patterns in full, since matches anchors the whole string.
		return (pkgName == null || "".equals(pkgName)) || pkgName.matches("com\\.android\\..*") || pkgName.matches("android")
    	       ||pkgName.matches("com\\.sec\\.android\\.app\\..*");
    }

 // 解析分转元（人民币计算）
	public static String parseRMB(String fen) {
		if(!"0".equals(fen)){
			int f = 0;
			try {
				f = Integer.parseInt(fen);
			} catch (Exception e) {
			}
			double ff = f/100.0;
			fen = String.valueOf(ff);

		}
		return fen;
	}
	
	public static String parseRMByuan(String yuan){
		// "0" passes through unchanged; any other input is reformatted through double, e.g. "12"
		// gives "12.0", and text that fails to parse gives "0.0".
		if(!"0".equals(yuan)){
			double f = 0;
			try {
				f = Double.parseDouble(yuan);
			} catch (Exception e) {
			}
			yuan = String.valueOf(f);
			// Guards the ".0" suffix for double text that has no dot, such as exponent forms.
			if (!yuan.contains(".")) {
				yuan += ".0";
			}
		}
		return yuan;
	}
	/**
	 * Splits the URL at its last slash, e.g. "a/b/c.png" gives location "a/b" and file name
	 * "c.png", and builds an image-server request that asks for that file scaled to the given size
	 * as PNG.
	 */
	public static  String formImageScaleUrl(String originUrl, int with,
			int height) {

		// A null or empty URL, as judged by StringUtils.isNull, gives null instead of a URL.
		if (StringUtils.isNull(originUrl)) {
			return null;
		}
		String formedUrl = originUrl;

		// With no slash in the URL, substring(0, -1) throws, and the catch returns the original
		// URL unchanged.
		try {
			String location = originUrl.substring(0,
					originUrl.lastIndexOf("/"));

			String fileName = originUrl.substring(originUrl.lastIndexOf("/") + 1);

			StringBuilder formedUrlSB = new StringBuilder();
			formedUrlSB.append("http://image.appstore.example:8080/ImageServer")
					.append("/").append(fileName).append(
							"?format=png&width=").append(with).append(
							"&height=").append(height).append("&location=")
					.append(location);

			Log.v("SubjectEmbededView", formedUrlSB.toString());

			formedUrl = formedUrlSB.toString();

		} catch (Exception e) {
		}

		return formedUrl;

	}
	
	/**
	 * Parses with the Date(String) constructor and prints yyyy-MM-dd; if parsing fails the error
	 * is logged and null is returned.
	 */
	public static String formatDate(String Date)
	{
		String dateStr=null;
		try {
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
			Date date=new Date(Date);
			dateStr=formatter.format(date);
		} catch (Exception e) {
		    mLog.error("format time error");
		}
		return dateStr;
	}
	
	/**
	 * Only swaps dots for dashes; null input gives an empty string rather than null.
	 */
	public static String formatDateStr(String Date)
	{
		String dateStr="";
		try {
			if(Date!=null){
				return Date.replace(".", "-");
			}
		} catch (Exception e) {
		    mLog.error("format time error");
		}
		return dateStr;
	}
	
	/**
	 * The input is seconds since the epoch, multiplied by 1000 for Date's milliseconds, and
	 * printed as MM-dd in the default time zone. Text that is not a long gives null.
	 */
	public static String formatMonthAndDay(String Date)
	{
		String dateStr=null;
		try {
			SimpleDateFormat formatter=new SimpleDateFormat("MM-dd");
			Date date=new Date(Long.parseLong(Date)*1000);
			dateStr=formatter.format(date);
		} catch (Exception e) {
		    mLog.error("format time error");
		}
		return dateStr;
	}
	
	 /**
	  * Walks the tree depth first, so each group's children are emptied before the group itself is
	  * emptied and its drawables are cleared.
	  */
	 public static void recycleViews(View view) {
	    	if(view == null) return ;
	    	try {
				// A view that is not a ViewGroup makes this cast throw; the catch skips the child
				// loop, and the view still reaches recycleDrawable.
				ViewGroup viewGroup = (ViewGroup) view;
				int count = viewGroup.getChildCount();
				for(int i=0; i<count; i++) {
					View child = viewGroup.getChildAt(i);
					recycleViews(child);
				}
				viewGroup.removeAllViews();
			}catch(Exception ex) {
			}
			recycleDrawable(view);
	    }
	    
		/**
		 * Clears the image and background drawables of an ImageView, or only the background of any
		 * other view. Any exception is swallowed so teardown carries on.
		 */
		private static void recycleDrawable(View view) {
	    	if(view instanceof ImageView) {
	    		try{
					ImageView image = (ImageView) view;
					image.setImageDrawable(null);
					image.setBackgroundDrawable(null);
					image.getDrawable().setCallback(null);
				}catch(Exception ex) {
					
				}
	    	}else {
	    		try {
					view.setBackgroundDrawable(null);
				}catch(Exception ex) {
					
				}
	    	}
	    }
	    /**
	     * Detaches each non-null drawable's callback before emptying the map, so the drawables no
	     * longer point back at views.
	     */
	    public static void clearImagesList(HashMap<Integer, Drawable> imageMap) {
	    	Set<Map.Entry<Integer, Drawable>> entrys = imageMap.entrySet();
	    	for(Map.Entry<Integer, Drawable> map : entrys) {
	    		Drawable d = map.getValue();
				if (d != null) {
					d.setCallback(null);
		        }
	    	}
	    	imageMap.clear();
	    	
	    }
	    /**
		 * 清理数据
		 * @param list
		 */
		public static void clearDataList(ArrayList<HashMap<String, String>> list) {

			// Null and empty lists return early, so a null argument is allowed.
			if (list == null || list.isEmpty()) {
				return;
			}
			
			list.clear();
		}
		
		/**
		 * 判断是否需要隐藏输入法
		 * @param v
		 * @param event
		 * @return true为需要，false为不需要
		 */
		public static boolean isShouldHideInput(View v, MotionEvent event) {
			boolean outsideInput = false; //不需要隐藏
	        if (v != null && (v instanceof EditText)) {
	            int[] leftTop = { 0, 0 };
	            //获取输入框当前的location位置
	            v.getLocationInWindow(leftTop);
	            int left = leftTop[0];
	            int top = leftTop[1];
	            int bottom = top + v.getHeight();
	            int right = left + v.getWidth();
	            // The comparisons are strict, so a touch exactly on the edge counts as outside.
	            if (event.getX() > left && event.getX() < right
	                    && event.getY() > top && event.getY() < bottom) {
	                // 保留点击EditText的事件
	            	outsideInput = false; //不需要隐藏
	            } else {
	            	outsideInput = true;
	            }
	        }
	        return outsideInput;
	    }
		
		/**
		 * 控制输入框只能输入最多两位小数且不超过十万的金额
		 * @param editText 文本输入框
		 * @param context 上下文
		 */
		
		public static  void  setPricePoint(final EditText editText,final Context context){
		  // Each setText below calls this watcher again with the corrected text, so every rule is
		  // applied once more to the new value.
		  editText.addTextChangedListener(new TextWatcher(){
	            public void onTextChanged(CharSequence s, int start, int a, int b) {
	                Log.d("bbb", "正在输入:" + s);
	                // 以小数点开头时前面补0
	                if(s.toString().trim().substring(0).equals(".")){
	                    s = "0"+s;
	                    editText.setText(s);
	                    editText.setSelection(2);
	                }
	                if (s.toString().contains(".")) {
	                    // 小数点后数字超过2位
	                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
	                        s = s.toString().subSequence(0,
	                                s.toString().indexOf(".") + 2+1);
	                        editText.setText(s);
	                        editText.setSelection(s.length());
	                    }
	                    // Above 100000 the integer part has at least six digits, so the first five
	                    // are kept along with the fraction, e.g. "123456.7" becomes "12345.7".
	                    if(!StringUtils.isNull(s.toString())&&Double.parseDouble(s.toString())>100000){
	                    	
	                    	s=s.toString().substring(0, 5)+s.toString().subSequence(s.toString().indexOf("."), s.length());
	             
	                    	editText.setText(s);
	                    	 editText.setSelection(s.length());
	                  
	                    	ToastShowUtil.showToast(context, "最大充值金额不能超过十万");
	                    	// Returning here skips the leading-zero check for this pass; the
	                    	// re-entrant call from setText applies it.
	                    	return;
	                    }
	                    
	                } else if (s != null && s.length() > 5) {
	                    // Text with no dot is capped at five characters, e.g. "123456" becomes
	                    // "12345".
	                    s = s.toString().subSequence(0, 5);
	                    editText.setText(s);
	                    editText.setSelection(s.length());
	                    ToastShowUtil.showToast(context, "最大充值金额不能超过十万");
	                }
	                
	                // 以0开头时第二位只能是小数点
	                if (s.toString().startsWith("0")
	                        && s.toString().trim().length() > 1) {
	                    // A leading zero followed by anything but a dot is cut back to "0", e.g.
	                    // "05" becomes "0".
	                    if (!s.toString().substring(1, 2).equals(".")) {
	                        editText.setText(s.subSequence(0, 1));
	                        editText.setSelection(1);
	                    }
	                }
	            }

	            public void beforeTextChanged(CharSequence s, int start,  int count,  int after) {
	              
	                    
	                    if(s!=null&&("").equals(s)){
	                        if(Double.parseDouble(s.toString())<100000){
	                        
	                            befs=s;
	               
	                        }
	                    }
	            }
	            public void afterTextChanged(Editable s) {
	    
	            	Log.d("bbb", "结束:" + s);
	         
	            }
	        }); 
		}
		
	    /**
	     * Static, so every watcher installed by setPricePoint writes the same field.
	     */
	    static CharSequence   befs="";
	    static CharSequence ends="";
}
