/*
 * Shows the current patient's guidance list, where each row is one outpatient, examination, lab or
 * pharmacy step with its department, done or pending state, queue numbers and address. onCreate
 * builds the views and then calls loadData, which sends the patient keys held in
 * YiXinApp.treatmentObject to the hospital web service. guidanceTask turns the returned rows into
 * MyGuidanceInfo objects in guidanceInfos, and GuidanceAdapter reads that list to draw the rows.
 * Pulling the list down runs GetDataTask, which waits two seconds and then calls loadData again.
 * Tapping a row's address opens GuidanceActivity for that department.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.model.MyGuidanceInfo;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RTPullListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的导诊页面
 *
 */
public class MyGuidanceActivity extends Activity {
    private Activity mContext;
    // 导诊信息的集合
    private ArrayList<MyGuidanceInfo> guidanceInfos = new ArrayList<MyGuidanceInfo>();
    /**
     * Created in stepView but attached to guidanceList only inside guidanceTask, once a load has
     * produced rows.
     */
    private GuidanceAdapter guidanceAdapter;
    private RTPullListView guidanceList;
    /**
     * Tip shown in place of guidanceList whenever there are no rows; the code always switches the
     * two views together, one visible and one gone.
     */
    private LinearLayout errLayout;
    /**
     * Shared with GuidanceAdapter, which uses it to inflate each row layout.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_of_myguidance);

        mContext = this;
        inflater = LayoutInflater.from(mContext);
        // stepView must run before loadData, because guidanceTask uses guidanceList, errLayout and
        // guidanceAdapter, which only stepView sets. The first load passes true; the
        // pull-to-refresh path passes false.
        stepView();
        loadData(true);
    }

    private void stepView() {
        TextView mHeader = (TextView) findViewById(R.id.title);
        mHeader.setText("导诊");
        LinearLayout back = (LinearLayout) findViewById(R.id.details);
        // Hides the header's right-hand details area. INVISIBLE rather than GONE keeps its space,
        // so the title stays where it is.
        back.setVisibility(View.INVISIBLE);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        errLayout = (LinearLayout) findViewById(R.id.error_tip);
        guidanceList = (RTPullListView) findViewById(R.id.guidance_list);
        guidanceList.setDivider(null);
        guidanceAdapter = new GuidanceAdapter();
        // 刷新数据
        guidanceList.setonRefreshListener(new RTPullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A new GetDataTask is made on each pull, because an AsyncTask instance can be
                // executed only once.
                new GetDataTask().execute();
            }
        });
    }

    /**
     * Reads three keys from YiXinApp.treatmentObject, so that object must be set before this
     * screen opens. It then starts a WSTask for action KK20063|GetGuidanceData at the hospital URL
     * and routes the reply to guidanceTask. The loading flag is passed straight through as the
     * last WSTask argument.
     */
    private void loadData(boolean loading) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DGH", YiXinApp.treatmentObject.getDGH());
        params.put("CMZH", YiXinApp.treatmentObject.getTreatmentID());
        params.put("IMZKSBM", YiXinApp.treatmentObject.getTreatmentBM());
        new WSTask(mContext, guidanceTask, "KK20063|GetGuidanceData", params,
                1, Settings.getHospitalURL(mContext),
                loading).execute();
    }

    // 返回键返回上一页
    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of calling super.
        mContext.finish();
    }

    WSTask.TaskListener guidanceTask = new WSTask.TaskListener() {


        @Override
        public void onSuccess(String action, Object result) {
            // Clearing before parsing makes a refresh replace the old rows rather than append to
            // them.
            guidanceInfos.clear();
            XMLObjectList object = (XMLObjectList) result;
            try {
                ArrayList<HashMap<String, String>> departObject = object
                        .getContent();
                if (departObject != null && departObject.size() > 0) {
                    for (int i = 0; i < departObject.size(); i++) {
                        HashMap<String, String> hashMap = departObject.get(i);
                        MyGuidanceInfo info = new MyGuidanceInfo();
                        info.setDepatmentBM(hashMap.get("IZXKSBM"));
                        info.setProjectDepart(hashMap.get("CZXKSMC"));
                        // Both the treatment state and, below, the project type take the IZT
                        // value. getView reads the state, and "1" there means the step is done.
                        info.setTreatmentState(hashMap.get("IZT"));
                        info.setMyNumber(hashMap.get("PDXH"));
                        info.setWaitNumber(hashMap.get("ZDRS"));
                        info.setProjectType(hashMap.get("IZT"));
                        // IZT "1" selects the done wording (已…) and any other IZT value selects
                        // the pending wording (未…). TYPE then picks the kind: 0 visit, 1
                        // examination, 2 lab test, 3 medicine pickup. For example, IZT "1" with
                        // TYPE "2" gives 已检验, and IZT "0" with TYPE "3" gives 未取药. A TYPE outside
                        // 0–3 gives an empty state.
                        if ("1".equals(hashMap.get("IZT"))) {
                            if("0".equals(hashMap.get("TYPE"))) {
                                info.setCState("已就诊");
                            } else if("1".equals(hashMap.get("TYPE"))) {
                                info.setCState("已检查");
                            } else if("2".equals(hashMap.get("TYPE"))) {
                                info.setCState("已检验");
                            } else if("3".equals(hashMap.get("TYPE"))) {
                                info.setCState("已取药");
                            } else {
                                info.setCState("");
                            }
                        } else {
                            if("0".equals(hashMap.get("TYPE"))) {
                                info.setCState("未就诊");
                            } else if("1".equals(hashMap.get("TYPE"))) {
                                info.setCState("未检查");
                            } else if("2".equals(hashMap.get("TYPE"))) {
                                info.setCState("未检验");
                            } else if("3".equals(hashMap.get("TYPE"))) {
                                info.setCState("未取药");
                            } else {
                                info.setCState("");
                            }
                        }
                        // Sets the label shown before the department name. For a TYPE outside 0–3,
                        // no label is set.
                        if("0".equals(hashMap.get("TYPE"))) {
                            info.setProjectName("门诊科室:");
                        } else if("1".equals(hashMap.get("TYPE"))) {
                            info.setProjectName("检查科室:");
                        } else if("2".equals(hashMap.get("TYPE"))) {
                            info.setProjectName("检验科室:");
                        } else if("3".equals(hashMap.get("TYPE"))) {
                            info.setProjectName("药房名称:");
                        }

                        info.setDepartAdress(hashMap.get("CDZ"));
                        guidanceInfos.add(info);
                    }
                } else {
                    ToastShowUtil.showToast(mContext, "没有数据");
                    guidanceList.setVisibility(View.GONE);
                    errLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ToastShowUtil.showToast(mContext, "没有数据");
            }
            // Visibility depends on the final list, so this check also covers the empty and
            // exception paths. setAdapter here attaches the adapter the first time data arrives.
            if (guidanceInfos != null && guidanceInfos.size() > 0) {
                guidanceList.setVisibility(View.VISIBLE);
                errLayout.setVisibility(View.GONE);
                guidanceList.setAdapter(guidanceAdapter);
                guidanceAdapter.notifyDataSetChanged();
            } else {
                guidanceList.setVisibility(View.GONE);
                errLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Shows the server's errcode when there is one, otherwise the generic load-failed
            // text. The list and the error tip keep their current state.
            if (StringUtils.isNull(errcode)) {
                ToastShowUtil.showToast(mContext, "加载失败");
            } else {
                ToastShowUtil.showToast(mContext, errcode);
            }
        }
    };

    // 下拉刷新
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Runs on the UI thread after the sleep. It ends the pull animation first and only then
         * starts the reload with the loading flag false, so the indicator closes before the new
         * data comes back.
         */
        @Override
        protected void onPostExecute(String[] result) {
            guidanceList.onRefreshComplete();
            loadData(false);
            super.onPostExecute(result);
        }

        // 下拉刷新
        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // A fixed two-second wait on the background thread. The null result is passed to
                // onPostExecute and not used there.
                Thread.sleep(2 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ddd", "异常");
            }
            return null;
        }
    }

    // 利用自定义的GuidanceAdapter加载数据
    class GuidanceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return guidanceInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return guidanceInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one MyGuidanceInfo to a row, reusing convertView and its ViewHolder when the list
         * hands one back.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final MyGuidanceInfo guidanceInfo = guidanceInfos.get(position);
            // Child views are looked up only when a row is first inflated. Recycled rows get them
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_of_guidance, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.depart = (TextView) convertView
                        .findViewById(R.id.departname);
                holder.state = (TextView) convertView
                        .findViewById(R.id.statetext);
                holder.myNumber = (TextView) convertView
                        .findViewById(R.id.my_number);
                holder.waitNumber = (TextView) convertView
                        .findViewById(R.id.wati_number);
                holder.address = (TextView) convertView
                        .findViewById(R.id.address);
                holder.stateImg = (ImageView) convertView
                        .findViewById(R.id.stateimg);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.adsDetail = (LinearLayout) convertView
                        .findViewById(R.id.address_detail);
                holder.numberLayout = (LinearLayout) convertView
                        .findViewById(R.id.number_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.name.setText(guidanceInfo.getProjectName());
                holder.depart.setText(guidanceInfo.getProjectDepart());
                // A treatment state of "1" (done) shows guide_state; any other value shows
                // guide_nostate.
                if ("1".equals(guidanceInfo.getTreatmentState())) {
                    holder.stateImg.setBackgroundResource(R.drawable.guide_state);

                } else {
                    holder.stateImg
                            .setBackgroundResource(R.drawable.guide_nostate);
                }
                holder.state.setText(guidanceInfo.getCState());
                // The row number comes from the position and is zero-padded to two digits.
                // Position 0 gives "01", position 8 gives "09", position 9 gives "10", and
                // position 120 gives "121".
                int number = position + 1;
                holder.number.setText(number < 10 ? "0" + number : String.valueOf(number));
                holder.address.setText(guidanceInfo.getDepartAdress());
                // The address block becomes INVISIBLE rather than GONE, so rows keep the same
                // height whether or not they have an address.
                if (StringUtils.isNull(guidanceInfo.getDepartAdress())) {
                    holder.adsDetail.setVisibility(View.INVISIBLE);
                } else {
                    holder.adsDetail.setVisibility(View.VISIBLE);
                }
                // The queue area is hidden for done steps, or when StringUtils.isNull holds for
                // both numbers. Otherwise each number is shown or hidden on its own and formatted
                // through the my_treatmentnumber and wait_number string resources.
                if ("1".equals(guidanceInfo.getTreatmentState())
                        || (StringUtils.isNull(guidanceInfo.getMyNumber()) && StringUtils
                        .isNull(guidanceInfo.getWaitNumber()))) {
                    // 没有等待人数
                    holder.numberLayout.setVisibility(View.INVISIBLE);
                } else {
                    holder.numberLayout.setVisibility(View.VISIBLE);
                    if (StringUtils.isNull(guidanceInfo.getMyNumber())) {
                        holder.myNumber.setVisibility(View.GONE);
                    } else {
                        holder.myNumber.setVisibility(View.VISIBLE);
                        holder.myNumber.setText(mContext.getString(
                                R.string.my_treatmentnumber,
                                guidanceInfo.getMyNumber()));
                    }
                    if (StringUtils.isNull(guidanceInfo.getWaitNumber())) {
                        holder.waitNumber.setVisibility(View.GONE);
                    } else {
                        holder.waitNumber.setVisibility(View.VISIBLE);
                        holder.waitNumber.setText(mContext.getString(
                                R.string.wait_number,
                                guidanceInfo.getWaitNumber()));
                    }

                }
            }
            // The listener is set on every bind, so a recycled row opens the department of the
            // item it shows now. It passes that item's IZXKSBM code and a CurrentImageType of
            // "10".
            holder.adsDetail.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,GuidanceActivity.class);
                    intent.putExtra("IZXKSBM",guidanceInfo.getDepatmentBM());
                    intent.putExtra("CurrentImageType","10");
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds a row's child views so they are not looked up again. Each instance is stored as the
     * tag of its row view.
     */
    class ViewHolder {
        public TextView name;
        public TextView depart;
        public TextView state;
        public TextView myNumber;
        public TextView waitNumber;
        public TextView address;
        public ImageView stateImg;
        public TextView number;
        public LinearLayout adsDetail;
        public LinearLayout numberLayout;
    }

}
