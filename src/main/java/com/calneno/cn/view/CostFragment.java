/*
 * Shows a patient's itemized hospital charges in a pinned-header expandable list, with one group
 * per charge category and that category's item rows as children. A caller passes the Activity and
 * query values to intData or loadMoreData, which zero the running total and start a WSTask.
 * costListener then groups the returned rows by category, sums the theory and actual amounts,
 * updates the total text and refreshes SpendAdapter. onSuccess writes straight to totalMonetTxt
 * and exListView, so onCreateView must have run before a result arrives.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.PinnedHeaderExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 住院费用
 * 
 */
public class CostFragment extends Fragment {

	private PinnedHeaderExpandableListView exListView;
	private LinearLayout mContentNull;
	private Activity mContext;
	private TextView totalMonetTxt;
	/**
	 * Groups built by costListener and read by SpendAdapter; cleared at the start of each
	 * successful result, and its emptiness decides whether intData queries again.
	 */
	private ArrayList<TotalSpendInfo> spendInfos = new ArrayList<TotalSpendInfo>();
	/**
	 * Running sum of actual amounts across all groups; loadCost and loadMoreData reset it to zero
	 * before each request because onSuccess only adds to it.
	 */
	float totalMoney = 0.0f;
	/**
	 * Formats amounts with two decimals, e.g. 12.5f becomes "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private SpendAdapter spendAdapter;

	/**
	 * Receives the query result; onSuccess expects an XMLObjectList whose content rows are maps
	 * keyed by the service's field names.
	 */
	WSTask.TaskListener costListener = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {

			spendInfos.clear();
			XMLObjectList spCostQryList = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> spCostQry_Content = spCostQryList
					.getContent();
			// A null or empty row list skips grouping, so spendInfos stays empty and the check
			// further down hides the total and the list and shows the empty tip.
			if (spCostQry_Content != null && spCostQry_Content.size() > 0) {

				// size() is re-read on each pass because the inner loop removes rows, so each
				// index i reached here holds the first row of a category not yet grouped.
				for (int i = 0; i < spCostQry_Content.size(); i++) {
					HashMap<String, String> map = spCostQry_Content.get(i);
					TotalSpendInfo spendInfo = new TotalSpendInfo();
					spendInfo.moneyType = map.get("CFYTJ");
					ArrayList<CostMoneyInfo> moneyInfos = new ArrayList<CostMoneyInfo>();

					// The row that opens a group becomes that group's first child.
					CostMoneyInfo moneyInfo = new CostMoneyInfo();
					moneyInfo.costProject = map.get("CSFXM");
					moneyInfo.costType = map.get("CDYLB");
					moneyInfo.costDepart = map.get("CZXKSMC");
					moneyInfo.costMoney = map.get("MSJ");
					// Quantity is the count followed by the unit in parentheses, e.g. ISL "2" and
					// CDW "box" give "2(box)".
					moneyInfo.costNumber = map.get("ISL") + "(" + map.get("CDW")
							+ ")";
					moneyInfo.costTime = map.get("DRQ");
					moneyInfos.add(moneyInfo);

					float moneyTheory = 0.0f;
					float moneyReality = 0.0f;
					// A missing or non-numeric MJE or MSJ throws and is ignored; both parses share
					// one try, so if MJE parses and MSJ fails the group starts with that theory
					// amount and an actual amount of 0.
					try {
						moneyTheory = Float.parseFloat(map.get("MJE"));
						moneyReality = Float.parseFloat(map.get("MSJ"));
					} catch (Exception e) {
					}

					// 把后面同一费用类型的记录合并到当前分组
					for (int j = i + 1; j < spCostQry_Content.size(); j++) {
						HashMap<String, String> mMap = spCostQry_Content.get(j);
						// Later rows join this group only when their category text equals the
						// group's category exactly.
						if (spendInfo.moneyType.equals(mMap.get("CFYTJ"))) {

							CostMoneyInfo mmoney = new CostMoneyInfo();
							try {
								moneyTheory += Float.parseFloat(mMap.get("MJE"));
								moneyReality += Float.parseFloat(mMap
										.get("MSJ"));
							} catch (Exception e) {
							}
							mmoney.costProject = mMap.get("CSFXM");
							mmoney.costType = mMap.get("CDYLB");
							mmoney.costDepart = mMap.get("CZXKSMC");
							mmoney.costMoney = mMap.get("MSJ");
							mmoney.costNumber = mMap.get("ISL") + "("
									+ mMap.get("CDW") + ")";
							mmoney.costTime = mMap.get("DRQ");
							moneyInfos.add(mmoney);

							// Removing the merged row and stepping j back keeps the following row
							// from being skipped and stops the outer loop from opening a second
							// group for this category. Example: categories A, B, A with MSJ 10, 5,
							// 2.5: at i=0 the third row joins A (actual 12.5) and is removed,
							// leaving A, B; at i=1 group B gets 5.
							spCostQry_Content.remove(j);
							j--;
						}

					}

					// The total grows per group and the text is rewritten on each pass, so after
					// the example above it reads 17.50.
					totalMoney = totalMoney + moneyReality;
					totalMonetTxt.setText("总费用：" + df.format(totalMoney) + "元");

					spendInfo.moneyInfos = moneyInfos;
					spendInfo.moneyReality = moneyReality;
					spendInfo.moneyTheory = moneyTheory;
					spendInfos.add(spendInfo);
				}

			} else {
				exListView.setVisibility(View.GONE);
				mContentNull.setVisibility(View.VISIBLE);
			}

			if (spendInfos != null && spendInfos.size() > 0) {
				// Each loaded group starts with click status 0.
				setStatusMap();
				mContentNull.setVisibility(View.GONE);
				totalMonetTxt.setVisibility(View.VISIBLE);
				exListView.setVisibility(View.VISIBLE);

				// The adapter exists only once onCreateView has run.
				if (spendAdapter != null) {
					spendAdapter.notifyDataSetChanged();
				}
			} else {
				totalMonetTxt.setVisibility(View.GONE);
				exListView.setVisibility(View.GONE);
				mContentNull.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The toast is shown only when errcode is non-empty; the list is hidden and the tip
			// shown either way, while the total text keeps its visibility.
			if (!TextUtils.isEmpty(errcode)) {
				Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
			}
			exListView.setVisibility(View.GONE);
			mContentNull.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Click status per group position, written by the list view through setGroupClickStatus and
	 * reset to 0 by setStatusMap.
	 */
	private SparseIntArray groupStatusMap = new SparseIntArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hospitalized_cost_layout, null);
		exListView = (PinnedHeaderExpandableListView) view
				.findViewById(R.id.ex_list);
		mContentNull = (LinearLayout) view.findViewById(R.id.error_tip);
		totalMonetTxt = (TextView) view.findViewById(R.id.total_money_txt);

		// The pinned header is inflated from the same layout as the group rows, so configureHeader
		// finds the same view ids in it.
		exListView.setHeaderView(inflater.inflate(R.layout.group_cost_layout,
				exListView, false));
		exListView.setGroupIndicator(null);
		exListView.setDivider(null);
		spendAdapter = new SpendAdapter();
		exListView.setAdapter(spendAdapter);

		// Shows the current total, so a recreated view shows the last loaded sum.
		totalMonetTxt.setText("总费用：" + df.format(totalMoney) + "元");

		return view;
	}

	/**
	 * Stores the context that WSTask and the adapter's inflation use; it sends a query only while
	 * no groups are loaded, so calls after a non-empty load do nothing.
	 */
	public void intData(Activity context, String CYKH, String CZYKH,
			String Begin, String End) {
		mContext = context;

		// spendInfos is assigned at declaration, so only the size check decides here.
		if (spendInfos != null && spendInfos.size() < 1) {
			loadCost(CYKH, CZYKH, Begin, End);
		}

	}

	private void loadCost(String CYKH, String CZYKH, String Begin, String End) {

		totalMoney = 0.0f;

		String costQry = "KK10035|ZYFYMXQry";

		HashMap<String, String> param_department = new HashMap<String, String>();
		param_department.put("CZYH", CZYKH);
		// Dates are sent only when Begin is not empty by StringUtils.isNull; End is sent together
		// with Begin without a check of its own.
		if (!StringUtils.isNull(Begin)) {
			param_department.put("DBEGIN", Begin);
			param_department.put("DEND", End);
		}

		new WSTask(mContext, costListener, costQry, param_department,
				1, Settings.getHospitalURL(mContext))
				.execute();

	}

	/**
	 * Unlike intData, this always sends a request and always includes both date parameters; note
	 * that Begin and End come before CZYKH in its parameter order.
	 */
	public void loadMoreData(Activity context, String CYKH, String Begin,
			String End, String CZYKH) {
		totalMoney = 0.0f;

		mContext = context;

		String costQry = "KK10035|ZYFYMXQry";
		HashMap<String, String> param_department = new HashMap<String, String>();
		param_department.put("CZYH", CZYKH);
		param_department.put("DBEGIN", Begin);
		param_department.put("DEND", End);

		new WSTask(mContext, costListener, costQry, param_department,
				1, Settings.getHospitalURL(mContext))
				.execute();

	}

	/**
	 * 设置默认点击状态
	 */
	private void setStatusMap() {
		// Keys are group indexes 0 to size-1; entries at higher indexes left by an earlier, larger
		// load stay in the map.
		for (int i = 0; i < spendInfos.size(); i++) {
			groupStatusMap.put(i, 0);
		}
	}

	/**
	 * Adapter over spendInfos in which groups are categories and children are their item rows; it
	 * also fills the pinned header through HeaderAdapter.
	 */
	class SpendAdapter extends BaseExpandableListAdapter implements
			PinnedHeaderExpandableListView.HeaderAdapter {

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TotalSpendInfo spendInfo = spendInfos.get(groupPosition);

			ViewHolder groupViewHolder;

			// A new row view is inflated and tagged with its holder only when none is recycled;
			// otherwise the holder is taken from the tag.
			if (convertView == null) {
				groupViewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.group_cost_layout,
						null);

				groupViewHolder.moneyType = (TextView) convertView
						.findViewById(R.id.spend_type);
				groupViewHolder.moneyTheory = (TextView) convertView
						.findViewById(R.id.theory_money);
				groupViewHolder.moneyReality = (TextView) convertView
						.findViewById(R.id.real_money);
				groupViewHolder.rowImage = (ImageView) convertView
						.findViewById(R.id.ex_row);

				convertView.setTag(groupViewHolder);

			} else {
				groupViewHolder = (ViewHolder) convertView.getTag();
			}
			if (groupViewHolder != null) {

				// The arrow image follows the group's expanded state.
				if (isExpanded) {
					groupViewHolder.rowImage
							.setBackgroundResource(R.drawable.to_down);

				} else {
					groupViewHolder.rowImage
							.setBackgroundResource(R.drawable.to_right);

				}
				groupViewHolder.moneyType.setText(spendInfo.moneyType);
				// Amounts are wrapped in red font markup and rendered with Html.fromHtml.
				groupViewHolder.moneyTheory.setText(Html
						.fromHtml("理论费用: <font color=\"red\">"
								+ df.format(spendInfo.moneyTheory) + "元</font>"));
				groupViewHolder.moneyReality.setText(Html
						.fromHtml("实际费用: <font color=\"red\">"
								+ df.format(spendInfo.moneyReality)
								+ "元</font>"));
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			TotalSpendInfo hospitalizedInfo = spendInfos.get(groupPosition);
			ArrayList<CostMoneyInfo> costMoneyInfos = hospitalizedInfo.moneyInfos;

			CostMoneyInfo costMoneyInfo = costMoneyInfos.get(childPosition);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.total_cost_view,
						null);

				viewHolder.costProject = (TextView) convertView
						.findViewById(R.id.project);
				viewHolder.costNumber = (TextView) convertView
						.findViewById(R.id.number);
				viewHolder.costMoney = (TextView) convertView
						.findViewById(R.id.money);
				viewHolder.costType = (TextView) convertView
						.findViewById(R.id.type);
				viewHolder.costDepart = (TextView) convertView
						.findViewById(R.id.depart);
				viewHolder.costTime = (TextView) convertView
						.findViewById(R.id.time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			if (viewHolder != null) {
				viewHolder.costProject
						.setText("项  目: " + costMoneyInfo.costProject);
				viewHolder.costNumber
						.setText("数  量: " + costMoneyInfo.costNumber);
				// costMoney is the raw MSJ text, not reformatted to two decimals the way the group
				// amounts are.
				viewHolder.costMoney
						.setText(Html.fromHtml("金额: <font color=\"red\">"
								+ costMoneyInfo.costMoney + "元</font>"));
				viewHolder.costType.setText("类  别: " + costMoneyInfo.costType);
				viewHolder.costDepart.setText("执行科室: "
						+ costMoneyInfo.costDepart);
				viewHolder.costTime.setText("时  间: " + costMoneyInfo.costTime);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		@Override
		public int getGroupCount() {
			return spendInfos.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return spendInfos.get(groupPosition).moneyInfos.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return spendInfos.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return spendInfos.get(groupPosition).moneyInfos.get(childPosition);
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

		// 2: 头部被顶上去, 0: 隐藏, 1: 显示
		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			// The last child of a group returns 2 so the header is pushed up; the group row itself
			// (childPosition -1) of a collapsed group returns 0; anything else returns 1. Example:
			// for a group with 3 children, childPosition 2 gives 2.
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !exListView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configureHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// Writes the same category and amount texts into the pinned header that getGroupView
			// writes into the group row.
			String spend_type = spendInfos.get(groupPosition).moneyType;
			float thMoney = spendInfos.get(groupPosition).moneyTheory;
			float reMoney = spendInfos.get(groupPosition).moneyReality;
			((TextView) header.findViewById(R.id.spend_type))
					.setText(spend_type);
			((TextView) header.findViewById(R.id.theory_money))
					.setText(Html.fromHtml("理论费用: <font color=\"red\">"
							+ df.format(thMoney) + "元</font>"));
			((TextView) header.findViewById(R.id.real_money))
					.setText(Html.fromHtml("实际费用: <font color=\"red\">"
							+ df.format(reMoney) + "元</font>"));

		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			if (groupStatusMap.keyAt(groupPosition) >= 0) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}

	}

	/**
	 * One holder serves both row kinds: group rows fill rowImage and the three money fields, child
	 * rows fill the six cost fields, and the rest stay null.
	 */
	class ViewHolder {
		ImageView rowImage;

		TextView moneyType;
		TextView moneyTheory;
		TextView moneyReality;

		TextView costProject;
		TextView costNumber;
		TextView costMoney;
		TextView costType;
		TextView costDepart;
		TextView costTime;

	}

	// 总费用
	class TotalSpendInfo {
		// 费用类型
		public String moneyType;
		// 理论费用
		public float moneyTheory;
		// 实际费用
		public float moneyReality;

		// 子类
		public ArrayList<CostMoneyInfo> moneyInfos;
	}

	// 子类
	class CostMoneyInfo {
		// 项目
		public String costProject;
		// 数量
		public String costNumber;
		// 金额
		public String costMoney;
		// 类别
		public String costType;
		// 执行科室
		public String costDepart;
		// 时间
		public String costTime;

	}

}
