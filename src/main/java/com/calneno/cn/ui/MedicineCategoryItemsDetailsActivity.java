/*
 * Lists medicine categories and opens a detail screen for the one tapped. onCreate inflates the
 * layout, and setUpView sets the header from the "name" extra. setUpControl then attaches the item
 * listener, and loadData fills the list from getMockData through CategoryAdapter. The list held in
 * datas is the same object the adapter reads, so a row position maps directly to the map whose
 * "CMC" value is both shown in that row and passed on.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 药品类别
 * 
 */
public class MedicineCategoryItemsDetailsActivity extends Activity {
	private ListView mLvCategory;
	private ImageView mIvBack;
	private TextView mTvTitle;
	/**
	 * Stays null until loadData runs. The item listener indexes it by row position and relies on
	 * it being the very list handed to the adapter.
	 */
	private ArrayList<HashMap<String, String>> datas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_sick_ness_layout);
		setUpView();
		setUpControl();
		loadData();

	}

	private void setUpControl() {
		mLvCategory.setOnItemClickListener(listener);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The category name stored under the key "CMC" goes to MedicineDetailsActivity as its
			// "name" extra, and that screen shows it as its title.
			String name = datas.get(position).get("CMC");
			Intent it = new Intent();
			it.setClass(MedicineCategoryItemsDetailsActivity.this,
					MedicineDetailsActivity.class);
			it.putExtra("name", name);
			startActivity(it);
		}
	};

	private void loadData() {
		datas = getMockData();
		mLvCategory.setAdapter(new CategoryAdapter(datas));
	}

	class CategoryAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> data = null;

		public CategoryAdapter(ArrayList<HashMap<String, String>> categoryList) {
			data = categoryList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so no row view is reused.
			View view = getLayoutInflater().inflate(
					R.layout.medicine_category_item_details_layout, null);
			TextView cateName = (TextView) view
					.findViewById(R.id.tv_category_name);
			cateName.setText(this.data.get(position).get("CMC"));
			// The rating text is built from the position. For position 1 it reads
			// 综合疗效:81.5分(共342人评分). Characters 5 to 7, which come right after the five-character
			// label, are coloured red; for position 1 these are "81.". From position 10 on, the
			// number is longer: position 10 gives 810.5, and the red span covers "810".
			String temp = "综合疗效:8" + position + ".5分(共34" + position * 2
					+ "人评分)";
			TextView comment = (TextView) view.findViewById(R.id.tv_comment);
			SpannableStringBuilder style1 = new SpannableStringBuilder(temp);
			style1.setSpan(new ForegroundColorSpan(Color.RED), 5, 8,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			comment.setText(style1);
			return view;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}
		@Override
		public int getCount() {
			return this.data.size();
		}
	}

	/**
	 * Builds a fixed list of four maps, each holding a code under "CBM" and a display name under
	 * "CMC". Of these two keys, only "CMC" is read elsewhere in this class.
	 */
	private ArrayList<HashMap<String, String>> getMockData() {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("CBM", "00001");
		map1.put("CMC", "天然青霉素");
		data.add(map1);
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("CBM", "00002");
		map2.put("CMC", "耐酸青霉素");
		data.add(map2);
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("CBM", "00003");
		map3.put("CMC", "广谱青霉素");
		data.add(map3);
		HashMap<String, String> map4 = new HashMap<String, String>();
		map4.put("CBM", "00004");
		map4.put("CMC", "抗铜绿青霉素");
		data.add(map4);
		return data;
	}

	private void setUpView() {
		mLvCategory = (ListView) findViewById(R.id.lv_category);
		mIvBack = (ImageView) findViewById(R.id.btn_left);
		mTvTitle = (TextView) findViewById(R.id.title_head);
		String name = getIntent().getStringExtra("name");
		mTvTitle.setText(name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes a View so that it matches a click-handler signature, and simply finishes the activity.
	 */
	public void goBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
