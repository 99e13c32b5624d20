/*
 * Shows one patient test report: it reads the report keys from the launching Intent, asks a web
 * service for the report's item lines, and lists each with its result, reference range and unit.
 * onCreate sets the layout, then setupView finds the views, reads the extras and calls loadData,
 * which picks one of three request forms and hands chaReportRecordTask to WSTask. On success
 * initData fills the doctor and time headers, turns each returned row into a TiYanDanInfo in
 * mDataList and notifies XunShiDanAdapter, whose getView draws each row and colours the result by
 * its high or low arrow.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class BingrenTIYanDanActivity extends Activity{
	private Activity mContext;
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		mContext=this;
		setContentView(R.layout.tiyandan);
		setupView();
		setControl();
				
	}
	
	private void setControl() {
		
		
	}

	/**
	 * Finishes the screen, the same as the header back button and onBackPressed.
	 */
	public void click_history_goback(View v){
		this.finish();
	}
	/**
	 * Rows shown by XunShiDanAdapter; initData only appends to it, and it is filled once per
	 * activity instance because loadData runs only from setupView.
	 */
	private ArrayList<TiYanDanInfo> mDataList=new ArrayList<BingrenTIYanDanActivity.TiYanDanInfo>();
	TextView  doctor,date;
	/**
	 * Column header cells of the main layout; setupView labels them name, result, reference value
	 * and unit.
	 */
	TextView  xunshi_item1,xunshi_item3,xunshi_item4,xunshi_item5;
	private XunShiDanAdapter adapter;
	private ListView mListView;
	/**
	 * 以下变量作为获取医生香询内容的唯一标识
	 */
	private String CSJID;
	private String CBGDH;
	private String DJZ;
	private String IBGLX;
	private String doctorName;
	private boolean isYUN = false;//是否走云端接口
	private String JGBM = "";//机构编码
	/**
	 * Hospital number from the CZYH extra; when present, loadData sends the KK20134 request
	 * instead of the CSJID-based ones.
	 */
	private String hosNumber;
	/**
	 * State and time from the IGDZT and DGDSJ extras; the time is sent only when the state is "1".
	 */
	private String GDState;
	private String GDTime;
	private void setupView() {
		// Only the exact extra value "YUN" switches loadData to the cloud request; a missing type
		// leaves isYUN false.
		if("YUN".equals(getIntent().getStringExtra("type"))){
			isYUN = true;
		}
		
		// Overwrites the "" default, with null if the extra is absent; it is sent only in the
		// cloud request.
		JGBM = getIntent().getStringExtra("JGBM");
		TextView titleHead=(TextView)findViewById(R.id.title);
		titleHead.setText(getString(R.string.treament_report_title));
		LinearLayout back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BingrenTIYanDanActivity.this.finish();
				
			}
		});
		mListView = (ListView)findViewById(R.id.list);
		adapter = new XunShiDanAdapter();
		mListView.setAdapter(adapter);
		doctor = (TextView)findViewById(R.id.doctor_name);
		date = (TextView)findViewById(R.id.report_date);
		xunshi_item1 = (TextView)findViewById(R.id.xunshi_item1);
		xunshi_item3 = (TextView)findViewById(R.id.xunshi_item3);
		xunshi_item4 = (TextView)findViewById(R.id.xunshi_item4);
		xunshi_item5 = (TextView)findViewById(R.id.xunshi_item5);
		xunshi_item1.setText("项目名称");
		xunshi_item3.setText("结果");
		xunshi_item4.setText("参考值");
		xunshi_item5.setText("单位");
		
		// The report keys must be read before loadData, which puts them straight into the request
		// map; absent extras become null values there.
		Intent intent = getIntent();
		CSJID = intent.getStringExtra("CSJID");
		DJZ = intent.getStringExtra("DJZ");
		IBGLX = intent.getStringExtra("IBGLX");
		CBGDH = intent.getStringExtra("CBGDH");
		doctorName = intent.getStringExtra("YSMC");
		hosNumber = intent.getStringExtra("CZYH");
		
		GDState = intent.getStringExtra("IGDZT");
		GDTime = intent.getStringExtra("DGDSJ");
		
		// Must stay last: the callback writes to doctor, date and the adapter set up above.
		loadData();
		
	}
	
	/**
	 * Builds the request in one of three forms. With a hospital number it sends CZYH, IBGLX, CBGDH
	 * and IGDZT to KK20134 at Settings.getHospitalURL, adding DGDSJ only when IGDZT is "1".
	 * Otherwise it sends IBRLX "1" plus CSJID, DJZ, IBGLX and CBGDH, either to KK10010 with CJGBM
	 * and no hospital URL when isYUN is set, or to KK20131 at the hospital URL. All three report
	 * back to chaReportRecordTask.
	 */
	private void loadData() {
		HashMap<String, String> param_department = new HashMap<String, String>();
		
		if(!StringUtils.isNull(hosNumber)){
			
			param_department.put("CZYH", hosNumber);
			param_department.put("IBGLX", IBGLX);
			param_department.put("CBGDH", CBGDH);
			
			 param_department.put("IGDZT", GDState);
			 if("1".equals(GDState))param_department.put("DGDSJ", GDTime);
			
			
			new WSTask(mContext, chaReportRecordTask,"KK20134|QueryOneReportProjectDetails",
					param_department, 1, Settings.getHospitalURL(mContext),false).execute();
		}else{
												
			param_department.put("IBRLX", "1");
			
			param_department.put("CSJID", CSJID);
			param_department.put("DJZ", DJZ);
			param_department.put("IBGLX", IBGLX);
			param_department.put("CBGDH", CBGDH);
			
			if(isYUN){
				param_department.put("CJGBM", JGBM);
				new WSTask(mContext, chaReportRecordTask,"KK10010|QueryOneReportProjectDetails",
						param_department, 1,false).execute();
			}else{
			new WSTask(mContext, chaReportRecordTask,"KK20131|QueryOneReportProjectDetails",
					param_department, 1, Settings.getHospitalURL(mContext),false).execute();
			}
		}

		
	}

	/**
	 * Shared callback for every request form in loadData; on error it shows only the error code
	 * text and the list stays empty.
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
	 * Expects an XMLObjectList whose content rows are string maps. The first row supplies the
	 * doctor (CYSMC) and time (DJYSJ) headers, then every row becomes a TiYanDanInfo. Any
	 * exception in the block, such as a failed cast or an empty content list failing at get(0), is
	 * caught and shows the info_without toast, as a null result does. Rows added before a failure
	 * stay in mDataList, but the adapter is not notified.
	 */
	private void initData(Object result) {
		if(result!=null){
			try{
			
			@SuppressWarnings("unchecked")
			XMLObjectList xmlObject=(XMLObjectList)result;
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String,String>> content = xmlObject.getContent();
			doctor.setText("检验医生:"+content.get(0).get("CYSMC"));
			if(!StringUtils.isNull(content.get(0).get("DJYSJ"))){
				// Only time strings longer than 15 characters are shown, cut to their first 16
				// characters, so a 19-character value loses its last 3; shorter or empty values
				// leave the date label unchanged.
				if(content.get(0).get("DJYSJ").length()>15){
					date.setText("检验时间:"+content.get(0).get("DJYSJ").substring(0,16));
				}
			}
			
			
			
			for(int i = 0;i < content.size(); i++ ){
				TiYanDanInfo item = new TiYanDanInfo();
				item.setProjectName(content.get(i).get("CXMMC"));
				item.setProjectResult(content.get(i).get("CJG"));
				// Missing bounds become "", so the reference text shows blank rather than "null".
				if(TextUtils.isEmpty(content.get(i).get("CFWXX"))){
					item.setProjectDefaultMinValue("");
				}else{
					item.setProjectDefaultMinValue(content.get(i).get("CFWXX"));
				}
				if(TextUtils.isEmpty(content.get(i).get("CFWSX"))){
					item.setProjectDefaultMaxValue("");
				}else{
					item.setProjectDefaultMaxValue(content.get(i).get("CFWSX"));
				}
				// Reference text from CFWXX (lower) and CFWSX (upper): both present gives
				// "3.5~5.0", only the lower gives "3.5", only the upper gives "5.0", and neither
				// gives "".
				if(TextUtils.isEmpty(content.get(i).get("CFWSX"))){
					item.setProjectDefaultValue(item.getProjectDefaultMinValue());
				}else{
					if(TextUtils.isEmpty(content.get(i).get("CFWXX"))){
						item.setProjectDefaultValue(item.getProjectDefaultMaxValue());
					}else if (TextUtils.isEmpty(content.get(i).get("CFWXX")) && TextUtils.isEmpty(content.get(i).get("CFWSX"))){
						item.setProjectDefaultValue("");
					}else{
						item.setProjectDefaultValue(item.getProjectDefaultMinValue()+"~"+item.getProjectDefaultMaxValue());
					}
				}
				item.setProjectUnit(content.get(i).get("CDW"));
				// Direction arrow: ↓ when the result is below a present lower bound, otherwise ↑
				// when it is above the upper bound, otherwise none. For example, CJG "5.2" with
				// bounds "3.5" and "5.0" gives ↑. If the result is not numeric, or the upper bound
				// is missing when the ↓ test fails, parseFloat throws and the catch leaves no
				// arrow.
				try {
					if(!TextUtils.isEmpty(content.get(i).get("CFWXX")) && Float.parseFloat(content.get(i).get("CJG"))<Float.parseFloat(content.get(i).get("CFWXX"))){
						item.setProjectDirective("↓");
					}else if(Float.parseFloat(content.get(i).get("CJG"))>Float.parseFloat(content.get(i).get("CFWSX"))){
						item.setProjectDirective("↑");
					}else{
						item.setProjectDirective("");
					}
				} catch (Exception e) {
					item.setProjectDirective("");
					
				}
				
				mDataList.add(item);
			}
			// Redraws the list once, after all rows have been added.
			adapter.notifyDataSetChanged();
			System.out.print("sucess");
			}catch(Exception e){
				Toast.makeText(mContext, mContext.getString(R.string.info_without), Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(mContext, mContext.getString(R.string.info_without), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Adapter over mDataList; positions map directly to list indices, and item ids are the
	 * positions.
	 */
	class XunShiDanAdapter extends BaseAdapter{
		
		

		public XunShiDanAdapter() {
			

		}

		
		
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		/**
		 * Inflates tiyandan_row only when no recycled view is given, and caches its cells in a
		 * ViewHolder tag. Each new row hides item4 and item5 and shows the unit in unitItem inside
		 * unitLayout instead. The result cell shows the result followed by its arrow, such as
		 * "5.2↑", coloured red for ↑, blue for ↓ and black otherwise; if the colour lookup throws,
		 * the text is still set.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TiYanDanInfo item;
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.tiyandan_row, null);
				holder=new ViewHolder();
				holder.item1=(TextView)convertView.findViewById(R.id.xunshi_item1);
				holder.item2=(TextView)convertView.findViewById(R.id.xunshi_item3);
				holder.item3=(TextView)convertView.findViewById(R.id.xunshi_item4);
				holder.item4=(TextView)convertView.findViewById(R.id.unit_item);
				holder.item4.setVisibility(View.GONE);
				holder.item5=(TextView)convertView.findViewById(R.id.weivalue_item);
				holder.item5.setVisibility(View.GONE);
				holder.unitLayout=(LinearLayout)convertView.findViewById(R.id.add_xunshi_item_unit);
				holder.unitLayout.setVisibility(View.VISIBLE);
				holder.unitItem = (TextView)convertView.findViewById(R.id.xunshi_item_unit);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			if(holder!=null){
				item=(TiYanDanInfo)mDataList.get(position);
				holder.item1.setText(item.getProjectName());
				String resultStr = item.getProjectResult();
						try {
							if("↑".equals(item.getProjectDirective())){
								holder.item2.setTextColor(getResources().getColor(R.color.red));
							}else if("↓".equals(item.getProjectDirective())){
								holder.item2.setTextColor(getResources().getColor(R.color.blue));
							}else{
								holder.item2.setTextColor(getResources().getColor(R.color.black));
							}
							holder.item2.setText(resultStr+ item.getProjectDirective());
						} catch (Exception e) {
							holder.item2.setText(resultStr+ item.getProjectDirective());
						}
						holder.item3.setText(item.getProjectDefaultValue());
				holder.item4.setText(item.getProjectUnit());
				if(item.getProjectWeiValue()!=null && "".equals(item.getProjectWeiValue())){
					holder.item5.setVisibility(View.VISIBLE);
				}
				holder.item5.setText(item.getProjectWeiValue());
				holder.unitItem.setText(item.getProjectUnit());
			}
			return convertView;
		}
		
	}
	/**
	 * Cached cells of one list row: item1 the name, item2 the result, item3 the reference text,
	 * item4 the unit_item cell and item5 the weivalue_item cell.
	 */
	public static final  class ViewHolder {

		public TextView item1;

		public TextView item2;

		public TextView item3;

		public TextView item4;

		public TextView item5;
		
		public LinearLayout unitLayout;
		
		public TextView unitItem;

	}
	
	/**
	 * One report line as built by initData; projectDirective holds "↑", "↓" or "" and sets the
	 * result colour in getView.
	 */
	class TiYanDanInfo{
		private String projectName;
		private String projectResult;
		private String projectDefaultValue;
		private String projectDirective;
		private String projectDefaultMaxValue;
		private String projectDefaultMinValue;
		public String getProjectDefaultMinValue() {
			return projectDefaultMinValue;
		}
		public void setProjectDefaultMinValue(String projectDefaultMinValue) {
			this.projectDefaultMinValue = projectDefaultMinValue;
		}
		public String getProjectDefaultMaxValue() {
			return projectDefaultMaxValue;
		}
		public void setProjectDefaultMaxValue(String projectDefaultMaxValue) {
			this.projectDefaultMaxValue = projectDefaultMaxValue;
		}
		private String projectWeiValue;
		private String projectUnit;
		
		public String getProjectName() {
			return projectName;
		}
		public void setProjectName(String projectName) {
			this.projectName = projectName;
		}
		public String getProjectResult() {
			return projectResult;
		}
		public void setProjectResult(String projectResult) {
			this.projectResult = projectResult;
		}
		public String getProjectDefaultValue() {
			return projectDefaultValue;
		}
		public void setProjectDefaultValue(String projectDefaultValue) {
			this.projectDefaultValue = projectDefaultValue;
		}
		public String getProjectWeiValue() {
			return projectWeiValue;
		}
		public void setProjectWeiValue(String projectWeiValue) {
			this.projectWeiValue = projectWeiValue;
		}
		public String getProjectUnit() {
			return projectUnit;
		}
		public void setProjectUnit(String projectUnit) {
			this.projectUnit = projectUnit;
		}
		public String getProjectDirective() {
			return projectDirective;
		}
		public void setProjectDirective(String projectDirective) {
			this.projectDirective = projectDirective;
		}
		
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
	
	/**
	 * Logs when the garbage collector finalizes this instance, which happens some time after the
	 * activity is destroyed.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "BingrenTIYanDanActivity is destroy");
	}
}
