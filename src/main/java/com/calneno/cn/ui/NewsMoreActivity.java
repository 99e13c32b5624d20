/*
 * Shows the news of one type inside mWraper, using a NewsMore view built from the type and
 * typeName extras. When a launched screen returns OK, it passes the praise, step and count values
 * and CBH to the list view. It also keeps an intent with the same extras to hand back to its own
 * caller on leaving. Bitmaps in the maps list shared with NewsMore are recycled on destroy.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.view.AbsNews;
import com.calneno.cn.view.NewsMore;

import java.util.ArrayList;
import java.util.List;

public class NewsMoreActivity extends Activity{

    private RelativeLayout mWraper;
    private Intent it;
    private TextView mHeader;
    private Activity mContext;
    private String type;
    private String typeName;
    private AbsNews newsView ;
    private List<Bitmap> maps = new ArrayList<Bitmap>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_more_activity);
        mContext = this;
        setUpView();
    }

    private void setUpView() {
        type = getIntent().getStringExtra("type");
        typeName = getIntent().getStringExtra("typeName");
        mHeader = (TextView) findViewById(R.id.title_head);
        mHeader.setText(typeName);
        ActivityStackManager.add(this);
        mWraper = (RelativeLayout) findViewById(R.id.wraper);
        newsView = new NewsMore(mContext,maps);
        mWraper.addView(newsView.createView(type));
        newsView.initData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the extras that NewsDetailsActivity.goBack sets. The list is updated before type
        // is parsed, so if type is not a number the exception is caught and no result is set,
        // although the list has already changed.
        if (resultCode == Activity.RESULT_OK) {
            String CBH = data.getStringExtra("CBH");
            int tab = data.getIntExtra("tab", 0);
            int praise = data.getIntExtra("praise", 0);
            int step = data.getIntExtra("step", 0);
            int count = data.getIntExtra("count", 0);
            try {
                newsView.notifyDateSetChanged(praise, step, count, CBH);
                int typeValue = Integer.valueOf(type);
                it = new Intent();
                it.putExtra("praise", praise);
                it.putExtra("step", step);
                it.putExtra("count", count);
                it.putExtra("type", typeValue);
                it.putExtra("tab", tab);
                it.putExtra("CBH", CBH);
                // Each OK result replaces the previous one, so only the last is handed back.
                setResult(Activity.RESULT_OK, it);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        goBack(null);
        super.onBackPressed();
    }

    public void goBack(View v) {
        // it stays null until a child returns OK; otherwise the activity finishes without setting
        // a result here.
        if (it != null) {
            setResult(Activity.RESULT_OK, it);
        } 
        finish();
    }

    @Override
    protected void onDestroy() {
        // Recycled bitmaps can no longer be drawn, so this runs only as the activity is destroyed.
        if(maps!=null){
            for(Bitmap b:maps){
                if(b!=null)
                    b.recycle();
            }
        }
        super.onDestroy();
    }
}
