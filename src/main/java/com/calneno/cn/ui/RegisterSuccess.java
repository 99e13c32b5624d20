/*
 * Shows the user's registration orders in a pull-to-refresh list filled from the hospital web
 * service. onCreate sets the layout and calls stepView, which reads the CSFD intent extra into
 * orderNumber and binds the title, back button and list. It then calls loadData, which builds the
 * request parameters and starts a WSTask. registerListener turns each returned row into a
 * TreatmentObject in treatmentList and hands that list to a TreatmentRecodeListView, whose adapter
 * is set on registerList. stepView must run before loadData because the request reads orderNumber
 * and the callback writes to registerList.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.TreatmentRecodeListView;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RTPullListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterSuccess extends Activity{
	
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * The empty default is replaced in stepView by getStringExtra, which yields null when the
	 * launch intent has no CSFD extra.
	 */
	private String orderNumber="";
	private RTPullListView registerList;
	
	/**
	 * 挂号数据集合
	 */
	private ArrayList<TreatmentObject> treatmentList=new ArrayList<TreatmentObject>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_of_myguidance);
		this.mContext=this;
		inflater=LayoutInflater.from(mContext);
		stepView();
		loadData();
	}

private void stepView(){
        
        
        // This value is sent unchanged as the CSFD request parameter in loadData.
        orderNumber = this.getIntent().getStringExtra("CSFD");


        TextView title=(TextView)findViewById(R.id.title);
        title.setText("挂号订单");
        
        LinearLayout details = (LinearLayout) findViewById(R.id.details);
        // INVISIBLE hides the header's details area but keeps its space, so the title layout does
        // not shift.
        details.setVisibility(View.INVISIBLE);
        registerList = (RTPullListView) findViewById(R.id.guidance_list);
        
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				RegisterSuccess.this.mContext.finish();
			}
        });
        
    }
	
	
	
	
	private void loadData(){
		
        HashMap<String, String> params = new HashMap<String, String>();    
        
        
        // The card number must be non-null, not equal to "" and not null by StringUtils.isNull.
        // Then the request uses IKLX "2" with CYLKH, otherwise IKLX "1" with the ID card as CSFZH.
        // For example, a stored value of "" falls to the second branch.
        if((Settings.getYLKH(mContext)!=null
        		&&!"".equals(Settings.getYLKH(mContext)))
        		&&!StringUtils.isNull(Settings.getYLKH(mContext))){    
        	params.put("IKLX", "2");
        params.put("CYLKH", Settings.getYLKH(mContext));
        }else{
    		params.put("IKLX", "1");//卡类型
            params.put("CSFZH", Settings.getIDCard(mContext));
        }
        
        params.put("CSFD",orderNumber);
        
        // The same map carries the card branch's keys plus CSFD. Results and errors both come back
        // through registerListener.
        WSTask wsTask = new WSTask(mContext, registerListener, "KK10026|GetRegInfo", params, 1,Settings.getHospitalURL(mContext));
        
        wsTask.execute();
		
	}
	
	
	WSTask.TaskListener registerListener=new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			// The cast assumes the task always delivers an XMLObjectList; any other type throws
			// ClassCastException here.
			XMLObjectList obj = (XMLObjectList)result;
		    // The server time from the response envelope is copied onto every record built below.
		    String nowTime_=obj.getNowTime();
		    
		    ArrayList<HashMap<String,String>> list  = obj.getContent();
		    // A null or empty content list skips the loop, but the adapter is still set below, so
		    // the list shows whatever treatmentList holds.
		    if(list!=null&&list.size()>0){
		        for (int i = 0; i < list.size(); i++)
		        {
		            // Each row is a key/value map; a missing key gives null to the matching
		            // setter.
		            HashMap<String, String> map     = list.get(i);
		            TreatmentObject treatmentObject = new TreatmentObject();
		            treatmentObject.setTreatmentHospital(map.get("CJGMC"));
		            treatmentObject.setTreatmentID(map.get("Id"));
		            treatmentObject.setTreatmentDoctor(map.get("CYSMC"));
		            treatmentObject.setTreatmentPort(map.get("CKSMC"));
		            treatmentObject.setTreatmentTime(map.get("Time1"));
		            treatmentObject.setTreatmentType(map.get("Type"));
		            treatmentObject.setTreatmentHospitalID(map.get("CJGID"));
		            treatmentObject.setNowTime(nowTime_);
		            treatmentObject.setIYLLX(map.get("ILYLX"));
		            treatmentObject.setResult(map.get("CJTSJMC"));
		            treatmentObject.setDGH(map.get("DGH"));
		            treatmentObject.setIGHMS(map.get("IGHMS"));
		            treatmentObject.setCJZH(map.get("CJZH"));
		            treatmentObject.setCSJD(map.get("CSJD"));
		            treatmentObject.setBPD(map.get("BPD"));
		            
		            treatmentObject.setKTFWBM(map.get("CKTFWBM"));
		            treatmentObject.setTreatmentBM(map.get("CKSBM"));
		            
		            // Records are appended to the field list, which the record view reads next.
		            treatmentList.add(treatmentObject);
		        }
		    }
		    // TreatmentRecodeListView builds its own list view from treatmentList; only that
		    // view's adapter is reused on registerList.
		    TreatmentRecodeListView records = new TreatmentRecodeListView(mContext, treatmentList);
		    records.createView();
		    registerList.setAdapter(records.listView.getAdapter());
		}
		
		@Override
		public void onError(String action, String errcode, Exception e) {
			// The raw error code is the toast text, with no mapping to a message.
			ToastShowUtil.showToast(mContext, errcode);
		}
	};



	
}
