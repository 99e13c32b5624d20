/*
 * Shows one page of menu entries, at most SIZE of them, as grid or list cells that each hold a
 * name and an icon. The constructor cuts the page out of the full list. getView binds a cell and
 * sets a click handler that first checks whether a hospital URL is stored. If none is stored, it
 * sends the user to HospitalCityActivity with a toast. Otherwise it dispatches on the menu ID (M01
 * to M14) to an activity, always passing the entry's explain text plus extras specific to that
 * entry. IDs outside that set do nothing on click.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.MenusOrderInfo;
import com.calneno.cn.ui.HealthExaminationActivity;
import com.calneno.cn.ui.HospitalBranchActivity;
import com.calneno.cn.ui.HospitalCityActivity;
import com.calneno.cn.ui.MediaclGuideActivity;
import com.calneno.cn.ui.MediaclGuideWebActivity;
import com.calneno.cn.ui.PayedRecordActivity;
import com.calneno.cn.ui.RecipeActivity;
import com.calneno.cn.ui.YuyueDetailsActivity;
import com.calneno.cn.util.ResourceUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;

import java.util.ArrayList;

public class MenusAdapter extends BaseAdapter {

	private ArrayList<MenusOrderInfo> orderInfos;

	/**
	 * Page size used to slice the full menu list into pages.
	 */
	public static final int SIZE=8;
	private Activity context;

	/**
	 * The page number is zero-based. For example, page 1 gives start 8 and end 16. With an 11-item
	 * list, it copies items 8, 9 and 10, so the page shows three cells. A page past the end of the
	 * list yields an empty adapter. Later changes to orderInfoList are not seen, because its
	 * entries are copied into a new list here.
	 */
	public MenusAdapter(Activity mContext, ArrayList<MenusOrderInfo> orderInfoList,int page) {

		context = mContext;
		orderInfos=new ArrayList<MenusOrderInfo>();
		
		int start=page*SIZE;
		int end=start+SIZE;
		for(int i=start;i<orderInfoList.size()&&i<end;i++){
			orderInfos.add(orderInfoList.get(i));
		}
	}

	/**
	 * Counts only the entries on this page, not the full list.
	 */
	@Override
	public int getCount() {
		return orderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs are not stable across different pages or lists.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final MenusOrderInfo info = orderInfos.get(position);

		ViewHolder viewHolder;

		// A new cell is inflated only when there is no recycled view. Its child views are cached
		// in a ViewHolder stored in the tag, so recycled cells skip the findViewById calls.
		if (view == null) {

			view = LayoutInflater.from(context).inflate(
					R.layout.view_of_my_menu, null);

			viewHolder = new ViewHolder();

			viewHolder.menuName = (TextView) view.findViewById(R.id.menu_text);

			viewHolder.menuIMG = (ImageView) view.findViewById(R.id.menu_img);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (null != viewHolder) {
			viewHolder.menuName.setText(info.getMenuName());
			// The icon is looked up by the resource name held in the entry, through ResourceUtil.
			viewHolder.menuIMG.setBackgroundResource(ResourceUtil.getDrawableId(context, info.getMenuIMG()));
		}
		
		// The listener is set again on every bind. A recycled cell would otherwise still open the
		// previous entry, which the final info variable captures.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//此处如果已经选择了医院就点击到各个界面
				if(StringUtils.isNull(Settings.getHospitalURL(context))){
					context.startActivity(new Intent(context, HospitalCityActivity.class));
					ToastShowUtil.showToast(context, "请先选择医院");
				}else{
					//已选择某家医院
					if("M01".equals(info.getMenuID())){
						// M01 hands the branch screen the stored hospital ID, name and the other
						// hospital attributes read from HospitalInfoS.
						Intent intent=new Intent(context,HospitalBranchActivity.class);
						intent.putExtra("explain", info.getMenuExplain());
						intent.putExtra("hospitalID", HospitalInfoS.getmHospitalID(context));
						intent.putExtra("hospitalName", HospitalInfoS.getmHospitalName(context));
						intent.putExtra("BKSZY", HospitalInfoS.getBKSZY(context));
						intent.putExtra("IGHLX", HospitalInfoS.getmIGHLX(context));
						intent.putExtra("IPBXS", HospitalInfoS.getIPBXS(context));
						intent.putExtra("needTreatmentCard",HospitalInfoS.getNeedTreatment(context));
						intent.putExtra("zhuanban", HospitalInfoS.getisZB(context));
						context.startActivity(intent);
					}else if("M02".equals(info.getMenuID())){//预约挂号
						Intent intent=new Intent(context,YuyueDetailsActivity.class);
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
						
					}else if("M03".equals(info.getMenuID())){
						// M03 to M06 and M14 all reuse RecipeActivity and differ only in the TYPE
						// extra: "100", "2", "1", "0" and "101" respectively.
						Intent intent=new Intent(context,RecipeActivity.class);
						intent.putExtra("TYPE", "100");
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}else if("M04".equals(info.getMenuID())){
						Intent intent=new Intent(context,RecipeActivity.class);
						intent.putExtra("TYPE", "2");
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}else if("M05".equals(info.getMenuID())){
						Intent intent=new Intent(context,RecipeActivity.class);
						intent.putExtra("TYPE", "1");
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}else if("M06".equals(info.getMenuID())){
						Intent intent=new Intent(context,RecipeActivity.class);
						intent.putExtra("TYPE", "0");
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}else if("M07".equals(info.getMenuID())){//健康诊疗
						Intent intent=new Intent(context,HealthExaminationActivity.class);
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}else if("M08".equals(info.getMenuID())){//就医指南
						Intent intent=new Intent(context,MediaclGuideActivity.class);
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}else if("M09".equals(info.getMenuID())){//医院介绍
						// M09 to M12 open the same web screen with a url and a titleName. M09
						// takes its url from HospitalInfoS, while M10 to M12 append a page path to
						// the base address from Settings.getPaylURL. M10 and M11 share one page
						// and differ only by the type query, 1 or 2.
						Intent intent=new Intent(context,MediaclGuideWebActivity.class);
						intent.putExtra("url", HospitalInfoS.getIntroduce(context));
						intent.putExtra("explain", info.getMenuExplain());
						intent.putExtra("titleName", Settings.getHospitalName(context));
						Log.d("bbb","醫院的URL"+HospitalInfoS.getIntroduce(context));
						context.startActivity(intent);
					}else if("M10".equals(info.getMenuID())){//医院科室简介
						Intent intent=new Intent(context,MediaclGuideWebActivity.class);
						intent.putExtra("url", Settings.getPaylURL(context)+"/KKHIS/medicalGuide/introductionSection.jsp?type=1");
						intent.putExtra("explain", info.getMenuExplain());
						intent.putExtra("titleName", context.getString(R.string.introductionsection));
						context.startActivity(intent);
					}else if("M11".equals(info.getMenuID())){//医生
						Intent intent=new Intent(context,MediaclGuideWebActivity.class);
						intent.putExtra("url", Settings.getPaylURL(context)+"/KKHIS/medicalGuide/introductionSection.jsp?type=2");
						intent.putExtra("titleName", context.getString(R.string.doctors));
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}else if("M12".equals(info.getMenuID())){//停诊通知
						Intent intentNotice1=new Intent(context,MediaclGuideWebActivity.class);
						intentNotice1.putExtra("url", Settings.getPaylURL(context)+"/KKHIS/notice/TZXX.jsp");
						intentNotice1.putExtra("titleName", context.getString(R.string.tingzhennotice));
						intentNotice1.putExtra("explain", info.getMenuExplain());
						context.startActivity(intentNotice1);
					}else if("M13".equals(info.getMenuID())){
						// M13 opens the payment record screen with only the explain text.
						Intent intentNotice=new Intent(context,PayedRecordActivity.class);
						intentNotice.putExtra("explain", info.getMenuExplain());
						context.startActivity(intentNotice);
					}
					else if("M14".equals(info.getMenuID())){
						Intent intent=new Intent(context,RecipeActivity.class);
						intent.putExtra("TYPE", "101");
						intent.putExtra("explain", info.getMenuExplain());
						context.startActivity(intent);
					}
					
				}
				
			}
		});

		return view;
	}

	class ViewHolder {

		TextView menuName; // 菜单名字

		ImageView menuIMG; // 菜单图标
	}
}
