/*
 * Fetches a list of selectable entries of a given type from a web service, shows them in a
 * single-choice dialog with the current value preselected, and reports the picked entry to a
 * callback. show records the current value and starts the request, the load callback builds the
 * dialog, and the click callback returns the entry's CBM code and its CMC label. The fetched rows
 * in list and the labels in data are parallel, so one dialog position indexes both.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonHealthSelectDialog {
	
	private Activity mContext;
	private String type;
	private OnSelectedListener listener;
	private String value;
	private int requestCode;
	private String[] data;
	private ArrayList<HashMap<String, String>> list;
	private String title;

	public PersonHealthSelectDialog(Activity context, String type,
			String title, int requestCode,OnSelectedListener listener) {
		mContext=context;
		this.type=type;
		this.requestCode=requestCode;
		this.listener=listener;
		this.title=title;
	}
	
	/**
	 * The value given here is compared with each row's CMC text when the dialog opens, to choose
	 * which item starts checked.
	 */
	public void show(String value){
		this.value=value;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PAR.3", type);
		new WSTask(mContext,loadListener, "KK20058|loadHealthSelection",
				params, 1, true).execute();
	}
	
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				// toStringArray must run before the loop below, because it is what fills list from
				// the response.
				data=toStringArray(result);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(title);
				// Stays -1 when no row matches, which AlertDialog treats as no item checked.
				int idx = -1;
				for(HashMap<String, String> map:list){
					if(map.get("CMC").equals(value)){
						idx = list.indexOf(map);
					}
				}
				builder.setSingleChoiceItems(data, idx, dialogListener);
				builder.setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.e_load), Toast.LENGTH_LONG).show();
			}
		
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext,
					mContext.getString(R.string.e_load), Toast.LENGTH_LONG).show();
		}
	};
	
	
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the clicked position and is valid for both list and data, since
			// toStringArray built them in the same order.
			if(dialog!=null)dialog.dismiss();
			listener.onSelected(requestCode,list.get(which).get("CBM"), data[which]);
		}
	};
	

	/**
	 * Casts the result to XMLObjectList, keeps its rows in list and returns each row's CMC value
	 * in row order, so three rows give labels at positions 0 to 2.
	 */
	protected String[] toStringArray(Object result) {
		XMLObjectList o = (XMLObjectList) result;
		list = o.getContent();
		String[] datas = new String[list.size()];
		int i = 0;
		for (HashMap<String, String> it : list) {
			datas[i] = it.get("CMC");
			i++;
		}
		return datas;
	}

	public static interface OnSelectedListener {
		void onSelected(int requestCode,String code, String content);
	}
}
