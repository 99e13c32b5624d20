/*
 * Shows the hospital's health news. loadNews fetches items with action KK10041|getNewsInfo and an
 * empty parameter map, and NewsAdapter draws the rows from newsList. Tapping a row opens
 * MediaclGuideWebActivity on that item's page. The header's hospital_url icon opens the hospital
 * introduction in the same web activity, and back closes the screen. Both of those clicks go
 * through one shared listener that switches on the view id.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsActivity extends Activity {
    Activity mContext;
    LayoutInflater inflater;
    private NewsAdapter adapter;
    private ListView mListView;
    /**
     * Replaced with the returned list on each successful load. The adapter reads this field on
     * every call, so it always sees the current list.
     */
    private ArrayList<HashMap<String, String>> newsList = new ArrayList<HashMap<String, String>>();
    /**
     * Registered only on the back button and the hospital_url icon. Any other id falls through the
     * switch and does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.hospital_url:
                    Intent intent = new Intent(mContext, MediaclGuideWebActivity.class);
                    // The introduction URL comes from HospitalInfoS.getIntroduce, and the page
                    // title is the hospital name from Settings.
                    intent.putExtra("url", HospitalInfoS.getIntroduce(mContext));
                    intent.putExtra("explain", "医院介绍");
                    intent.putExtra("titleName",Settings.getHospitalName(mContext));
                    mContext.startActivity(intent);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);
        mContext = this;
        inflater = LayoutInflater.from(mContext);
        initView();
        loadNews();
    }

    private void initView() {
        TextView mHeader = (TextView) findViewById(R.id.title);
        LinearLayout mBack = (LinearLayout) findViewById(R.id.back);
        ImageView imagBtn = (ImageView) findViewById(R.id.hospital_url);
        LinearLayout back = (LinearLayout) findViewById(R.id.details);
        back.setVisibility(View.INVISIBLE);
        mBack.setOnClickListener(listener);
        imagBtn.setOnClickListener(listener);
        mHeader.setText(getString(R.string.health_news));
        mListView = (ListView) findViewById(R.id.news_list);
        adapter = new NewsAdapter();
        // The adapter is attached before any data arrives, so the list shows no rows until
        // loadNews succeeds.
        mListView.setAdapter(adapter);
    }

    private void loadNews() {
        HashMap<String, String> params = new HashMap<String, String>();
        new WSTask(mContext, new WSTask.TaskListener() {

            @Override
            public void onSuccess(String action, Object result) {
                XMLObjectList objectList = (XMLObjectList) result;
                // Clears the old list, then points the field at the returned content.
                // notifyDataSetChanged makes the list ask the adapter again.
                newsList.clear();
                newsList = objectList.getContent();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String action, String errcode, Exception ex) {
                // The error code is shown as the toast text exactly as received.
                ToastShowUtil.showToast(mContext, errcode);

            }
        }, "KK10041|getNewsInfo", params, 1,
                Settings.getHospitalURL(mContext)).execute();

    }

    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, but looks up the three text views on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HashMap<String, String> map = newsList.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.news_list_item, null);
            }
            TextView titleTv = (TextView) convertView.findViewById(R.id.title);
            TextView rowTv = (TextView) convertView.findViewById(R.id.row);
            TextView dateTv = (TextView) convertView.findViewById(R.id.date);
            titleTv.setText(map.get("CBT"));
            rowTv.setText(map.get("CZY"));
            // Keeps the first 10 characters of DJLSJ. For a value shaped like yyyy-MM-dd HH:mm:ss,
            // that is the date part.
            dateTv.setText(map.get("DJLSJ").substring(0, 10));
            // Set on every bind, so a recycled row opens the item it shows now rather than the one
            // it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intentNotice = new Intent(mContext,
                            MediaclGuideWebActivity.class);
                    // The page URL is the Settings.getPaylURL base, then a fixed News.html path,
                    // then the item's CBH as a query parameter.
                    intentNotice
                            .putExtra(
                                    "url",
                                    Settings.getPaylURL(mContext)
                                            + "/KKHIS/ZB/LYZYY/News.html?CBH="
                                            + map.get("CBH"));
                    intentNotice.putExtra("titleName",
                            map.get("CBT"));
                    intentNotice.putExtra("explain",
                            "新闻详情");
                    mContext.startActivity(intentNotice);
                }
            });
            return convertView;
        }

    }

}
