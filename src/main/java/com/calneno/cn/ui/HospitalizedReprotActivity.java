/*
 * Shows an inpatient's report forms as an expandable list and opens a matching detail screen when
 * a form's detail button is tapped. The admission number and filing state and time arrive as
 * intent extras and feed every web-service query. Rows from the list query are grouped by
 * requisition number into one RequisitionInfos per form, with its projects as children. Tapping a
 * detail button stores the group index in positions and runs a project-list query. One returned
 * row leads to a details query and then one of two detail activities; otherwise
 * TreatementViewActivity opens. Every later callback reads the form at positions.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.REProjectInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 住院病人报告单界面
 * 
 */
public class HospitalizedReprotActivity extends Activity
{
	private Activity mContext;
	private ExpandableListView exList;
	private LinearLayout mContentNull;

	/**
	 * One entry per requisition number, filled only by reportListener. The adapter reads this list
	 * directly, so entries are appended first and notifyDataSetChanged is called after.
	 */
	private ArrayList<RequisitionInfos> reArrayList = new ArrayList<RequisitionInfos>();

	private ReportAdapter reportAdapter;
	private String hosNumber;
	/**
	 * Filing state from the GDZT extra. When it equals "1", GDTime is also sent as DGDSJ in each
	 * query.
	 */
	private String GDState;
	private String GDTime;
	/**
	 * Index into reArrayList of the form whose detail button was last tapped. The button listener
	 * sets it before loadTreatmentReport runs, and every later callback reads it.
	 */
	int positions;
	/**
	 * Set to "0" when every project of the tapped form is reported and "1" otherwise; it stays
	 * empty until a button is tapped. It is sent as PART and passed on to TreatementViewActivity.
	 */
	private String isPartReport = "";
	/**
	 * Report number copied from the tapped form only when that form is partly reported. The
	 * details query and the detail screens fall back to it when the form has no reportNum of its
	 * own.
	 */
	private String BGDH = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospitalized_report_layout);
		mContext = this;
		ActivityStackManager.add(this);
		// setupView must run first: it reads the extras that loadData sends and creates the
		// adapter that loadData's callback notifies.
		setupView();
		loadData();
	}

	private void setupView()
	{
		Intent intent = getIntent();
		hosNumber = intent.getStringExtra("ZYH");
		GDState = intent.getStringExtra("GDZT");
		GDTime = intent.getStringExtra("GDSJ");
		((TextView) findViewById(R.id.title)).setText("报告单");
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				mContext.finish();

			}
		});
		
		((LinearLayout) findViewById(R.id.details)).setVisibility(View.INVISIBLE);

		mContentNull = (LinearLayout) findViewById(R.id.error_tip);
		exList = (ExpandableListView) findViewById(R.id.report_list);
		// Removes the default expand arrow; groups are expanded in code once data arrives.
		exList.setGroupIndicator(null);
		reportAdapter = new ReportAdapter();
		exList.setAdapter(reportAdapter);

	}

	private void loadData()
	{
		HashMap<String, String> params2 = new HashMap<String, String>();
		params2.put("CZYH", hosNumber);
		params2.put("IGDZT", GDState);
		// The filing time is sent only for filed state "1"; other states send just the admission
		// number and state.
		if ("1".equals(GDState))
		{
			params2.put("DGDSJ", GDTime);
		}
		WSTask reportListTask = new WSTask(mContext, reportListener, "KK20134|QueryReportDateList", params2, 1, Settings.getHospitalURL(mContext));
		reportListTask.execute();
	}

	private void loadTreatmentReport()
	{
		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("CZYH", hosNumber);
		// Reads the form chosen by positions, so this is only valid after the button listener has
		// set it.
		params1.put("IBGLX", reArrayList.get(positions).REType);
		params1.put("CSQDH", reArrayList.get(positions).RENumber);
		params1.put("IGDZT", GDState);
		params1.put("PART", isPartReport);
		if ("1".equals(GDState))
		{
			params1.put("DGDSJ", GDTime);
		}
		// reportTask picks the next screen from the number of rows this query returns.
		WSTask reportDetailTask = new WSTask(mContext, reportTask, "KK20134|QueryOneReportProjectList", params1, 1, Settings.getHospitalURL(mContext));
		reportDetailTask.execute();
	}

	
	/**
	 * 根据项目状态判断是否有部分报告
	 * 
	 * @param infos
	 */
	private boolean notPart(RequisitionInfos infos)
	{
		// Returns false at the first project whose state is not 已报告, and true when none differs,
		// including a form with no projects. Example: states 已报告 and 已执行 give false, so the tap
		// sets isPartReport to "1".
		for (int i = 0; i < infos.projectInfos.size(); i++)
		{
			if (!"已报告".equals(infos.projectInfos.get(i).projectState))
			{
				return false;
			}
		}
		return true;
	}

	class ReportAdapter extends BaseExpandableListAdapter
	{
		@Override
		public int getGroupCount()
		{
			return reArrayList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return reArrayList.get(groupPosition).projectInfos.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return reArrayList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return reArrayList.get(groupPosition).projectInfos.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			final RequisitionInfos info = reArrayList.get(groupPosition);

			ReViewHolder holder = null;

			// A recycled row carries its holder as a tag; a new row is inflated and tagged once.
			if (convertView == null)
			{
				holder = new ReViewHolder();
				convertView = View.inflate(mContext, R.layout.report_group_list, null);
				holder.reName = (TextView) convertView.findViewById(R.id.re_name);
				holder.detail = (Button) convertView.findViewById(R.id.look_detail);
				convertView.setTag(holder);
			} else
			{
				holder = (ReViewHolder) convertView.getTag();
			}
			if (holder != null)
			{
				try {
					// The detail button shows only for forms that reportListener marked because at
					// least one of their rows had state 3.
					if (info.isShow) {
						holder.detail.setVisibility(View.VISIBLE);
					} else {
						holder.detail.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					holder.detail.setVisibility(View.GONE);
				}
				
				holder.reName.setText(info.REName);
			}

			convertView.setClickable(true);

			// The listener is replaced on every bind because a recycled row may now show a
			// different group. The captured groupPosition and info belong to this bind.
			holder.detail.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					positions = groupPosition;

					if (notPart(info))
					{
						isPartReport = "0";
					} else
					{
						isPartReport = "1";
						BGDH = info.BGDH;
					}

					loadTreatmentReport();

				}
			});

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			final REProjectInfo info = reArrayList.get(groupPosition).projectInfos.get(childPosition);
			ReViewHolder holders = null;

			if (convertView == null)
			{
				holders = new ReViewHolder();
				convertView = View.inflate(mContext, R.layout.report_group_item_list, null);
				holders.prName = (TextView) convertView.findViewById(R.id.pr_name);
				holders.prDepart = (TextView) convertView.findViewById(R.id.pr_depart);
				// The department text is still filled on each bind below, but the view stays
				// hidden.
				holders.prDepart.setVisibility(View.GONE);

				holders.prState = (TextView) convertView.findViewById(R.id.pr_state);
				holders.prTime = (TextView) convertView.findViewById(R.id.pr_time);
				convertView.setTag(holders);
			} else
			{
				holders = (ReViewHolder) convertView.getTag();
			}
			if (holders != null)
			{
				holders.prName.setText(info.projectName);
				holders.prDepart.setText(info.projectType);
				// Shows only the first 16 characters of the time. A null time or one shorter than
				// 16 characters is shown as it is.
				String time = info.projectTime;
				holders.prTime.setText(time != null && time.length() > 16 ? time.substring(0, 16) : time);
				holders.prState.setText(info.projectState);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}

	/**
	 * 报告单及项目类
	 * 
	 */
	class RequisitionInfos
	{
		public String REName;
		public String RENumber;// 请求单号
		public String REPatient;// 检查号
		public String REtime;// 登记时间
		public String REType;//报告单类型
		public String doctorName;// 医生
		public String BGDH;
		public String reportState;// 报告状态
		public String reportNum;// 报告单号
		/**
		 * Set by reportListener when any row of the form has state 3; it controls the detail
		 * button.
		 */
		public boolean isShow = false;
		/**
		 * Never empty after reportListener, because the first element comes from the row that
		 * created the form.
		 */
		public ArrayList<REProjectInfo> projectInfos;	//报告包含的项目
	}

	/**
	 * One holder type serves both row kinds: group rows fill reName and detail, and child rows
	 * fill the pr fields.
	 */
	class ReViewHolder
	{
		public TextView reName;
		public Button detail;

		public TextView prName;
		public TextView prDepart;
		public TextView prState;
		public TextView prTime;
	}

	// 查询报告单概要回调函数
	WSTask.TaskListener reportListener = new WSTask.TaskListener()
	{
		@Override
		public void onSuccess(String action, Object result)
		{
			XMLObjectList XMLList = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> mapList = XMLList.getContent();
			if (mapList != null && mapList.size() > 0)
			{
				for (int i = 0; i < mapList.size(); i++)
				{
					// Each row still in mapList starts a new form. Rows sharing an earlier form's
					// requisition number were already removed by the inner loop.
					RequisitionInfos reInfo = new RequisitionInfos();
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
					try
					{
						// Maps state code IZT to a label: 3 is reported, 2 executed, 1 charged and
						// 0 not charged. Any other code leaves projectState null. Only state 3
						// marks the form for a detail button and records its report number.
						if ("3".equals(map.get("IZT")))
						{
							reInfo.isShow = true;/* 标记显示详情按钮 */
							reInfo.BGDH = map.get("CBGDH");
							firstInfo.projectState = "已报告";
						} else if ("2".equals(map.get("IZT")))
						{
							firstInfo.projectState = "已执行";
						} else if ("1".equals(map.get("IZT")))
						{
							firstInfo.projectState = "已收费";
						} else if ("0".equals(map.get("IZT")))
						{
							firstInfo.projectState = "未收费";
						}

					} catch (Exception e)
					{
						
						firstInfo.projectState = "报告状态未知";
					}
					projectInfos.add(firstInfo);
					
					// 将同一申请单号的后续项目合并到当前报告单
					for (int j = i + 1; j < mapList.size(); j++)
					{
						// Later rows with the same requisition number become extra projects of
						// this form. Each merged row is removed from mapList and j is decremented,
						// so the row that slides into index j is still checked. The removal also
						// stops the outer loop from starting a second form for it. Example:
						// numbers A, B, A yield form A with two projects and form B with one.
						HashMap<String, String> hashMap = mapList.get(j);
						if (reInfo.RENumber.equals(hashMap.get("CSQDH")))
						{
							REProjectInfo projectInfo = new REProjectInfo();
							projectInfo.projectName = hashMap.get("CXMMC");
							projectInfo.projectTime = hashMap.get("DSJSJ");
							projectInfo.projectType = hashMap.get("CZXKSMC");
							if ("3".equals(hashMap.get("IZT")))
							{
								reInfo.isShow = true;/* 标记显示详情按钮 */
								// When several rows are in state 3, BGDH ends up holding the
								// report number of the last one.
								reInfo.BGDH = hashMap.get("CBGDH");
							}

							try
							{
								if ("3".equals(hashMap.get("IZT")))
								{
									projectInfo.projectState = "已报告";
								} else if ("2".equals(hashMap.get("IZT")))
								{
									projectInfo.projectState = "已执行";
								} else if ("1".equals(hashMap.get("IZT")))
								{
									projectInfo.projectState = "已收费";
								} else if ("0".equals(hashMap.get("IZT")))
								{
									projectInfo.projectState = "未收费";
								}

							} catch (Exception e)
							{
								projectInfo.projectState = "报告状态未知";
							}
							
							projectInfos.add(projectInfo);
							mapList.remove(j);
							j--;
						}
					}
					reInfo.projectInfos = projectInfos;
					reArrayList.add(reInfo);
				}
			}

			if (reArrayList != null && reArrayList.size() > 0)
			{
				mContentNull.setVisibility(View.GONE);
				exList.setVisibility(View.VISIBLE);
				reportAdapter.notifyDataSetChanged();
				// After the adapter is notified, the groups are expanded so projects show without
				// a tap.
				int count = exList.getCount();
				for (int i = 0; i < count; i++)
				{
					exList.expandGroup(i);
				}
			} else
			{
				exList.setVisibility(View.GONE);
				mContentNull.setVisibility(View.VISIBLE);

			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex)
		{
			// The error code is shown as a toast only when present; the empty tip replaces the
			// list either way.
			if (!TextUtils.isEmpty(errcode))
			{
				Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
			}
			exList.setVisibility(View.GONE);
			mContentNull.setVisibility(View.VISIBLE);
		}
	};

	// 查询报告单详情
	WSTask.TaskListener reportTask = new WSTask.TaskListener()
	{
		@Override
		public void onSuccess(String action, Object result)
		{
			XMLObjectList temp = (XMLObjectList) result;
			// Exactly one returned project row goes straight to the report details query. Any
			// other count opens TreatementViewActivity with the form's fields and the PART flag.
			if (temp.getContent().size() == 1)
			{

				loadHistroyReportDetails();
			} else
			{
				Intent intent = new Intent(mContext, TreatementViewActivity.class);
				intent.putExtra("Type", "2");
				intent.putExtra("DJZ", reArrayList.get(positions).REtime);
				intent.putExtra("BGTYPE", reArrayList.get(positions).REType);
				intent.putExtra("CSJID", reArrayList.get(positions).REPatient);
				intent.putExtra("CSQDH", reArrayList.get(positions).RENumber);
				intent.putExtra("CYSMC", reArrayList.get(positions).doctorName);
				intent.putExtra("ZYH", hosNumber);
				intent.putExtra("GDZT", GDState);
				intent.putExtra("GDSJ", GDTime);
				intent.putExtra("PART", isPartReport);
				mContext.startActivity(intent);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex)
		{

			ToastShowUtil.showToast(mContext, errcode);
			
		}
	};

	/**
	 * 查询历史报告单详情
	 */
	public void loadHistroyReportDetails()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CZYH", hosNumber);
		params.put("IBGLX", reArrayList.get(positions).REType);
		// Prefers the form's own report number, taken from its creating row, and falls back to
		// BGDH when StringUtils.isNull reports that number missing.
		if (StringUtils.isNull(reArrayList.get(positions).reportNum))
		{
			params.put("CBGDH", BGDH);
		} else
		{
			params.put("CBGDH", reArrayList.get(positions).reportNum);
		}
		params.put("IGDZT", GDState);
		if ("1".equals(GDState))
		{
			params.put("DGDSJ", GDTime);
		}
		WSTask task = new WSTask(mContext, chaReportRecordTask, "KK20134|QueryOneReportProjectDetails", params, 1, Settings.getHospitalURL(mContext),
				false);
		task.execute();
	}
	
	
	// 查询报告单详情
	WSTask.TaskListener chaReportRecordTask = new WSTask.TaskListener()
	{
		@Override
		public void onSuccess(String action, Object result)
		{
			XMLObjectList list = (XMLObjectList) result;
			// Report type "0" opens ReportCheckDetailActivity and any other type opens
			// BingrenTIYanDanActivity. Both get the same extras, and DGDSJ is passed whatever the
			// filing state.
			if ("0".equals(reArrayList.get(positions).REType))
			{
				Intent intent = new Intent(mContext, ReportCheckDetailActivity.class);
				intent.putExtra("CZYH", hosNumber);
				intent.putExtra("IBGLX", reArrayList.get(positions).REType);
				if (StringUtils.isNull(reArrayList.get(positions).reportNum))
				{
					intent.putExtra("CBGDH", BGDH);
				} else
				{
					intent.putExtra("CBGDH", reArrayList.get(positions).reportNum);
				}
				intent.putExtra("IGDZT", GDState);
				intent.putExtra("DGDSJ", GDTime);
				intent.putExtra("YSMC", reArrayList.get(positions).doctorName);
				intent.putExtra("DJZ", reArrayList.get(positions).REtime);
				mContext.startActivity(intent);

			} else
			{
				Intent intent = new Intent(mContext, BingrenTIYanDanActivity.class);
				intent.putExtra("CZYH", hosNumber);
				intent.putExtra("IBGLX", reArrayList.get(positions).REType);
				if (StringUtils.isNull(reArrayList.get(positions).reportNum))
				{
					intent.putExtra("CBGDH", BGDH);
				} else
				{
					intent.putExtra("CBGDH", reArrayList.get(positions).reportNum);
				}
				intent.putExtra("IGDZT", GDState);
				intent.putExtra("DGDSJ", GDTime);
				intent.putExtra("YSMC", reArrayList.get(positions).doctorName);
				intent.putExtra("DJZ", reArrayList.get(positions).REtime);
				mContext.startActivity(intent);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex)
		{
			// Failures are logged under tag "bbb"; a toast appears only when an error code is
			// present.
			Log.d("bbb", action + "-error:");
			if (!TextUtils.isEmpty(errcode))
			{
				Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
