/*
 * Two-level picker: the left list shows the group names, and the right list shows the children of
 * the selected group, taken from a SparseArray keyed by group index. Selecting a group refills
 * childrenItem and its parallel text list in place and refreshes the right adapter. Selecting a
 * child opens DoctorListActivity with that child's codes, or shows a toast when it has no usable
 * GLKSBM. updateShowText moves both selections to given names, and getShowText returns the current
 * child name with the 不限 marker removed. The setters only store values; needTreatmentCard is the
 * one passed into the launched screen.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.ViewMiddleObject;
import com.calneno.cn.ui.DoctorListActivity;
import com.calneno.cn.util.Settings;
import com.calneno.cn.widget.TextAdapter;
import com.calneno.cn.widget.ViewBaseAction;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressWarnings("static-access")
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	private Context mContext;

	private OnSelectListener mOnSelectListener;

	private TextAdapter earaListViewAdapter, plateListViewAdapter;

	private ListView plateListView;

	private ListView regionListView;

	private ArrayList<String> groups = new ArrayList<String>();

	/**
	 * childrenItem and childrenItemText must stay the same length and order, because a tap
	 * position in the right list indexes childrenItem.
	 */
	private LinkedList<ViewMiddleObject> childrenItem = new LinkedList<ViewMiddleObject>();

	LinkedList<String> childrenItemText = new LinkedList<String>();

	/**
	 * Children lists are keyed by group index; the size guards below assume keys run 0 to size
	 * minus 1.
	 */
	private SparseArray<LinkedList<ViewMiddleObject>> children = new SparseArray<LinkedList<ViewMiddleObject>>();

	private int tEaraPosition = 0, tBlockPosition = 0;
	/**
	 * Starts as the 不限 marker; with no children, init strips it and getShowText returns "".
	 */
	private String showString = "不限";
	private String hospitalName = "";
	private String ZB;
	private boolean isBKSZY = false;
	private String IGHLX;
	private String time;
	/***是否需要绑定诊疗卡***/
	private boolean needTreatmentCard = false;

	public ViewMiddle(Context context) {
		super(context);
		// Field initializers have already run, so init receives the two empty collections and both
		// lists start empty.
		init(context, groups, children);
	}

	public ViewMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, groups, children);
	}

	// 更新显示的内容
	public void updateShowText(String showArea, String showBlock) {
		if (showArea == null || showBlock == null)
			return;
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).equals(showArea)) {
				earaListViewAdapter.setSelectedPosition(i);
				childrenItem.clear();
				// A matched group with no children entry leaves the right list empty.
				if (i < children.size()) {
					childrenItem.addAll(children.get(i));
				}
				childrenItemText.clear();
				for (int k = 0; k < childrenItem.size(); k++) {
					childrenItemText.add(childrenItem.get(k).childrenName);
				}
				plateListViewAdapter.notifyDataSetChanged();
				tEaraPosition = i;
				break;
			}
		}

		for (int j = 0; j < childrenItem.size(); j++) {
			// The 不限 marker is removed before comparing, so a child named only 不限 matches a
			// showBlock that is blank after trimming. If showArea matched no group, this searches
			// whatever children were already loaded.
			if (childrenItem.get(j).childrenName.replace("不限", "").equals(showBlock.trim())) {
				plateListViewAdapter.setSelectedPosition(j);
				tBlockPosition = j;
				break;
			}
		}
		setDefaultSelect();
	}

	/**
	 * Stores the group and child data, inflates the two lists and wires both tap handlers, then
	 * loads the children of group tEaraPosition and selects tBlockPosition.
	 */
	public void init(Context context, ArrayList<String> groupData, SparseArray<LinkedList<ViewMiddleObject>> childData) {
		mContext = context;
		groups = groupData;
		children = childData;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));

		earaListViewAdapter = new TextAdapter(context, groups, R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The group tapped is not stored in tEaraPosition, so setDefaultSelect still
				// scrolls to the earlier group.
				if (position < children.size()) {
					childrenItem.clear();
					childrenItem.addAll(children.get(position));
					childrenItemText.clear();
					for (int i = 0; i < childrenItem.size(); i++) {
						childrenItemText.add(childrenItem.get(i).childrenName);
					}
					plateListViewAdapter.notifyDataSetChanged();
				}
			}
		});
		if (tEaraPosition < children.size()) {
			childrenItem.addAll(children.get(tEaraPosition));
		}
		for (int i = 0; i < childrenItem.size(); i++) {
			childrenItemText.add(childrenItem.get(i).childrenName);
		}
		plateListViewAdapter = new TextAdapter(context, childrenItemText, R.drawable.choose_item_right, R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				final ViewMiddleObject o = childrenItem.get(position);
				// showString is updated even when the toast is shown below, and unlike init it
				// keeps the 不限 marker.
				showString = o.childrenName;

				// A GLKSBM that is null, empty or just "|" counts as closed, so no doctor list is
				// opened.
				if (o.GLKSBM == null || "".equals(o.GLKSBM) || "|".equals(o.GLKSBM)) {
					Toast.makeText(mContext, "该科室暂未开放", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent intents = new Intent(mContext, DoctorListActivity.class);
					intents.putExtra("departGLBM", o.GLKSBM);
					intents.putExtra("departname", o.childrenName);
					intents.putExtra("departxx", o.CZLFW);
					intents.putExtra("KSBM", o.childrenID);
					intents.putExtra("arrangeinfo", o.IPBXS);
					intents.putExtra("CPBXS", "");
					intents.putExtra("GHMS", o.IGHLX);
					// mContext must be an Activity here or the cast throws ClassCastException.
					intents.putExtra("isYY", HospitalInfoS.getmState((Activity) mContext));
					intents.putExtra("URL", Settings.getHospitalURL(mContext));
					intents.putExtra("needTreatmentCard", needTreatmentCard);
					mContext.startActivity(intents);
				}
			}
		});
		if (tBlockPosition < childrenItem.size()) {
			// With no children at tBlockPosition, showString keeps its previous value before the
			// 不限 strip.
			showString = childrenItem.get(tBlockPosition).childrenName;
		}
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	@Override
	public void show() {

	}

	public void hide() {

	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setZB(String ZB) {
		this.ZB = ZB;
	}

	public void setBKSZY(boolean bKSZY) {
		this.isBKSZY = bKSZY;
	}

	public void setIGHLX(String iGHLX) {
		IGHLX = iGHLX;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 设置是否需要绑定诊疗卡
	 * @param needTreatmentCard
	 */
	public void setneedTreatmentCard(boolean needTreatmentCard) {
		this.needTreatmentCard = needTreatmentCard;
	}

}
