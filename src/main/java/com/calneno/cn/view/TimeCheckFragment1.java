/*
 * Shows one of several patient record lists, picked by a type code: cases ("0") or prescriptions
 * ("1") in a plain timeline, requisitions with their items ("2") in an expandable list,
 * registrations ("100"), and hospital stays ("101"). The host first calls intData or a loadMore
 * method with an Activity, which sets mContext and TYPE and sends a WSTask request. The matching
 * TaskListener refills one of the shared ArrayLists and switches between that list and the
 * mContentNull tip. A report's detail button chains two requests, keyed by the shared positions
 * field. onResume and pull-to-refresh repeat the last query from remembered begin and end values.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.HospitalizedInfo;
import com.calneno.cn.model.REProjectInfo;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.BingrenTIYanDanActivity;
import com.calneno.cn.ui.HospitalCityActivity;
import com.calneno.cn.ui.HospitalizedCostActivity;
import com.calneno.cn.ui.HospitalizedReprotActivity;
import com.calneno.cn.ui.MyGuidanceActivity;
import com.calneno.cn.ui.PrepaidPaymentActivity;
import com.calneno.cn.ui.RebateTreatmentActivity;
import com.calneno.cn.ui.ReportCheckDetailActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.cn.ui.TreatmentFeedbackActivity;
import com.calneno.cn.ui.TreatmentPayActivity;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RTPullListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类说明：就诊信息的各种tab页面
 */
public class TimeCheckFragment1 extends Fragment {

    /**
     * Each list widget from news_view serves one family of types. Callbacks only toggle the widget
     * they filled, plus mContentNull.
     */
    private ListView listView;
    private ListView TListView;
    private ExpandableListView exList;
    private RTPullListView HListView;

    /**
     * Tip view shown instead of a list when a response has no rows or a request fails.
     */
    private LinearLayout mContentNull;
    /**
     * Set only by intData, the loadMore methods and loadMoreHospitalized, not by the fragment
     * lifecycle. Every inflation, intent, toast and WSTask call here uses it, so one of those
     * methods must run before any row is drawn or clicked.
     */
    private Activity mContext;
    
    private TimeLineAdapter adapter;
    private ReportAdapter reportAdapter;
    private TreatmentAdapter treatmentAdapter;
    private HosAdapter hosAdapter;
    /**
     * payAdapter is rebuilt for each mid-stay billing response, and dialog keeps only the last
     * dialog created from it.
     */
    private ZTPayAdapter payAdapter;
    private CustomViewAlertDialog dialog;

    
    /**
     * list backs the "0" and "1" timeline, and reArrayList backs the "2" requisitions. bingLiTask
     * clears and refills both on every success.
     */
    private ArrayList<TreamentObject> list = new ArrayList<TreamentObject>();
    private ArrayList<RequisitionInfos> reArrayList = new ArrayList<RequisitionInfos>();
    /**
     * treatmentObjects backs type "100" and hospitalizedInfos backs "101". intData fetches only
     * while the matching list is empty, so revisiting a tab reuses what is already loaded.
     */
    private ArrayList<TreatmentObject> treatmentObjects = new ArrayList<TreatmentObject>();
    private ArrayList<HospitalizedInfo> hospitalizedInfos = new ArrayList<HospitalizedInfo>();
    /**
     * Current type code, overwritten by every loader. Listeners read it when the response arrives,
     * not when the request was sent, so parsing and rendering follow the most recent call.
     */
    private String TYPE;
    /**
     * Assigned nowhere else in this class.
     */
    private boolean showReport = false;
    /**
     * Index in reArrayList of the requisition whose detail button was tapped last.
     * loadTreatmentReport, reportTask, loadHistroyReportDetails and chaReportRecordTask all read
     * the group at this index.
     */
    int positions;
    
    /**
     * Inflates news_view and attaches one adapter to each list. The adapters read the shared
     * ArrayLists directly, so a later notifyDataSetChanged is enough to show refilled data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_view, null);
        listView = (ListView)view.findViewById(R.id.list);
        TListView = (ListView)view.findViewById(R.id.treatment_list);
        HListView = (RTPullListView )view.findViewById(R.id.hospitalized_list);
        mContentNull = (LinearLayout) view.findViewById(R.id.error_tip);
        exList = (ExpandableListView) view.findViewById(R.id.report_list);
        // Removes the default expand arrow. bingLiTask expands every group itself after each load.
        exList.setGroupIndicator(null);
        
        adapter = new TimeLineAdapter();
        reportAdapter = new ReportAdapter();
        treatmentAdapter = new TreatmentAdapter();
        hosAdapter = new HosAdapter();
        HListView.setAdapter(hosAdapter);
        TListView.setAdapter(treatmentAdapter);
        exList.setAdapter(reportAdapter);
        listView.setAdapter(adapter);
        
        // Timeline taps open TreatementViewActivity with the row's CSJID and DJZ. Type "1" also
        // passes CFNumber as CCFH. Requisitions live in exList rather than listView, so other
        // types are not handled here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                if ("0".equals(TYPE)) {
                    Intent intent = new Intent(mContext, TreatementViewActivity.class);
                    intent.putExtra("CSJID", list.get(position).evenID);
                    intent.putExtra("DJZ", list.get(position).showTime);
                    intent.putExtra("Type", TYPE);
                    mContext.startActivity(intent);
                } else if ("1".equals(TYPE)) {
                    Intent intent = new Intent(mContext, TreatementViewActivity.class);
                    intent.putExtra("CSJID", list.get(position).evenID);
                    intent.putExtra("DJZ", list.get(position).showTime);
                    intent.putExtra("Type", TYPE);
                    intent.putExtra("CCFH", list.get(position).CFNumber);
                    mContext.startActivity(intent);
                }
            }
        });
        
        // Pull-to-refresh on the hospital-stay list runs GetDataTsk. That task waits two seconds,
        // then repeats the last hospital-stay query from hosBegin, hosType and hosend.
        HListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new GetDataTsk().execute();
			}
		});

        return view;
    }
    
    /**
     * Entry point from the host for a tab. "100" loads registrations, "101" loads hospital stays,
     * "2" loads requisitions, and any other code loads the case or prescription timeline. Each
     * branch fetches only when its backing list is empty, so calling again for an already filled
     * tab only updates mContext and TYPE.
     */
    public void intData(Activity context,String type,String time,String isHospital) {
        mContext = context;
        TYPE = type;
        if("100".equals(type)) {
        	if(treatmentObjects!= null && treatmentObjects.size() <1) loadTreatment(time);
        } else if("101".equals(type)) {
        	if(hospitalizedInfos != null && hospitalizedInfos.size() <1) loadHospitalized(time,isHospital);
        } else if("2".equals(type)) {
            if (reArrayList != null && reArrayList.size() < 1)
                loadData(type, time);
        } else {
            if (list != null && list.size() < 1)
                loadData(type,time);
        }
    }
    
    /**
     * Queries a closed date range for types "0", "1" or "2". Both timeline lists are cleared
     * before the request, so the views show nothing until bingLiTask refills them.
     */
    public void loadMoreData(Activity context,String type,String starTime,String endTime) {
        list.clear();
        reArrayList.clear();
        TYPE = type;
        mContext = context;
        // Both ends pass through DateUtils.formatDate2 and are then padded to 00:00:00 and
        // 23:59:59, so the whole start day and the whole end day fall inside the range.
        String s = DateUtils.formatDate2(starTime);
        String s1 = DateUtils.formatDate2(endTime);
        
        String action = "";
        // Each of the three types maps to its own KK20131 query. The same mapping appears in
        // loadData.
        if ("0".equals(type)) {
            action = "KK20131|QueryCaseDateList";
        } else if ("1".equals(type)) {
            action = "KK20131|QueryPrescriptionDateList";
        } else if ("2".equals(type)) {
            action = "KK20131|QueryReportDateList";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Only the requisition query carries IBRLX "1". The report detail requests send the same
        // pair.
        if ("2".equals(type)) {
            params.put("IBRLX", "1");
        }
        params.put("DBEGIN", s + " 00:00:00");
        params.put("DEND", s1 + " 23:59:59");
        // IZJLX "1" together with CZJBH from Settings.getIDCard identifies the user in every list
        // query in this class.
        params.put("IZJLX", "1");
        params.put("CZJBH", Settings.getIDCard(mContext));
        new WSTask(mContext, bingLiTask, action, params, 1,
                Settings.getHospitalURL(mContext)).execute();

    }
    
    /**
     * Same request as loadMoreData, but from the given day up to today's DateUtils.getDate().
     * Unlike loadMoreData, it neither clears the lists nor passes time through formatDate2, so
     * callers must supply the day in the form the server expects.
     */
    private void loadData(String type,String time) {
        
        TYPE = type;
        
        String action = "";
        if ("0".equals(type)) {
            action = "KK20131|QueryCaseDateList";
        } else if ("1".equals(type)) {
            action = "KK20131|QueryPrescriptionDateList";
        } else if ("2".equals(type)) {
            action = "KK20131|QueryReportDateList";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        if ("2".equals(type)) {
            params.put("IBRLX", "1");
        }
        params.put("DBEGIN", time + " 00:00:00");
        params.put("DEND", DateUtils.getDate() + " 23:59:59");
        params.put("IZJLX", "1");
        params.put("CZJBH", Settings.getIDCard(mContext));
        new WSTask(mContext, bingLiTask, action, params, 1,
                Settings.getHospitalURL(mContext)).execute();
    }
    
    /**
     * 就诊信息
     */
    WSTask.TaskListener bingLiTask = new WSTask.TaskListener() {
        
        // Parses a case, prescription or requisition response according to TYPE at the moment of
        // arrival. "0" and "1" each make one TreamentObject per row. "2" merges rows sharing a
        // CSQDH into one RequisitionInfos with one REProjectInfo per row. Any other TYPE returns
        // on the first row without touching the views.
        @Override
        public void onSuccess(String action, Object result) {
        	list.clear();
            reArrayList.clear();
            
            XMLObjectList XMLList = (XMLObjectList) result;
            ArrayList<HashMap<String, String>> mapList = XMLList.getContent();
            if (mapList.size() > 0) {
                for (int i = 0; i < mapList.size(); i++) {
                    // Both holders are built on every pass, but only the one matching TYPE is
                    // added to a list.
                    TreamentObject item = new TreamentObject();
                    RequisitionInfos reInfo = new RequisitionInfos();

                    if ("0".equals(TYPE)) {
                        item.showTime = mapList.get(i).get("DJZ");
                        item.symptom = mapList.get(i).get("CZD");
                        item.illness = mapList.get(i).get("CZS");
                        item.evenID = mapList.get(i).get("CSJID");
                        list.add(item);
                    } else {
                        if ("1".equals(TYPE)) {
                            item.showTime = mapList.get(i).get("DCFSJ");
                            item.evenID = mapList.get(i).get("CSJID");
                            item.illName = mapList.get(i).get("CJBMC");
                            item.medicine = mapList.get(i).get("CMX");
                            item.medcType = mapList.get(i).get("CLX");
                            item.CFNumber = mapList.get(i).get("CCFH");
                            list.add(item);
                        } else {
                            // Row i opens a new requisition, and later rows with the same CSQDH
                            // are folded into it. For example, rows A (CSQDH X), B (Y), C (X) give
                            // group X with items A and C; C is removed from mapList; the outer
                            // loop then reaches B at i = 1 and makes group Y. The result is two
                            // groups from three rows.
                            if ("2".equals(TYPE)) {
                                HashMap<String, String> map = mapList.get(i);
                                reInfo.REName = map.get("CSQDMC");
                                reInfo.RENumber = map.get("CSQDH");
                                reInfo.REPatient = map.get("CSJID");
                                reInfo.REtime = map.get("DSJSJ");
                                reInfo.REType = map.get("IBGLX");
                                reInfo.reportNum = map.get("CBGDH");
                                reInfo.reportState = map.get("IZT");
                                reInfo.doctorName = map.get("CSJYSMC");
                                ArrayList<REProjectInfo> projectInfos = new ArrayList<REProjectInfo>();

                                REProjectInfo firstInfo = new REProjectInfo();
                                firstInfo.projectName = map.get("CXMMC");
                                firstInfo.projectTime = map.get("DSJSJ");
                                firstInfo.projectType = map.get("CZXKSMC");
                                // IZT "3" sets isShow, which reveals the group's detail button,
                                // and keeps this row's CBGDH in BGDH. IZT "2", "1" and "0" set
                                // other status labels. Any other value leaves projectState null.
                                // The fallback label is used only if this block throws.
                                try {
                                    if("3".equals(map.get("IZT"))) {
                                        reInfo.isShow = true;
                                        reInfo.BGDH = map.get("CBGDH");
                                        firstInfo.projectState = "已报告";
                                    }
                                    else if("2".equals(map.get("IZT"))) firstInfo.projectState = "已执行";
                                    else if("1".equals(map.get("IZT"))) firstInfo.projectState = "已收费";
                                    else if("0".equals(map.get("IZT"))) firstInfo.projectState = "未收费";
                                  
                                } catch (Exception e) {
                                    firstInfo.projectState = "报告状态未知";
                                }
                                
                                projectInfos.add(firstInfo);
                                // Inner scan over the remaining rows. Matching is an exact string
                                // comparison on CSQDH.
                                for (int j = i + 1; j < mapList.size(); j++) {
                                    HashMap<String, String> hashMap = mapList.get(j);
                                    if (reInfo.RENumber.equals(hashMap.get("CSQDH"))) {
                                        REProjectInfo projectInfo = new REProjectInfo();
                                        projectInfo.projectName = hashMap.get("CXMMC");
                                        projectInfo.projectTime = hashMap.get("DSJSJ");
                                        projectInfo.projectType = hashMap.get("CZXKSMC");
                                        
                                        try {
                                            if("3".equals(hashMap.get("IZT"))) {
                                                reInfo.isShow = true;
                                                reInfo.BGDH = hashMap.get("CBGDH");
                                                projectInfo.projectState = "已报告";
                                            }
                                            else if("2".equals(hashMap.get("IZT"))) projectInfo.projectState = "已执行";
                                            else if("1".equals(hashMap.get("IZT"))) projectInfo.projectState = "已收费";
                                            else if("0".equals(hashMap.get("IZT"))) projectInfo.projectState = "未收费";
                                          
                                        } catch (Exception e) {
                                            projectInfo.projectState = "报告状态未知";
                                        }
                                        
                                        projectInfos.add(projectInfo);
                                        // Both loops bound themselves by mapList.size(), so each
                                        // removal also shortens the outer loop. A merged row is
                                        // therefore never visited again as the start of a group.
                                        mapList.remove(j);
                                        j--;// 移除后j游标前移
                                    }
                                }
                                reInfo.projectInfos = projectInfos;
                                reArrayList.add(reInfo);
                            } else {
                                // An unknown TYPE stops parsing and leaves the visible lists as
                                // they were.
                                return;
                            }
                        }
                    }
                }
            }
            
            // "0" and "1" show listView, and everything else shows exList. The adapter is set
            // again before notifying, which redraws the list from its first row.
            if("0".equals(TYPE) || "1".equals(TYPE)) {
                if (list.size() > 0) {
                    mContentNull.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                else {
                    listView.setVisibility(View.GONE);
                    mContentNull.setVisibility(View.VISIBLE);
                }
            }
            else {
		           if(reArrayList.size() > 0) {
		                mContentNull.setVisibility(View.GONE);
		                exList.setVisibility(View.VISIBLE);
		    			exList.setAdapter(reportAdapter);
		            	// Right after setAdapter no group is expanded, so getCount equals the
		            	// number of requisitions. Expanding each one shows all item rows at once.
		            	int groupCount = exList.getCount();
		            	for ( int i = 0; i < groupCount; i++ ) {
		            	    exList.expandGroup(i);
		            	}  
		    			reportAdapter.notifyDataSetChanged();
		    		}
		    		else {
		    			exList.setVisibility(View.GONE);
		    			mContentNull.setVisibility(View.VISIBLE);
		    		}
		        }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Shows errcode as a toast only when it is non-empty. Both listView and exList are
            // hidden whatever TYPE is.
            if (!TextUtils.isEmpty(errcode)) {
                Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
            }
            listView.setVisibility(View.GONE);
            exList.setVisibility(View.GONE);
            mContentNull.setVisibility(View.VISIBLE);
        }

    };
    
    /**
     * 按报告类别打开报告详情
     */
    WSTask.TaskListener chaReportRecordTask = new WSTask.TaskListener() {

        // Second step of the report chain, reached from loadHistroyReportDetails. The response
        // body is not read; only the group at positions is used. REType "0" opens
        // ReportCheckDetailActivity, and any other REType opens BingrenTIYanDanActivity with the
        // same extras.
        @Override
        public void onSuccess(String action, Object result) {
            XMLObjectList list = (XMLObjectList) result;
            if("0".equals(reArrayList.get(positions).REType)) {
                
            Intent intent = new Intent(mContext, ReportCheckDetailActivity.class);
            intent.putExtra("CSJID",reArrayList.get(positions).REPatient);
            intent.putExtra("DJZ",reArrayList.get(positions).REtime);
            intent.putExtra("IBGLX",reArrayList.get(positions).REType);
            // When the group's reportNum is null or empty, CBGDH falls back to the BGDH kept from
            // the last detail click.
            if(StringUtils.isNull(reArrayList.get(positions).reportNum))
                intent.putExtra("CBGDH",BGDH);
            else intent.putExtra("CBGDH",reArrayList.get(positions).reportNum);
            intent.putExtra("YSMC",reArrayList.get(positions).doctorName);
            
            mContext.startActivity(intent);
            }
            else {
                Intent intent = new Intent(mContext, BingrenTIYanDanActivity.class);
                intent.putExtra("CSJID",reArrayList.get(positions).REPatient);
                intent.putExtra("DJZ",reArrayList.get(positions).REtime);
                intent.putExtra("IBGLX",reArrayList.get(positions).REType);
                if(StringUtils.isNull(reArrayList.get(positions).reportNum))
                    intent.putExtra("CBGDH",BGDH);
                else intent.putExtra("CBGDH",reArrayList.get(positions).reportNum);
                intent.putExtra("YSMC",reArrayList.get(positions).doctorName);
                
                mContext.startActivity(intent);
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Logs the failed action, then toasts errcode, or a fixed server-error text when
            // errcode is empty.
            Log.d("bbb", action + "-error:");
            ToastShowUtil.showToast(mContext, StringUtils.isNull(errcode)?"服务器异常":errcode);
        }

    };
    
    /**
     * First step of the report chain, answering loadTreatmentReport. Exactly one row triggers a
     * second query through loadHistroyReportDetails, which then opens a detail screen. Zero rows
     * or several rows open TreatementViewActivity with the requisition's keys and the PART flag.
     * For example, a requisition whose list comes back with three rows opens the list screen, not
     * a detail screen.
     */
    WSTask.TaskListener reportTask = new WSTask.TaskListener() {

        @Override
        public void onSuccess(String action, Object result) {
            XMLObjectList temp = (XMLObjectList) result;
            if (temp.getContent().size() == 1) {
                loadHistroyReportDetails();
            } else {
                Intent intent = new Intent(mContext, TreatementViewActivity.class);
                intent.putExtra("Type", TYPE);
                intent.putExtra("DJZ",reArrayList.get(positions).REtime);
                intent.putExtra("BGTYPE",reArrayList.get(positions).REType);
                intent.putExtra("CSJID",reArrayList.get(positions).REPatient);
                intent.putExtra("CSQDH",reArrayList.get(positions).RENumber);
                intent.putExtra("CYSMC", reArrayList.get(positions).doctorName);
                intent.putExtra("PART",isPartReport);
                mContext.startActivity(intent);
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Shows errcode as it is, without the fallback text the other report listener uses.
            ToastShowUtil.showToast(mContext, errcode);
        }

    };
    
    /**
     * Both fields are written only by the group detail click, just before loadTreatmentReport.
     * They keep their values until the next click.
     */
    private String isPartReport = "";
    private String BGDH = "";
    
    /*
     * 加载历史检查结果
     */
    public void loadHistroyReportDetails() {

        // Second-step request for the group at positions. It uses the same CBGDH fallback as
        // chaReportRecordTask and passes an extra false argument to WSTask, which the other
        // requests here leave out.
        HashMap<String, String> param_department = new HashMap<String, String>();
        param_department.put("IBRLX","1");
        param_department.put("CSJID",reArrayList.get(positions).REPatient);
        param_department.put("DJZ",reArrayList.get(positions).REtime);
        param_department.put("IBGLX",reArrayList.get(positions).REType);
        if(StringUtils.isNull(reArrayList.get(positions).reportNum))
            param_department.put("CBGDH", BGDH);
        else
            param_department.put("CBGDH", reArrayList.get(positions).reportNum);
        new WSTask(mContext, chaReportRecordTask, "KK20131|QueryOneReportProjectDetails", param_department,1,Settings.getHospitalURL(mContext),false).execute();
    }
    
    /**
     * Registration rows. getView reads treatmentObjects live, so treatmentTask only needs to
     * clear, refill and notify.
     */
    class TreatmentAdapter extends BaseAdapter {
    
        @Override
        public int getCount() {			
            return treatmentObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return treatmentObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each optional widget is reset to GONE at the start of every bind. A recycled row
            // would otherwise keep the buttons of the row it last showed.
            final TreatmentObject item = treatmentObjects.get(position);
            TreatmentHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.task_row, null);
                holder = new TreatmentHolder();
                holder.hospital = (TextView) convertView.findViewById(R.id.hosptal);
                holder.depart = (TextView) convertView.findViewById(R.id.depart);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.MZnumber = (TextView) convertView.findViewById(R.id.number);
                holder.result = (TextView) convertView.findViewById(R.id.result);
                holder.newtag = (ImageView) convertView.findViewById(R.id.newtag);
                holder.pay = (LinearLayout) convertView.findViewById(R.id.pay);
                holder.nameOfHospital = (RelativeLayout) convertView.findViewById(R.id.name_of_hospital);
                holder.doctorName = (TextView) convertView.findViewById(R.id.jz_hospital);
                holder.departName = (TextView) convertView.findViewById(R.id.jz_department);
                holder.guidance = (LinearLayout) convertView.findViewById(R.id.guidance);
                holder.summary = (LinearLayout) convertView.findViewById(R.id.summary);
                holder.feedback = (LinearLayout) convertView.findViewById(R.id.feedback);
                holder.rebate = (LinearLayout) convertView.findViewById(R.id.rebate);
                holder.txtTH = (TextView) convertView.findViewById(R.id.txt_th);
                holder.barCode = (ImageView) convertView.findViewById(R.id.my_barcode);
                holder.rebateImg = (ImageView) convertView.findViewById(R.id.rebate_icon);
                convertView.setTag(holder);
            } else {
                holder = (TreatmentHolder) convertView.getTag();
            }
            
            if (holder != null) {
                holder.pay.setVisibility(View.GONE);
                holder.guidance.setVisibility(View.GONE);
                holder.summary.setVisibility(View.GONE);
                holder.feedback.setVisibility(View.GONE);
                holder.rebate.setVisibility(View.GONE);
                holder.rebateImg.setVisibility(View.GONE);

                // ThState "1" switches the refund label to the smaller details text and shows
                // rebateImg. A null or any other value keeps the plain refund label at size 16.
                if (item.getThState() != null) {
                    // 退号
                    if (item.getThState().equals("1")) {
                        // 退号详情
                        holder.txtTH.setTextSize(14);
                        holder.txtTH.setText("退号详情");
                        holder.rebateImg.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtTH.setTextSize(16);
                        holder.txtTH.setText("退号");
                    }
                } else {
                    holder.txtTH.setTextSize(16);
                    holder.txtTH.setText("退号");
                }

                // newtag starts hidden. Only today's rows without the refund icon turn it back on,
                // further below.
                holder.newtag.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(item.getCJZH()) && "1".equals(item.getBPD())) {
                    String jz_number = mContext.getString(R.string.number, item.getCJZH());
                }

                if ("1".equals(item.getIGHMS())) {
                    if ("1".equals(item.getCSJD())) {
                        String date = item.getTreatmentTime() + "   " + mContext.getString(R.string.morning);
                    } else if ("2".equals(item.getCSJD())) {
                        String date = item.getTreatmentTime() + "   " + mContext.getString(R.string.noon);
                    } else {
                        String date = item.getTreatmentTime();
                    }
                } else {
                    String date = item.getTreatmentTime();
                }

                // Hospital name is hidden when null or empty, and shown otherwise.
                if (TextUtils.isEmpty(item.getTreatmentHospital()) || "".equals(item.getTreatmentHospital())) {
                    holder.hospital.setVisibility(View.GONE);
                } else {
                    holder.hospital.setVisibility(View.VISIBLE);
                    holder.hospital.setText(item.getTreatmentHospital());
                }

                if (!TextUtils.isEmpty(item.getResult())) {
                    holder.result.setVisibility(View.VISIBLE);
                    String temp = mContext.getString(R.string.result, item.getResult());
                    holder.result.setText(temp);
                } else {
                    holder.result.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getTreatmentID())) {
                    holder.MZnumber.setVisibility(View.VISIBLE);
                    String MEH = mContext.getString(R.string.mz_number, item.getTreatmentID());
                    holder.MZnumber.setText(MEH);
                } else {
                    holder.MZnumber.setVisibility(View.GONE);
                }
                
                // CSJD "3" shows only the department in depart and hides the doctor and department
                // block. Every other CSJD value fills that block with doctor and department
                // instead.
                if("3".equals(item.getCSJD())) {
                    holder.nameOfHospital.setVisibility(View.GONE);
                    holder.depart.setVisibility(View.VISIBLE);
                    holder.depart.setText(item.getTreatmentPort()+"");
                }
                else {
                    holder.depart.setVisibility(View.GONE);
                    holder.nameOfHospital.setVisibility(View.VISIBLE);
                    holder.doctorName.setText(item.getTreatmentDoctor());
                    holder.departName.setText(item.getTreatmentPort());
                }

                // Type is a "|"-joined list of enabled feature codes from HospitalInfoS.getmState.
                // When that is empty it defaults to "04|07|08". The checks below use contains, so
                // each code is matched as a substring. With the default, guidance, summary and
                // feedback can appear, but pay ("09"), rebate ("15") and barcode ("14") cannot.
                String Type = "";
                if (StringUtils.isNull(HospitalInfoS.getmState(mContext))) {
                    Type = "04" + "|" + "07" + "|" + "08";
                } else {
                    Type = HospitalInfoS.getmState(mContext);
                }
                // Compares the server-supplied nowTime with the treatment time by date. A result
                // of 0 (today) allows pay, guidance, summary and feedback. A positive result
                // (past) allows summary, feedback and pay. A negative result (future) allows
                // guidance only. Each is still gated by its feature code.
                if (DateUtils.dateCompare(item.getNowTime(), item.getTreatmentTime()) == 0) {
                    // 今天
                    if (Type.contains("09")) {
                        // 缴费
                        holder.pay.setVisibility(View.VISIBLE);
                    } else {
                        holder.pay.setVisibility(View.GONE);
                    }

                    if (Type.contains("04")) {
                        // 就诊指南
                        holder.guidance.setVisibility(View.VISIBLE);
                    } else {
                        holder.guidance.setVisibility(View.GONE);
                    }

                    if (Type.contains("08")) {
                        // 我的病历
                        holder.summary.setVisibility(View.VISIBLE);
                    } else {
                        holder.summary.setVisibility(View.GONE);
                    }

                    if (Type.contains("07")) {
                        // 满意度反馈
                        holder.feedback.setVisibility(View.VISIBLE);
                    } else {
                        holder.feedback.setVisibility(View.GONE);
                    }
                    holder.time.setText("就诊时间:" + DateUtils.ConfimMorningNoon(item.getTreatmentTime()));
                    // Marks today's rows as new only when the refund icon is not showing, that is
                    // when ThState is not "1".
                    if(holder.rebateImg.getVisibility() == View.GONE)
                        holder.newtag.setVisibility(View.VISIBLE);
                } else if (DateUtils.dateCompare(item.getNowTime(), item.getTreatmentTime()) > 0) {
                    // 历史
                    if (Type.contains("08")) {
                        // 显示我的病历
                        holder.summary.setVisibility(View.VISIBLE);
                    } else {
                        holder.summary.setVisibility(View.GONE);
                    }

                    if (Type.contains("07")) {
                        // 满意度反馈
                        holder.feedback.setVisibility(View.VISIBLE);
                    } else {
                        holder.feedback.setVisibility(View.GONE);
                    }

                    if (Type.contains("09")) {
                        // 缴费
                        holder.pay.setVisibility(View.VISIBLE);
                    } else {
                        holder.pay.setVisibility(View.GONE);
                    }
                    holder.time.setText("就诊时间:" + DateUtils.ConfimMorningNoon(item.getTreatmentTime()));
                } else if (DateUtils.dateCompare(item.getNowTime(), item.getTreatmentTime()) < 0) {
                    // 将来
                    if (Type.contains("04")) {
                        // 就诊指南
                        holder.guidance.setVisibility(View.VISIBLE);
                    } else {
                        holder.guidance.setVisibility(View.GONE);
                    }
                    holder.time.setText("就诊时间:" + DateUtils.ConfimMorningNoon(item.getTreatmentTime()));
                }

                // With code "15", the refund button shows for a treatment still ahead by
                // timeCompare, which is finer than the date check above. It also shows for one
                // already refunded, where it leads to the refund details.
                if (Type.contains("15")) {

                    if (DateUtils.timeCompare(item.getNowTime(), item.getTreatmentTime()) < 0) {
                        // 将来时间
                        holder.rebate.setVisibility(View.VISIBLE);

                    } else {
                        if (item.getThState() != null && item.getThState().equals("1")) {

                            // 显示退号详情
                            holder.rebate.setVisibility(View.VISIBLE);
                        } else {
                            holder.rebate.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.rebate.setVisibility(View.GONE);
                }

                // With code "14", the barcode icon shows and tapping anywhere on the row fetches
                // that registration's barcode.
                if (Type.contains("14")) {
                    holder.barCode.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadBarCode(item.getTreatmentID(), item.getTreatmentTime());
                        }
                    });
                } else {
                    holder.barCode.setVisibility(View.GONE);
                }

                // Each button carries its row's TreatmentObject as a tag, so the single shared
                // click listener knows which registration was tapped.
                holder.pay.setTag(item);
                holder.guidance.setTag(item);
                holder.summary.setTag(item);
                holder.feedback.setTag(item);
                holder.rebate.setTag(item);

                holder.pay.setOnClickListener(click);
                holder.guidance.setOnClickListener(click);
                holder.summary.setOnClickListener(click);
                holder.feedback.setOnClickListener(click);
                holder.rebate.setOnClickListener(click);
            }

            return convertView;
        }
    }
    
    
    /**
     * Registration query over a caller-given range, passed to the server unformatted. trBegin and
     * trEnd are stored so onResume can repeat exactly this request.
     */
    public void loadMoreTreat(Activity context,String begin,String end) {
        TYPE = "100";
        this.trBegin = begin;
        this.trEnd = end;

        mContext = context;

        HashMap<String, String> param_department = new HashMap<String, String>();
        param_department.put("DBEGIN", begin);
        param_department.put("DEND", end);
        param_department.put("IZJLX","1");
        param_department.put("CZJBH", Settings.getIDCard(mContext));
        new WSTask(mContext, treatmentTask, "KK10026|GetRegInfo", param_department,1,Settings.getHospitalURL(mContext)).execute();
    }
    
    private void loadBarCode(String CMZH,String time) {
        // Kept for moreClickListener, which prints it beside the barcode. Only the most recent
        // request's time is remembered.
        barcodeDate = time;
        
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("CMZH", CMZH);
        new WSTask(mContext,moreClickListener, "KK10032|GetBCode", param,1,Settings.getHospitalURL(mContext)).execute();
    }
    
    /**
     * Written by loadBarCode and read when the barcode response arrives.
     */
    private String barcodeDate = "";
    /**
     * 挂号信息
     */
    WSTask.TaskListener treatmentTask = new WSTask.TaskListener() {

        // Builds one TreatmentObject per registration row. Every item receives the response-level
        // nowTime and limitTime. nowTime drives the adapter's today, past and future split, and
        // limitTime drives the refund deadline check in click.
        @Override
        public void onSuccess(String action, Object result) {

            XMLObjectList xmlObject = (XMLObjectList) result;
            String nowTime = xmlObject.getNowTime();
            String limitTime = xmlObject.getLimitTime();
            Log.d("bbb", "时间时间时间" + nowTime);
            // Cleared before parsing, so an empty response leaves no stale rows behind.
            treatmentObjects.clear();

            if (xmlObject != null && xmlObject.getContent().size() > 0) {
                for (int i = 0; i < xmlObject.getContent().size(); i++) {
                    HashMap<String, String> item = xmlObject.getContent().get(i);
                    TreatmentObject treatmentItem = new TreatmentObject();

                    treatmentItem.setLimitTime(limitTime);

                    // 退号的状态
                    treatmentItem.setThState(item.get("BTH"));
                    // 退费的状态
                    treatmentItem.setTfState(item.get("BTF"));

                    treatmentItem.setCanTH(item.get("ITH"));

                    treatmentItem.setJZType(item.get("BJZ"));

                    // 金额
                    treatmentItem.setMoney(item.get("MJE"));
                    // 就诊医院
                    treatmentItem.setTreatmentHospital(item.get("CJGMC"));
                    // 就诊序号
                    treatmentItem.setTreatmentID(item.get("CMZH"));
                    // 医生
                    treatmentItem.setTreatmentDoctor(item.get("CYSMC"));
                    // 就诊科室
                    treatmentItem.setTreatmentPort(item.get("CKSMC"));

                    // 就诊时间
                    treatmentItem.setTreatmentTime(item.get("DJZ"));

                    // 就诊类型
                    treatmentItem.setTreatmentType(item.get("Type"));

                    // 就诊医院ID
                    treatmentItem.setTreatmentHospitalID(item.get("CJGID"));

                    // 现在的时间
                    treatmentItem.setNowTime(nowTime);

                    // 医疗类型
                    treatmentItem.setIYLLX(item.get("ILYLX"));

                    // 结果
                    treatmentItem.setResult(item.get("CJTSJMC"));

                    treatmentItem.setDGH(item.get("DGH"));
                    treatmentItem.setIGHMS(item.get("IGHMS"));

                    treatmentItem.setCJZH(item.get("IDLXH"));

                    treatmentItem.setCSJD(item.get("CSJD"));

                    treatmentItem.setBPD(item.get("BPD"));

                    treatmentItem.setKTFWBM(item.get("CKTFWBM"));
                    
                    treatmentItem.setTreatmentBM(item.get("CKSBM"));
                    treatmentObjects.add(treatmentItem);
                }
            }

            // Shows TListView when at least one registration was parsed. Otherwise the empty tip
            // is shown.
            if (treatmentObjects != null && treatmentObjects.size() > 0) {
                mContentNull.setVisibility(View.GONE);
                TListView.setVisibility(View.VISIBLE);
                if (treatmentAdapter != null) {
                    treatmentAdapter.notifyDataSetChanged();
                }
            } else {
                TListView.setVisibility(View.GONE);
                mContentNull.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            if (!TextUtils.isEmpty(errcode)) {
                Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
            }
            // Hides exList as well as TListView, then shows the tip.
            TListView.setVisibility(View.GONE);
            exList.setVisibility(View.GONE);
            mContentNull.setVisibility(View.VISIBLE);
        }

    };
    
    /**
     * 就诊条形码，显示在对话框中
     */
    WSTask.TaskListener moreClickListener = new WSTask.TaskListener() {

        // Takes BCODE from the first row only. It is decoded by ImageUtils.base64ToImage, set as
        // the image's background and shown in a CustomViewAlertDialog with the first 16 characters
        // of barcodeDate. An empty response or empty BCODE does nothing.
        @Override
        public void onSuccess(String action, Object result) {
        	XMLObjectList objectList = (XMLObjectList)result;
        	ArrayList<HashMap<String, String>> content = objectList.getContent();
        	if(content != null && content.size() >0) {
        		String img = content.get(0).get("BCODE");
        		if(!StringUtils.isNull(img)) {
        		     View view = LayoutInflater.from(mContext).inflate(R.layout.view_of_bar_code, null);
        		     ImageView barCode = (ImageView)view.findViewById(R.id.bar_code);
        		     TextView date = (TextView)view.findViewById(R.id.time);
        		     Bitmap bitmap = ImageUtils.base64ToImage(img);
        		     Drawable drawable = new BitmapDrawable(bitmap);
        		     barCode.setBackgroundDrawable(drawable);
        		     date.setText(barcodeDate == null ? "" : barcodeDate.substring(0, 16));
        		     new CustomViewAlertDialog(mContext,view);
        		}
        	}
        }

        // Barcode failures are silent: no toast and no view change.
        @Override
        public void onError(String action, String errcode, Exception ex) {
        }

    };
    
    /**
     * Range of the last registration query. loadTreatment sets trEnd to an empty string, and
     * loadMoreTreat sets both values.
     */
    private String trBegin;
    private String trEnd;
    /**
     * Reloads registrations only when the registration tab is current and Settings.isRefreshUser
     * reports a pending refresh. It repeats the open-ended query when only a begin is known, or
     * the ranged query when both ends are known. It then clears the flag, so later resumes do not
     * reload again.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	if(!StringUtils.isNull(TYPE) && TYPE.equals("100")) {
    		if(Settings.isRefreshUser(mContext)) {
    			if(StringUtils.isNull(trEnd) && !StringUtils.isNull(trBegin)) {
    				loadTreatment(trBegin);
    			} 
    			else {
    				if(!StringUtils.isNull(trEnd) && !StringUtils.isNull(trBegin)) {
    					loadMoreTreat(mContext, trBegin,trEnd);
    				}
    			}
    			Settings.setRefreshUser(mContext, false);
    		}
    	}
    }
    
    /**
     * Open-ended registration query from begin up to today's date. trEnd is emptied so onResume
     * picks this form when it repeats the request.
     */
    private void loadTreatment(String begin) {
    	trBegin = begin;
    	trEnd = "";
        HashMap<String, String> param_department = new HashMap<String, String>();
        param_department.put("DBEGIN", begin);
        param_department.put("DEND", DateUtils.getDate());
        param_department.put("IZJLX","1");
        param_department.put("CZJBH", Settings.getIDCard(mContext));
        new WSTask(mContext, treatmentTask, "KK10026|GetRegInfo", param_department,1,Settings.getHospitalURL(mContext)).execute();
    }
    
    /**
     * 挂号记录中各个按钮的点击响应
     */
    View.OnClickListener click = new View.OnClickListener() {

        // Shared handler for every registration row button, chosen by view id. Without a selected
        // hospital URL it opens HospitalCityActivity, asks the user to pick a hospital and stops.
        // Pay, refund, guidance and summary store the tapped row in YiXinApp.treatmentObject
        // before starting their activity.
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (StringUtils.isNull(Settings.getHospitalURL(mContext))) {
                mContext.startActivity(new Intent(mContext, HospitalCityActivity.class));
                ToastShowUtil.showToast(mContext, "请先选择医院");
                return;
            }

            if (id == R.id.pay) {
                // 缴费
                TreatmentObject to = (TreatmentObject) v.getTag();
                YiXinApp.treatmentObject = to;
                Intent intent = new Intent(mContext, TreatmentPayActivity.class);
                mContext.startActivity(intent);
            } else if (id == R.id.rebate) {
                TreatmentObject to = (TreatmentObject) v.getTag();
                YiXinApp.treatmentObject = to;

                // Refund requires a login. Without one, only a toast is shown.
                if (Settings.isLogined(mContext)) {
                    // 已经登录
                    if (StringUtils.isNull(Settings.getHospitalURL(mContext))) {
                        mContext.startActivity(new Intent(mContext, HospitalCityActivity.class));
                    } else {
                        // limTime stays 0 when LimitTime is empty. Double.parseDouble throws
                        // NumberFormatException for any non-numeric value.
                        double limTime = 0;
                        if (!StringUtils.isNull(to.getLimitTime()))
                            limTime = Double.parseDouble(to.getLimitTime());
                        // A visited registration (JZType "1") that has not already been refunded
                        // cannot be refunded.
                        if ("1".equals(to.getJZType()) && !"1".equals(to.getThState())) {

                            showTimeDialog(mContext, "抱歉，您已经就诊了，不能退号！");
                            return;
                        }

                        // CanTH "1" allows refund only when timeSubtraction(treatment time, now)
                        // is at least limTime. With a limit of 2 and a difference of 1.5, the
                        // too-late dialog appears. "0" and "2" only show messages. "3" opens the
                        // refund screen with no time check. A null or other value does nothing.
                        if (!StringUtils.isNull(to.getCanTH())) {
                            if (to.getCanTH().equals("1")) {
                                if (DateUtils.timeSubtraction(to.getTreatmentTime(), DateUtils.getDateTimes()) < limTime) {
                                    showTimeDialog(mContext, "抱歉，当前就诊号已超过退号期限，不可退号");
                                    return;
                                } else {
                                    Intent intent = new Intent(mContext, RebateTreatmentActivity.class);
                                    mContext.startActivity(intent);
                                }
                            } else if (to.getCanTH().equals("0")) {

                                showTimeDialog(mContext, "对不起，您不是在本软件挂的号，请使用其他途径进行退号");
                            } else if (to.getCanTH().equals("2")) {

                                showTimeDialog(mContext, "您已经通过其他途径退号成功！");
                            } else if (to.getCanTH().equals("3")) {
                                Intent intent = new Intent(mContext, RebateTreatmentActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "您还没有登录，请登录", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.guidance) {
                // 就诊指南
                TreatmentObject to = (TreatmentObject) v.getTag();
                YiXinApp.treatmentObject = to;
                Intent intent = new Intent(mContext, MyGuidanceActivity.class);
                intent.putExtra("hospitalName", YiXinApp.treatmentObject.getTreatmentHospital());
                mContext.startActivity(intent);

            } else if (id == R.id.summary) {
                // 结果
                TreatmentObject to = (TreatmentObject) v.getTag();
                YiXinApp.treatmentObject = to;
                Intent intent = new Intent(mContext, TreatementViewActivity.class);
                intent.putExtra("hospitalName", YiXinApp.treatmentObject.getTreatmentHospital());
                intent.putExtra("hospitalID", YiXinApp.treatmentObject.getTreatmentHospitalID());
                intent.putExtra("treatmentID", YiXinApp.treatmentObject.getTreatmentID());
                intent.putExtra("activity_type", "2");
                intent.putExtra("treatmentTime", YiXinApp.treatmentObject.getTreatmentTime());
                mContext.startActivity(intent);
            } else if (id == R.id.feedback) {
                TreatmentObject to = (TreatmentObject) v.getTag();
                Intent intent = new Intent(mContext, TreatmentFeedbackActivity.class);
                if (!StringUtils.isNull(Settings.getHospitalURL(mContext)))
                    intent.putExtra("hospitalID", Settings.getHospitalBM(mContext));
                else
                    intent.putExtra("hospitalID", to.getTreatmentHospitalID());
                intent.putExtra("TreatmentID", to.getTreatmentID());
                intent.putExtra("time", to.getTreatmentTime());
                mContext.startActivity(intent);
            }
        }
    };
    
    /**
     * One requisition group built by bingLiTask. projectInfos holds one item per matching row, in
     * response order. isShow is true when any item had IZT "3".
     */
    class RequisitionInfos {

        public String REName;
        public String RENumber;// 申请单号
        public String REPatient;
        public String REType;// 报告类型
        public String REtime;// 报告时间
        public String BGDH;
        public ArrayList<REProjectInfo> projectInfos;// 检查项目
        public String reportNum;
        public String reportState;
        public String doctorName;
        public boolean isShow = false;
    }
    
    /**
     * Groups are the requisitions in reArrayList and children are their items. bingLiTask assigns
     * projectInfos to every group it builds.
     */
    class ReportAdapter extends BaseExpandableListAdapter {
        
        private Button reportDetail = null;
        
        @Override
        public int getGroupCount() {
            return reArrayList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return reArrayList.get(groupPosition).projectInfos.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return reArrayList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return reArrayList.get(groupPosition).projectInfos.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Shows the detail button only for groups with a reported item. The click listener is
         * bound again on every call, capturing this groupPosition, so recycled group views always
         * act on the group they currently show.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final RequisitionInfos info = reArrayList.get(groupPosition);
            ReViewHolder holder;
            if (convertView == null) {
                holder = new ReViewHolder();
                convertView = View.inflate(mContext, R.layout.report_group_list, null);
                holder.reName = (TextView) convertView.findViewById(R.id.re_name);
                holder.detail = (Button) convertView.findViewById(R.id.look_detail);
                convertView.setTag(holder);
            } else {
                holder = (ReViewHolder) convertView.getTag();
            }
            if (holder != null) {
                try {
                    if(info.isShow) {
                        holder.detail.setVisibility(View.VISIBLE);
                    } else {
                        holder.detail.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    holder.detail.setVisibility(View.GONE);
                }
                holder.reName.setText(info.REName);
            }
            // A clickable row view handles the touch itself, so tapping the group header does not
            // collapse the groups that bingLiTask expanded.
            convertView.setClickable(true);
            holder.detail.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // positions must be set before loadTreatmentReport, because that request and
                    // both report listeners read the group through it.
                    positions = groupPosition;
                    // isPartReport "0" means every item of the requisition is reported. "1" means
                    // some are not. BGDH carries the CBGDH kept from a reported item, for use when
                    // reportNum is empty.
                    if(notPart(info)) {
                        isPartReport = "0";
                        BGDH = info.BGDH;
                    } else {
                        isPartReport = "1";
                        BGDH = info.BGDH;
                    }
                    loadTreatmentReport();
                }
            });
            
            return convertView;
        }

        /**
         * Item rows use the report_group_item_list layout. prDepart is hidden once at inflate,
         * although its text is still filled on each bind.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final REProjectInfo projectInfo = reArrayList.get(groupPosition).projectInfos.get(childPosition);
            ReViewHolder holder;
            if (convertView == null) {
               
                holder = new ReViewHolder();
                convertView = View.inflate(mContext, R.layout.report_group_item_list, null);
                holder.prName = (TextView) convertView.findViewById(R.id.pr_name);
                holder.prDepart = (TextView) convertView.findViewById(R.id.pr_depart);
                holder.prDepart.setVisibility(View.GONE);
                holder.prState = (TextView) convertView.findViewById(R.id.pr_state);
                holder.prTime = (TextView) convertView.findViewById(R.id.pr_time);
                convertView.setTag(holder);
            } else {
                holder = (ReViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.prName.setText(projectInfo.projectName);
                holder.prDepart.setText(projectInfo.projectType);
                // projectTime is cut to 16 characters. A shorter value is shown as it is.
                String time = projectInfo.projectTime;
                holder.prTime.setText(time != null && time.length() > 16 ? time.substring(0, 16) : time);
                holder.prState.setText(projectInfo.projectState);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
    
    // 全部项目都已报告时返回true
    private boolean notPart(RequisitionInfos infos) {
        // Any item whose label is not the reported text makes the requisition partial. For
        // example, items labelled reported and executed return false, so isPartReport becomes "1".
        // A group with no items would return true.
        for(int i = 0; i < infos.projectInfos.size(); i ++) {
            if(!"已报告".equals(infos.projectInfos.get(i).projectState)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * First request of the report chain, for the group at positions. The PART flag set by the
     * click is sent along, and reportTask handles the reply.
     */
    private void loadTreatmentReport() {

        HashMap<String, String> param2 = new HashMap<String, String>();
        param2.put("IBRLX", "1");
        param2.put("CSJID", reArrayList.get(positions).REPatient);
        param2.put("IBGLX", reArrayList.get(positions).REType);
        param2.put("DJZ", reArrayList.get(positions).REtime);
        param2.put("CSQDH", reArrayList.get(positions).RENumber);
        param2.put("PART",isPartReport);

        new WSTask(mContext, reportTask, "KK20131|QueryOneReportProjectList", param2, 1,
                Settings.getHospitalURL(mContext)).execute();
    }

    /**
     * Timeline rows for the case and prescription tabs, read live from list.
     */
    class TimeLineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TreamentObject item = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_list_recipe, null);
                holder = new ViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.timeline);
                holder.symptom = (TextView) convertView.findViewById(R.id.zhengzhuang_name);
                holder.illness = (TextView) convertView.findViewById(R.id.illness_name);
                holder.nameUp = (TextView) convertView.findViewById(R.id.zhengzhuang);
                holder.nameDown = (TextView) convertView.findViewById(R.id.illness);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // Shows the first 10 characters of showTime as the day.
                holder.time.setText(item.showTime.substring(0, 10));
                // Labels depend on TYPE at draw time. "1" shows the disease and the medicine under
                // a label built from medcType. "2" uses the report fields. Any other type keeps
                // the layout's own labels and shows symptom and illness, with the no-data text
                // when either is empty.
                if ("1".equals(TYPE)) {
                    holder.nameUp.setText("疾病:");
                    holder.nameDown.setText(item.medcType + ":");
                    holder.symptom.setText(StringUtils.isNull(item.illName) ? "无" : item.illName);
                    holder.illness.setText(item.medicine);
                } else if ("2".equals(TYPE)) {
                    holder.nameUp.setText("检验项目:");
                    holder.nameDown.setText("检验医生:");
                    holder.symptom.setText(item.reportName + "  (" + item.reportState + ")");
                    holder.illness.setText(item.doctorName);
                } else {
                    holder.symptom.setText(StringUtils.isNull(item.symptom) ? "无" : item.symptom);
                    holder.illness.setText(StringUtils.isNull(item.illness) ? "无" : item.illness);
                }
            }
            return convertView;
        }
    }

    /**
     * Timeline row model. Which fields are filled depends on the TYPE that bingLiTask parsed
     * under.
     */
    class TreamentObject {
        public String CFNumber;
        public String doctorName;
        public String evenID;
        public String illName;
        public String illness;
        public String medcType;
        public String medicine;
        public String reportName;
        public String reportNumber;
        public String reportState;
        public String showTime;
        public String symptom;
    }

    /**
     * Views of one timeline row, cached as the row's tag.
     */
    class ViewHolder {
        public TextView illness;
        public TextView nameDown;
        public TextView nameUp;
        public TextView symptom;
        public TextView time;
    }

    /**
     * Mid-stay billing periods shown in the dialog from payListener, over the response rows given
     * to the constructor.
     */
    class ZTPayAdapter extends BaseAdapter {


        Context context;
        ArrayList<HashMap<String, String>> arrayList;
        
        public ZTPayAdapter(Context cx,ArrayList<HashMap<String, String>> list){
            context = cx;
            arrayList = list;
        }
        
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, String> hashMap = arrayList.get(position);
            // A new view is inflated for every row; convertView is not reused.
            View view = View.inflate(context, R.layout.zhongtu_pay_detail, null);
            TextView time = (TextView) view.findViewById(R.id.explain_txt);
            ImageView circle = (ImageView) view.findViewById(R.id.circle);
            // DEND equal to the ongoing marker marks the current period: it gets the red circle
            // and the ongoing wording. Otherwise the text reads from DBEGIN to DEND. MSJ is
            // wrapped in a red font tag and rendered by Html.fromHtml, so only the amount shows in
            // red.
            if (hashMap.get("DEND").equals("至今")) {
                circle.setBackgroundResource(R.drawable.red_time_line_circle);
            } else {
                circle.setBackgroundResource(R.drawable.time_circle);
            }

            
            time.setText(Html.fromHtml(
                    "从" 
                    + hashMap.get ("DBEGIN")
                    + (hashMap.get("DEND").equals("至今") ? "至今" : "到" + hashMap.get("DEND"))
                    + "产生费用"
                    + "<font color=\"red\">"
                    + hashMap.get("MSJ")
                    + "</font>"
                    +"元"
                    
            ));
            return view;
        }    
    }
    
    /**
     * Last hospital-stay query, kept for pull-to-refresh. loadHospitalized sets hosBegin and
     * hosType, and loadMoreHospitalized sets hosBegin and hosend.
     */
    private String hosBegin;
    private String hosType;
    private String hosend;
    /**
     * A non-empty type sends ICYZL "0" with no date range. An empty type queries from begin up to
     * today. hosend is left as it was, so a later refresh still follows any range set by
     * loadMoreHospitalized.
     */
    private void loadHospitalized(String begin,String type) {
    	hosBegin = begin;
        hosType = type;
        HashMap<String, String> param_department = new HashMap<String, String>();
        param_department.put("IZJLX","1");
        param_department.put("CZJBH", Settings.getIDCard(mContext));
        if(!StringUtils.isNull(type)) {
        	param_department.put("ICYZL", "0");
        }
        else {
        	param_department.put("DBEGIN", begin);
            param_department.put("DEND", DateUtils.getDate());
        }
        new WSTask(mContext, hospitalizedListener, "KK10036|getZYJL", param_department,1,Settings.getHospitalURL(mContext)).execute();
        
    }
    
    WSTask.TaskListener hospitalizedListener = new WSTask.TaskListener() {

        // Clears and rebuilds hospitalizedInfos, one HospitalizedInfo per row. ICYZL feeds both
        // hosType and ZYState, and IZTJZCS gives the mid-stay payment count passed on to the
        // prepaid screen.
        @Override
        public void onSuccess(String action, Object result) {
            hospitalizedInfos.clear();
            
            XMLObjectList objectList = (XMLObjectList)result;
            ArrayList<HashMap<String, String>> arrayList = objectList.getContent();
            if(arrayList != null && arrayList.size() >0) {
                int size = arrayList.size();
                for(int i =0;i<size;i++) {
                    HashMap<String, String> map = arrayList.get(i);
                    HospitalizedInfo info = new HospitalizedInfo();
                    info.setDoctor(map.get("CZYYS"));
                    info.setDepart(map.get("CZYKS"));
                    info.setNumber(map.get("CZYH"));
                    info.setTotalMoney(map.get("MSJFY"));
                    info.setGoTime(map.get("DRYSJ"));
                    info.setOutTime(map.get("DCYSJ"));
                    info.setPrepaidMoney(map.get("MYJJE"));
                    info.setFreeMoney(map.get("MZHDQJE"));
                    info.setHosType(map.get("ICYZL"));
                    info.setPayedDate(map.get("DJZRQ"));
                    info.setGDState(map.get("IGDSTATUS"));
                    info.setGDTime(map.get("DGDSJ"));
                    
                    info.setZYState(map.get("ICYZL"));
                    
                    info.setZTPay(map.get("IZTJZCS"));//中途结账次数
                    
                    hospitalizedInfos.add(info);
                }
            }
            // Shows HListView when at least one stay was parsed. Otherwise the empty tip is shown.
            if (hospitalizedInfos != null && hospitalizedInfos.size() > 0) {
                mContentNull.setVisibility(View.GONE);
                HListView.setVisibility(View.VISIBLE);
                if (hosAdapter != null) {
                    hosAdapter.notifyDataSetChanged();
                }
            } else {
            	HListView.setVisibility(View.GONE);
                mContentNull.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            if (!TextUtils.isEmpty(errcode)) {
                Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
            }
            HListView.setVisibility(View.GONE);
            mContentNull.setVisibility(View.VISIBLE);
        }

    };
    
    /**
     * Empties only the hospital-stay list, so the next intData call with "101" fetches again.
     */
    public void clearData() {
    	hospitalizedInfos.clear();
    }
    
    /**
     * Gives the pull-to-refresh header a fixed two-second pause off the UI thread, then finishes
     * on the UI thread.
     */
    class GetDataTsk extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ddd", "异常");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Ends the pull animation first, then repeats the query. With no end date it uses
            // loadHospitalized and the remembered begin and type; otherwise it uses the stored
            // range.
            HListView.onRefreshComplete();
            if(StringUtils.isNull(hosend)) {
            	loadHospitalized(hosBegin, hosType);
            } else {
            	loadMoreHospitalized(mContext,hosBegin,hosend);
            }
            super.onPostExecute(result);
        }
    }
    
    /**
     * Ranged hospital-stay query. It stores begin and end for refresh but leaves hosType
     * unchanged.
     */
    public void loadMoreHospitalized(Activity context,String begin,String end) {
    	mContext = context;
    	hosBegin = begin;
        hosend = end;
        HashMap<String, String> param_department = new HashMap<String, String>();
        param_department.put("DBEGIN", begin);
        param_department.put("DEND", end);
        param_department.put("IZJLX","1");
        param_department.put("CZJBH", Settings.getIDCard(mContext));
        new WSTask(mContext, hospitalizedListener, "KK10036|getZYJL", param_department,1,Settings.getHospitalURL(mContext)).execute();
    }
    
    
    /**
     * Views of one hospital-stay row, cached as the row's tag.
     */
    class HosViewHolder {
        TextView doctorName;
        TextView departName;
        TextView number;
        TextView totalMoney;
        TextView goTime;
        TextView outTime;
        Button prepaidMoney;
        Button recharge;
        Button report;
        TextView tvState;
    }
    
    /**
     * Hospital-stay rows read live from hospitalizedInfos.
     */
    class HosAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hospitalizedInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitalizedInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HospitalizedInfo info = hospitalizedInfos.get(position);
            HosViewHolder holder;
            if(convertView == null) {
                holder = new HosViewHolder();
                convertView = View.inflate(mContext, R.layout.hospitalized_view_layout, null);
                holder.doctorName = (TextView)convertView.findViewById(R.id.doctor_name);
                holder.departName = (TextView)convertView.findViewById(R.id.depart_name);
                holder.number = (TextView)convertView.findViewById(R.id.hospital_id);
                holder.totalMoney = (TextView)convertView.findViewById(R.id.hospital_money);
                holder.goTime = (TextView)convertView.findViewById(R.id.go_time);
                holder.outTime = (TextView)convertView.findViewById(R.id.out_time);
                holder.prepaidMoney = (Button)convertView.findViewById(R.id.yujiaojin);
                holder.recharge = (Button)convertView.findViewById(R.id.feiyong);
                holder.report = (Button)convertView.findViewById(R.id.report);
                holder.tvState = (TextView)convertView.findViewById(R.id.ZY_state);
                convertView.setTag(holder);
            }
            else {
                holder = (HosViewHolder)convertView.getTag();
            }
            
            if(holder != null) {
                holder.doctorName.setText("医生: "+info.getDoctor());
                holder.departName.setText(info.getDepart());
                holder.number.setText("住院号: "+info.getNumber());
                holder.totalMoney.setText(Html.fromHtml("<u>总费用: "+info.getTotalMoney()+"元</u>"));
                holder.goTime.setText("入院时间: "+info.getGoTime());
                // The discharge time line is shown only when an out time exists.
                if(StringUtils.isNull(info.getOutTime())) {
                	holder.outTime.setVisibility(View.GONE);
                } else {
                	holder.outTime.setVisibility(View.VISIBLE);
                	holder.outTime.setText("出院时间: "+info.getOutTime());
                }
                holder.tvState.setVisibility(View.VISIBLE);
                // ZYState "0", "1" and "2" each get their own badge and text. Any other value
                // hides the badge.
                if("0".equals(info.getZYState())) {
                	holder.tvState.setBackgroundResource(R.drawable.confirm);
                	holder.tvState.setText("未出院");
                } else if("1".equals(info.getZYState())) {
                	holder.tvState.setBackgroundResource(R.drawable.exit);
                	holder.tvState.setText("已出院");
                }else if("2".equals(info.getZYState())) {
                	holder.tvState.setBackgroundResource(R.drawable.wait);
                	holder.tvState.setText("出院未结账");
                }else{
                	holder.tvState.setVisibility(View.GONE);
                }
                
                // Passes the whole billing state of the stay to PrepaidPaymentActivity, including
                // the mid-stay payment count.
                holder.prepaidMoney.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,PrepaidPaymentActivity.class);
                        intent.putExtra("ZYJJE", info.getPrepaidMoney());
                        intent.putExtra("ZJE", info.getTotalMoney());
                        intent.putExtra("YE", info.getFreeMoney());
                        intent.putExtra("ICYZL", info.getHosType());
                        intent.putExtra("JZRQ", info.getPayedDate());
                        intent.putExtra("ZYH", info.getNumber());
                        intent.putExtra("ZYZT", info.getZYState());
                        intent.putExtra("IZTJZCS", info.getZTPay());
                        mContext.startActivity(intent);
                    }
                });
                
                holder.recharge.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,HospitalizedCostActivity.class);
                        intent.putExtra("ZYH", info.getNumber());
                        intent.putExtra("TYPE", "2");
                        mContext.startActivity(intent);
                    }
                });
                
                holder.report.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,HospitalizedReprotActivity.class);
                        intent.putExtra("ZYH", info.getNumber());
                        intent.putExtra("GDZT", info.getGDState());
                        intent.putExtra("GDSJ", info.getGDTime());
                        mContext.startActivity(intent);
                    }
                });
                
                // Tapping the underlined total fetches this stay's mid-stay billing periods for
                // the dialog.
                holder.totalMoney.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        loadZTPay(info);
                    }
                });
            }
            return convertView;
        }
        
    }
    
    /**
     * Views of one registration row, cached as the row's tag.
     */
    class TreatmentHolder {
        TextView hospital;
        TextView depart;
        TextView time;
        TextView MZnumber;
        TextView result;
        ImageView newtag;
        LinearLayout pay;
        RelativeLayout nameOfHospital;
        TextView doctorName;
        TextView departName;
        LinearLayout guidance;
        LinearLayout summary;
        LinearLayout feedback;
        LinearLayout rebate;
        TextView txtTH;
        ImageView barCode;
        ImageView rebateImg;
    }
    
    /**
     * One holder type serves both group and item rows. Group rows fill reName and detail; item
     * rows fill the four item fields.
     */
    class ReViewHolder {
        public TextView reName;
        public TextView prName;
        public TextView prDepart;
        public TextView prTime;
        public TextView prState;
        public Button detail;
    }

    /**
     * Queries mid-stay billing by the stay number in CZYH. payListener handles the reply.
     */
    private void loadZTPay(HospitalizedInfo info) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("CZYH", info.getNumber());
        
        new WSTask(mContext, payListener, "KK10035|ZTJZQry", param,1,Settings.getHospitalURL(mContext)).execute();
    }
    
    WSTask.TaskListener payListener = new WSTask.TaskListener() {

        // Lists every returned billing period in a dialog through a new ZTPayAdapter. An empty
        // response shows a no-billing toast instead.
        @Override
        public void onSuccess(String action, Object result) {
            XMLObjectList objectList = (XMLObjectList)result;
            ArrayList<HashMap<String, String>> content = objectList.getContent();
            if(content != null && content.size() >0) {
                View view = View.inflate(mContext, R.layout.zhongtu_pay_view, null);
                ListView mlistView = (ListView)view.findViewById(R.id.mylist);
                payAdapter = new ZTPayAdapter(mContext, content);
                mlistView.setAdapter(payAdapter);
                payAdapter.notifyDataSetChanged();
                dialog = new CustomViewAlertDialog(mContext, view);
            }
            else {
                ToastShowUtil.showToast(mContext, "无结账信息");
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Toasts errcode, or a fixed server-error text when errcode is empty.
            ToastShowUtil.showToast(mContext, StringUtils.isNull(errcode)?"服务器异常":errcode);
        }

    };
    
    /**
     * 说明：提示对话框
     * 
     * @param context
     */
    public void showTimeDialog(Context context,String content) {
        // Builds a themed AlertDialog that cannot be cancelled by back or an outside touch, so
        // only the OK button closes it.
        Context themedContext = new ContextThemeWrapper(context, R.style.custom_dialog);
        final AlertDialog dialog = new AlertDialog.Builder(themedContext).create();
        dialog.setTitle("");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.getAttributes();
        // Casts context to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        windowManager.getDefaultDisplay();
        // 设置窗口的内容页面
        window.setContentView(R.layout.activity_add_idcard);
        window.setGravity(Gravity.CENTER);

        // 为确认按钮添加事件,关闭对话框
        TextView notic = (TextView) window.findViewById(R.id.dialog_content);
        notic.setText(content);
        Button cancel = (Button) window.findViewById(R.id.button_ok);
        Button btnCancel = (Button) window.findViewById(R.id.button_cancel);
        // Only the OK button is left, and it dismisses the dialog.
        btnCancel.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }
    
    
}
