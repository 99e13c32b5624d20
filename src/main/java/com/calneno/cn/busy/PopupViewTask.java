/*
 * Runs one web-service call for a given action. When the call returns rows, it appends them as a
 * new entry to a caller-owned list of row lists that an adapter displays, can cache them by
 * action, and notifies an optional listener. The caller supplies datas and adapter at
 * construction, and each successful execute grows datas by one entry.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;
import java.util.List;

public class PopupViewTask {
	private Activity context;
	private String action;
	private List<List<HashMap<String, String>>> datas;
	private BaseAdapter adapter;
	private OnCompleteListener completeListener;
	private HashMap<String, List<HashMap<String, String>>> tempData;
	
	protected PopupViewTask() {
		
	}
	
	public PopupViewTask(Activity context,String action,List<List<HashMap<String, String>>> datas,BaseAdapter adapter) {
		this.context=context;
		this.action=action;
		this.datas=datas;
		this.adapter=adapter;
	}
	
	/**
	 * tempData may be null, in which case nothing is cached.
	 */
	public void execute(HashMap<String, String> params,HashMap<String, List<HashMap<String, String>>> tempData){
		this.tempData=tempData;
		new WSTask(context, listener, action, params, 1).execute();
	}
	
	WSTask.TaskListener listener=new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLObjectList o=(XMLObjectList)result;
				if (o != null && o.getContent().size() != 0) {
					// The cache key is the action the callback reports, and a later response for
					// the same action overwrites the earlier rows.
					if(tempData!=null)tempData.put(action, o.getContent());
					datas.add(o.getContent());
					adapter.notifyDataSetChanged();
					// Fires only after the rows are added and the adapter is notified, and always
					// passes 2.
					if(completeListener!=null)completeListener.onComplete(2);
				} else {
					// A null result, an empty row list and a failed call all end in the same
					// no-data toast, and datas is left unchanged.
					Toast.makeText(context, context.getString(R.string.no_data_found), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(context, context.getString(R.string.no_data_found), Toast.LENGTH_LONG)
						.show();
		
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(context, context.getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
		}
	};

	public void setOnCompleteListener(OnCompleteListener listener) {
		completeListener=listener;
	}
	
}
