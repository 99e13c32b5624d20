/*
 * Loads one check-report item and shows its name, result, suggestion, doctor and time. setupView
 * reads the launch intent extras into fields and binds the text views and back button, then calls
 * loadData. loadData picks one of three web-service actions: one when CZYH is present, otherwise
 * one of two chosen by whether the type extra was "YUN". All three requests report to
 * chaReportRecordTask. On success it passes the result to initData, which fills the views from the
 * first returned row; on error it shows the error code as a toast.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class ReportCheckDetailActivity extends Activity{
		
		Activity mContext;
		private TextView time;
		private TextView doctor;
		private TextView result;
		private TextView suggest;
		private TextView name;

		private String CSJID;
		private String DJZ;
		private String IBGLX;
		private String CBGDH;
		private String GDState;
		private String GDTime;

		private String hosNumber;
		/**
		 * This becomes true only when the type extra equals "YUN" exactly; a missing extra leaves
		 * it false.
		 */
		private boolean isYUN=false;
		/**
		 * setupView overwrites this with the JGBM extra, which may be null. It is sent only in the
		 * YUN request.
		 */
		private String JGBM="";
        protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_check_report_list);
        	this.mContext=this;
            setupView();          
        }       
    
        private void setupView(){
        	// Calling equals on the literal avoids a NullPointerException when the extra is
        	// absent.
        	if("YUN".equals(this.getIntent().getStringExtra("type"))){
                isYUN=true;
            }
        	JGBM=this.getIntent().getStringExtra("JGBM");
        	name=(TextView)findViewById(R.id.check_name);
        	result=(TextView)findViewById(R.id.check_result);
        	suggest=(TextView)findViewById(R.id.check_suggest);
        	doctor=(TextView)findViewById(R.id.doctor_name);
        	time=(TextView)findViewById(R.id.check_time);
        	
        	TextView title=(TextView)findViewById(R.id.title);
            title.setText("检查报告详情");
            
            LinearLayout details = (LinearLayout) findViewById(R.id.details);
            details.setVisibility(View.INVISIBLE);
            
            LinearLayout mBack = (LinearLayout) findViewById(R.id.back);
            
    		
    		mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					mContext.finish();
				}
			});
            // The extras are read after the views are bound. loadData reads these fields, so it
            // must be called only after this block.
            Intent intent = getIntent();
            CSJID=intent.getStringExtra("CSJID");
            DJZ=intent.getStringExtra("DJZ");
            IBGLX=intent.getStringExtra("IBGLX");
            CBGDH=intent.getStringExtra("CBGDH");
            hosNumber=intent.getStringExtra("CZYH");
            GDState=intent.getStringExtra("IGDZT");
            GDTime=intent.getStringExtra("DGDSJ");
            
            loadData();
        }
        
        private void loadData() {
        	
            HashMap<String, String> param_department = new HashMap<String, String>();
            // A non-empty CZYH selects the KK20134 action with report-number fields; otherwise the
            // CSJID/DJZ form is used.
            if(!StringUtils.isNull(hosNumber)){
            	param_department.put("CZYH", hosNumber);
            	param_department.put("IBGLX", IBGLX);
            	param_department.put("CBGDH", CBGDH);
            	param_department.put("IGDZT", GDState);
            	// DGDSJ is added only when IGDZT is exactly "1"; any other value, including null,
            	// leaves it out.
            	if("1".equals(GDState)){
            	    param_department.put("DGDSJ",GDTime); 
            	}
            	
            	
            	WSTask chaReportRecordTask = new WSTask(mContext, this.chaReportRecordTask,"KK20134|QueryOneReportProjectDetails", 
                		param_department, 1,Settings.getHospitalURL(mContext), false);
                chaReportRecordTask.execute();
            }else{
            	// IBRLX is fixed at "1" for every request in this branch.
            	param_department.put("IBRLX", "1");
            	param_department.put("CSJID", this.CSJID);
                param_department.put("DJZ", this.DJZ);
                param_department.put("IBGLX", IBGLX);
                param_department.put("CBGDH", this.CBGDH);
                // The YUN path adds CJGBM and uses the WSTask constructor without a URL argument,
                // unlike the other two requests.
                if(isYUN){
                	param_department.put("CJGBM", JGBM);
					
					WSTask chaReportRecordTask = new WSTask(mContext, this.chaReportRecordTask,"KK10010|QueryOneReportProjectDetails",
		                    param_department, 1, false); 
		        
					chaReportRecordTask.execute();
                	
                }else{
					
                	// The non-YUN request goes to the stored hospital URL with the KK20131 action.
                	WSTask chaReportRecordTask = new WSTask(mContext, this.chaReportRecordTask,"KK20131|QueryOneReportProjectDetails",
		                    param_department, 1, Settings.getHospitalURL(mContext), false);
		        
					chaReportRecordTask.execute();
				} 
            }
        }

        /**
         * One listener serves all three actions, so initData must handle whichever response shape
         * arrives.
         */
        WSTask.TaskListener chaReportRecordTask = new WSTask.TaskListener() {
        
	        @Override
	        public void onSuccess(String action, Object result) {
	            initData(result);
	        }
	
	        @Override
	        public void onError(String action, String errcode, Exception ex) {
	            ToastShowUtil.showToast(mContext, errcode);
	        }
        };
	
		/**
		 * A null result and any exception while filling the views both end in the same
		 * info_without toast.
		 */
		private void initData(Object result){
			if(result != null){
				try {
					XMLObjectList xmlObject = (XMLObjectList) result;
					// Only the first row is used. Empty content makes get(0) throw
					// IndexOutOfBoundsException, which the outer catch turns into the toast.
					HashMap<String, String> hashMap = xmlObject.getContent().get(0);
					name.setText(hashMap.get("CXMMC"));
					String results="";
					if(StringUtils.isNull(hashMap.get("CJG"))){
						this.result.setText("无结果");
					}else{
					     results=hashMap.get("CJG");
					    // Html.fromHtml treats raw newlines as spaces, so they are first replaced
					    // with <br/>. For example, "A\nB " becomes "A<br/>B".
					    this.result.setText(Html.fromHtml(results.trim().replace("\n", "<br/>")));
					}
					String suggests="";
					if(StringUtils.isNull(hashMap.get("CJY"))){
						suggest.setText("无建议");
					}else{
						suggests=hashMap.get("CJY");
						suggest.setText(Html.fromHtml(suggests.trim().replace("\n", "<br/>")));
					}
					doctor.setText(hashMap.get("CYSMC"));
					try {
						// Only the first 16 characters are kept. A null or shorter value throws,
						// and the inner catch leaves the time blank while the other fields stay
						// filled.
						time.setText(hashMap.get("DJCSJ").substring(0,16));
					} catch (Exception e) {
						time.setText("");
					}
				} catch (Exception e) {
					Toast.makeText(mContext, mContext.getString(R.string.info_without), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.info_without), Toast.LENGTH_LONG).show();
			}
		}

	
}
