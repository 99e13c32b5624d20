/*
 * Shows the user's paid order records in a pull-to-refresh list, fetched page by page from the
 * payment service. loadData sends the current page number through a WSTask and then advances
 * pageCount. payedTask replaces the list when the reply is for page 1, appends parsed rows
 * otherwise, and switches between the list and the error layout. isLoading allows one request at a
 * time and is cleared by either callback. Reaching the end of the list while the server-reported
 * total exceeds the rows held fetches the next page, and a pull refresh waits in GetDataTask
 * before reloading page 1.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.HelpDialog;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RTPullListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单记录
 * 
 */
public class PayedRecordActivity extends Activity implements
		AbsListView.OnScrollListener {

	/**
	 * Set to this activity in onCreate; used as the context for requests, toasts and the help
	 * dialog, and finished by the back handlers.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	
	/**
	 * Rows shown by guidanceAdapter; cleared when the first page arrives and appended to by later
	 * pages.
	 */
	private ArrayList<PayedObject> payInfos = new ArrayList<PayedObject>();
	private RTPullListView guidanceList;
	private GuidanceAdapter guidanceAdapter;			//  订单列表数据适配器
	private LinearLayout errLayout;						// 	错误提示布局
	
	/**
	 * Total row count taken from the SIZE field of the reply rows, or 0 when it is missing, which
	 * stops further paging until a reply supplies it.
	 */
	private int countNumber = 0;						// 	用来控制listView滚动到底部是否加载更多的列表控制参数
	/**
	 * Page number for the next request; loadData sends it and then increments it, so after a
	 * page-1 request it reads 2.
	 */
	private int pageCount = 1;							// 	页数
	private boolean isLoading = false;      			// 	正在进行网络请求的标识
	/**
	 * Formats amounts with exactly two decimals and no grouping; it must exist before any row is
	 * drawn.
	 */
	private DecimalFormat df;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_of_myguidance);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		df = new DecimalFormat("######0.00");
		// Views must be bound before loadData, since the reply handlers use guidanceList and
		// errLayout.
		stepView();
		loadData();

	}

	private void stepView() {
		// 配置说明页面
		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help);
		helpLayout.setVisibility(LinearLayout.VISIBLE);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				HelpDialog.showHelpDialog(mContext, getIntent()
						.getStringExtra("explain"));
			}
		});

		// 配置标题
		TextView titleLayout = (TextView) this.findViewById(R.id.title);
		titleLayout.setText("订单记录");

		// 绑定返回点击事件
		LinearLayout back = (LinearLayout) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		errLayout = (LinearLayout) this.findViewById(R.id.error_tip);

		TextView error = (TextView) this.findViewById(R.id.without_data);
		error.setText("暂未查到订单数据");

		guidanceList = (RTPullListView) findViewById(R.id.guidance_list);
		guidanceList.setDivider(null);
		// Registers this activity so onScrollStateChanged can request further pages.
		guidanceList.setOnScrollListener(this);

		// Created here but attached to the list only once the first non-empty reply arrives.
		guidanceAdapter = new GuidanceAdapter();
		guidanceList.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});

	}

	/**
	 * 异步获取服务器数据线程自定义类
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		// 后台处理部分
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// A fixed two-second pause; nothing is fetched here and the result is always null.
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ddd", "异常");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 结束刷新并重新加载第一页数据
			guidanceList.onRefreshComplete();
			// Resetting to page 1 here makes the reload fetch the first page, which onSuccess then
			// treats as a fresh list.
			if (!isLoading) {
				pageCount = 1;
			}
			// While a request is still running, loadData does nothing, so the refresh ends without
			// sending a second request.
			loadData();
			super.onPostExecute(result);
		}
	}

	// 统一加载数据并设置适配器
	private void loadData() {
		// Drops the call while a request is outstanding; the flag is reset in onSuccess or
		// onError.
		if (!isLoading) {
			isLoading = true;
			// 网络请求获取数据
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("CJGBM", Settings.getHospitalBM(mContext)); // 医院编码
			params.put("CZFFID", Settings.getGrid(mContext)); // 用户ID
			params.put("CZFFS", ""); // 支付方式
			params.put("PAGE", pageCount + "");
			new WSTask(mContext, payedTask, "TT20063|GetGuidance", params,
					1, Settings.getPaylURL(mContext)
							+ "/YxPay/QueryFromId").execute();
			// Incremented right after sending, so onSuccess sees pageCount 2 for a page-1 reply:
			// the first load sends PAGE=1 and leaves 2, the next scroll load sends PAGE=2 and
			// leaves 3.
			pageCount++;
		}
	}
	
	// 	WEB SERVICE 通信
	WSTask.TaskListener payedTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			isLoading = false;
			// pageCount 2 means the reply is for page 1, so earlier rows are replaced rather than
			// appended to.
			if (pageCount == 2) {
				payInfos.clear();
			}
			
			XMLObjectList object = (XMLObjectList) result;
			try
			{
				ArrayList<HashMap<String, String>> departObject = object.getContent();
				if(departObject != null && departObject.size() > 0){
					for(int i = 0; i < departObject.size(); i++){
						HashMap<String, String> hashMap = departObject.get(i);
						
						PayedObject info = new PayedObject();
						info.payType = hashMap.get("CSPMC");
						info.payState = hashMap.get("ZFZT");
						info.payMoney = hashMap.get("MJE");
						info.payWay = hashMap.get("CZFFS");
						info.payDate = hashMap.get("DJLSJ");
						// Overwritten by every row, so the last row's SIZE wins; a non-numeric
						// value throws into the catch below, keeping the rows already added.
						countNumber = StringUtils.isNull(hashMap.get("SIZE")) ? 0 : Integer.parseInt(hashMap.get("SIZE"));
						payInfos.add(info);
					}
				}else{
					// An empty later page also reaches this branch, but the check below shows the
					// list again when rows remain.
					ToastShowUtil.showToast(mContext, "没有数据");
					guidanceList.setVisibility(View.GONE);
					errLayout.setVisibility(View.VISIBLE);
				}
			}
			catch(Exception e){
				ToastShowUtil.showToast(mContext, "没有数据");
			}

			//   当数据存在时,隐藏错误提示
			if (payInfos != null && payInfos.size() > 0) {
				guidanceList.setVisibility(View.VISIBLE);
				errLayout.setVisibility(View.GONE);
				// The adapter is attached on the first non-empty result; later results only notify
				// it.
				if (guidanceList.getAdapter() == null) {
					guidanceList.setAdapter(guidanceAdapter);
				}
				guidanceAdapter.notifyDataSetChanged();
			} else {
				guidanceList.setVisibility(View.GONE);
				errLayout.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Clearing the flag lets a later scroll or refresh try again; pageCount stays
			// advanced, so a scroll retry asks for the following page number, while a refresh
			// resets it to 1.
			isLoading = false;
			if (StringUtils.isNull(errcode)) {
				ToastShowUtil.showToast(mContext, "加载失败");
			} else {
				ToastShowUtil.showToast(mContext, errcode);
			}
			
			// Hides the list even when earlier pages are already loaded.
			guidanceList.setVisibility(View.GONE);
			errLayout.setVisibility(View.VISIBLE);
		}

	};

	@Override
	public void onBackPressed() {
		mContext.finish();
	}

	class GuidanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return payInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return payInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PayedObject payedMap = payInfos.get(position);

			ViewHolder holder = null;
			// A row is inflated and its text views cached in a ViewHolder tag only when no
			// recycled view is passed in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_of_pay_record, null);
				
				holder.type = (TextView) convertView.findViewById(R.id.pay_type);
				holder.state = (TextView) convertView.findViewById(R.id.pay_state);
				holder.money = (TextView) convertView.findViewById(R.id.pay_money);
				holder.way = (TextView) convertView.findViewById(R.id.pay_way);
				holder.date = (TextView) convertView.findViewById(R.id.pay_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				holder.type.setText(payedMap.payType);
				// Only state codes 0 to 4 set text; any other code clears the row's label.
				if("0".equals(payedMap.payState))
					holder.state.setText("待支付");
				else if("1".equals(payedMap.payState))
					holder.state.setText("交易成功");
				else if("2".equals(payedMap.payState))
					holder.state.setText("交易失败");
				else if("3".equals(payedMap.payState))
					holder.state.setText("已退费");
				else if("4".equals(payedMap.payState))
					holder.state.setText("支付失败");
				else
					holder.state.setText("");
				
				// payMoney must parse as a double; for example "12.5" shows as 12.50 and "3" as
				// 3.00.
				double d = Double.parseDouble(payedMap.payMoney);
				holder.money.setText(df.format(d));
				holder.way.setText(payedMap.payWay);
				
				// Longer date strings are cut to their first ten characters.
				if(payedMap.payDate.length() > 10)
					holder.date.setText(payedMap.payDate.substring(0, 10));
				else
					holder.date.setText(payedMap.payDate);
			}

			return convertView;
		}
	}

	class ViewHolder {
		public TextView type;
		public TextView state;
		public TextView money;
		public TextView way;
		public TextView date;
	}
	
	// 订单信息
	class PayedObject
	{
		public String payType;
		public String payState;
		public String payMoney;
		public String payWay;
		public String payDate;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = view.getLastVisiblePosition(); // 当前AdapterView显示最后一项的位置
		
		int lastIndex = 0;	// 列表适配的Item总数
		boolean isMore = false;
		
		if(guidanceAdapter != null) {
			lastIndex = guidanceAdapter.getCount();

			// A page is requested only when scrolling stops, the last visible position equals the
			// row count and the server total is larger than the rows held; for example 10 rows
			// with SIZE 25 loads more, while 25 rows with SIZE 25 does not.
			if (itemsLastIndex == lastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& countNumber > lastIndex)
				isMore = true;
		}

		if (isMore) {
			loadData();
		}
	}

	/**
	 * Left empty; paging is decided only when the scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
