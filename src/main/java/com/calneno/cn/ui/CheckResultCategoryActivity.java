/*
 * Browses a three-level tree of check-result indicators loaded from a web service, and opens the
 * detail screen for a chosen item. The grade field selects the level on screen. loadClassData
 * builds the PAR.3 request from grade, clickedCBM and the page counter area, and loadClassLister
 * installs the matching list and click listener when the reply arrives. Click listeners set
 * clickedCBM and grade before reloading, because the shared reply handler reads them. Level 3
 * pages through results with a footer. A keyword search swaps in level-3 items, and onBack walks
 * back up using the cached lists.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 检查结果项目解释
 */
public class CheckResultCategoryActivity extends Activity {
	private ListView mLvCategory;
	/**
	 * Cache the top and second levels so onBack can show them again without a new request.
	 */
	private ArrayList<HashMap<String, String>> class1List = null, class2List = null;
	private ArrayList<HashMap<String, String>> itemList = null;//项目列表
	private int grade = 1, area = 1;//grade：1 大类列表，2 二级类别列表，3 项目列表。area是页数
	private String clickedCBM = null;// 用户点了哪一个类别
	private TextView mTvHeader = null, mTVloadMore;
	private ImageView mIvBack = null;
	/**
	 * Tells the shared reply handler whether a grade-3 reply appends a page or replaces the list;
	 * loadMore sets it and every grade-3 outcome clears it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Each grade-3 reply inflates a new footer, and the previous one is removed from the list
	 * first.
	 */
	private View mFooterView = null;
	private BaseAdapter adapter = null;
	private EditText mEtSearch = null;
	private ImageView mIvSearch = null;
	private String keyWord, lastClass1;//存储用户输入的关键字，上次点击的大类名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.check_result_category_layout);

		setUpView();
		setUpController();
		ActivityStackManager.add(this);
		// Runs after setUpView so mLvCategory exists when the reply arrives; grade starts at 1, so
		// the first request is for the top level.
		loadClassData();
	}

	/**
	 * 加载类别，或初始化类别
	 */
	private void loadClassData() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (grade == 1) {
			params.put("PAR.3", "1");
		} else if (grade == 2) {
			// The second level is keyed by the first two characters of the clicked top-level code,
			// so clickedCBM must hold at least two characters; for example, "0312" sends "2|03".
			params.put("PAR.3", "2|" + clickedCBM.substring(0, 2));
		} else if (grade == 3) {
			// For example, clickedCBM "0312" on page 1 sends "3|0312|1".
			params.put("PAR.3", "3|" + clickedCBM + "|" + area);
		}
		// loadMore uses the same listener, which reads grade when the reply arrives, so grade must
		// not change between the request and the reply.
		WSTask task = new WSTask(this, loadClassLister, "KK20017|loadResultClass", params, 1);
		task.execute();

	}

	// 加载类别列表监听器
	WSTask.TaskListener loadClassLister = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				// Drops the footer left by the last grade-3 reply before any level is installed,
				// so levels 1 and 2 show no footer.
				if (mFooterView != null)
					mLvCategory.removeFooterView(mFooterView);

				XMLObjectList list = (XMLObjectList) result;
				if (grade == 1) {
					class1List = list.getContent();//得到大类列表
					mLvCategory.setAdapter(new CategoryAdapter(class1List));
					mLvCategory.setOnItemClickListener(class1ClickListener);
				} else if (grade == 2) {
					class2List = list.getContent();//得到二级类别列表
					mLvCategory.setAdapter(new CategoryAdapter(class2List));
					mLvCategory.setOnItemClickListener(class2ClickListener);
				} else if (grade == 3) {
					mFooterView = getLayoutInflater().inflate(R.layout.check_result_footer, null);
					mTVloadMore = (TextView) mFooterView.findViewById(R.id.tv_load_more);
					mFooterView.setOnClickListener(loadMoreListener);

					if (isLoadMore) {//如果是加载更多
						// Only the first row's hasMore flag is checked; "0" ends paging, and the
						// new footer is not added back.
						if ("0".equals(list.getContent().get(0).get("hasMore"))) {
							Toast.makeText(CheckResultCategoryActivity.this, getString(R.string.no_more_result), Toast.LENGTH_LONG).show();
							mTVloadMore.setText(getString(R.string.no_more_result));
							isLoadMore = false;
						} else {
							// Appends into the same list object the current adapter holds, so
							// notifyDataSetChanged is enough to show the new rows.
							itemList.addAll(list.getContent());
							mLvCategory.addFooterView(mFooterView);
							adapter.notifyDataSetChanged();
							// area advances only after a page is accepted: with page 1 shown,
							// loadMore asks for 2, and success sets area to 2, so the next request
							// asks for 3.
							area++;
							isLoadMore = false;
						}
					} else {
						// The first page replaces the list and builds the adapter that later
						// loadMore replies reuse.
						itemList = list.getContent();
						mLvCategory.addFooterView(mFooterView);
						adapter = new CategoryAdapter(itemList);
						mLvCategory.setAdapter(adapter);
						mLvCategory.setOnItemClickListener(class3ClickListener);
					}
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// At grade 3, any failure, including a failed first page, is reported as no more
			// results, and the load-more flag is cleared.
			if (grade == 3) {
				Toast.makeText(CheckResultCategoryActivity.this, getString(R.string.no_more_result), Toast.LENGTH_LONG).show();
				if (mTVloadMore != null) {
					mTVloadMore.setText(getString(R.string.no_more_result));
				}
				isLoadMore = false;
			} else {
				Toast.makeText(CheckResultCategoryActivity.this, getString(R.string.no_search_result), Toast.LENGTH_LONG).show();
			}

		}
	};

	AdapterView.OnItemClickListener class1ClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> map = class1List.get(position);
			String cbm = map.get("CBM");
			String cmc = map.get("CMC");
			// Kept so the header can be restored when going back from level 3 to level 2.
			lastClass1 = cmc;//保存大类类别名称
			mTvHeader.setText(cmc);
			clickedCBM = cbm;//保存用户点击的类别
			grade = 2;
			loadClassData();
		}
	};

	AdapterView.OnItemClickListener class2ClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> map = class2List.get(position);
			String cbm = map.get("CBM");
			String cmc = map.get("CMC");
			clickedCBM = cbm;
			mTvHeader.setText(cmc);
			// Resets paging so the new item list starts from its first page.
			area = 1;
			grade = 3;
			loadClassData();
		}
	};

	AdapterView.OnItemClickListener class3ClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String, String> map = itemList.get(position);
			String cbm = map.get("CBM");
			grade = 3;
			// The detail screen is opened with the item's code and name.
			Intent it = new Intent(CheckResultCategoryActivity.this, CheckResultDetailsActivity.class);
			it.putExtra("CBM", cbm);
			it.putExtra("CMC", map.get("CMC"));
			startActivity(it);
		}
	};

	private View.OnClickListener loadMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadMore();
		}
	};
	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			keyWord = mEtSearch.getText().toString();
			// Empty input only shows a prompt and sends no request.
			if (Tools.isEmpty(keyWord)) {
				Toast.makeText(CheckResultCategoryActivity.this, getString(R.string.input_item), Toast.LENGTH_LONG).show();
			} else {
				search();
			}
		}
	};

	/**
	 * 搜搜项目
	 */
	public void search() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The raw keyword is sent without the grade prefix that loadClassData uses.
		params.put("PAR.3", keyWord);
		WSTask task = new WSTask(this, searchTask, "KK20017|searchItem", params, 1);
		task.execute();
	}

	/**
	 * 搜索项目
	 */
	WSTask.TaskListener searchTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList list = (XMLObjectList) result;
			itemList = list.getContent();//返回搜索结果
			adapter = new CategoryAdapter(itemList);
			mLvCategory.setAdapter(adapter);
			mLvCategory.setOnItemClickListener(class3ClickListener);
			//修改参数，调默认的项目加载
			mLvCategory.removeFooterView(mFooterView);
			// After this reset, going back from search results returns to the cached second-level
			// list, or to the top-level list when no second-level list was loaded.
			area = 1;
			grade = 3;
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(CheckResultCategoryActivity.this, getString(R.string.no_search_result), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 设置监听器
	 */
	private void setUpController() {
		// 返回
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// 搜索
		mIvSearch.setOnClickListener(searchListener);

	}

	/**
	 * 底部加载更多
	 */
	protected void loadMore() {
		HashMap<String, String> params = new HashMap<String, String>();
		isLoadMore = true;
		// Asks for the page after area without changing area; the counter moves only when the
		// reply is accepted.
		params.put("PAR.3", "3|" + clickedCBM + "|" + (area + 1));
		WSTask task = new WSTask(this, loadClassLister, "KK20017|loadResultClass", params, 1);
		task.execute();
	}

	private void setUpView() {
		mLvCategory = (ListView) findViewById(R.id.lv_category);
		mTvHeader = (TextView) findViewById(R.id.title_head);
		mTvHeader.setText("  指标解释");
		mIvBack = (ImageView) findViewById(R.id.btn_left);
		mIvBack.setClickable(true);
		mEtSearch = (EditText) findViewById(R.id.search_left);
		mIvSearch = (ImageView) findViewById(R.id.search_right);

	}

	public void goBack(View view) {
		finish();
	}

	class CategoryAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> data = null;

		public CategoryAdapter(ArrayList<HashMap<String, String>> categoryList) {
			data = categoryList;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView; each row shows
			// only the CMC value.
			View view = getLayoutInflater().inflate(R.layout.check_result_category_item, null);
			TextView cateName = (TextView) view.findViewById(R.id.tv_category_name);

			cateName.setText(data.get(position).get("CMC"));
			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs the same level navigation as the on-screen back button.
			onBack();
		}
		return false;
	}

	private void onBack() {
		if (grade == 1) {
			finish();
		} else if (grade == 2 || class2List == null) {
			mLvCategory.setAdapter(new CategoryAdapter(class1List));
			mLvCategory.setOnItemClickListener(class1ClickListener);
			grade = 1;
			mTvHeader.setText(getString(R.string.check_result_category));
		} else if (grade == 3) {
			mLvCategory.setAdapter(new CategoryAdapter(class2List));
			mLvCategory.setOnItemClickListener(class2ClickListener);
			grade = 2;
			mTvHeader.setText(lastClass1);
		}
		// The footer is removed after every back step, because levels 1 and 2 have no paging.
		mLvCategory.removeFooterView(mFooterView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Logs when the object is garbage-collected, not when onDestroy runs.
		Log.d("ddd", "CheckResultCategoryActivity is destroy");
	}
}
