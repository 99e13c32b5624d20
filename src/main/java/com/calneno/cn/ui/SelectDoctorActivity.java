/*
 * Shows a paged list of doctors from a web service and lets the user narrow it with a search text
 * and with filters picked in a drop-down of up to three linked lists. On create the current city
 * is looked up on a worker thread, and mLoadCityHandler then requests page one with the shared
 * params map. Every later request sends the same map: onSelected and onSearch add keys to it, and
 * the chips in the key grid remove them. The popup has three PopupAdapter instances, and each
 * reads one grade of datas. A tap on a popup row either loads the next grade or, at the last grade
 * for that tab, commits the choice; loadListener then replaces doctorDatas on page 1 and appends
 * to it on later pages.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.PopupViewTask;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.LocationUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.RemoteImageView;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 选择医生
 */
public class SelectDoctorActivity extends Activity {
    /**
     * 1-based page number sent as "page". Each new search or filter change resets it to 1, the
     * scroll listener advances it, and onError steps it back when it is above 1.
     */
    private int page = 1;
    private String hospitalId;
    private String hospitalName;
    /**
     * Holds one list per popup grade: index 0 feeds adapter1, 1 feeds adapter2 and 2 feeds
     * adapter3. It is cleared each time the popup opens, and loadNextGradeData trims the entries
     * above the tapped grade before the next grade loads.
     */
    private List<List<HashMap<String, String>>> datas = new ArrayList<List<HashMap<String, String>>>();
    /**
     * Chosen filters shown as chips. Each map holds its column key mapped to the display name,
     * plus "CMC" and "column", so getKeyMapByColumn can find a chip with containsKey(column).
     */
    private List<HashMap<String, String>> keyDatas = new ArrayList<HashMap<String, String>>();
    private List<HashMap<String, String>> doctorDatas = new ArrayList<HashMap<String, String>>();
    private KeyAdapter keyAdapter = null;
    /**
     * Query parameters shared by every doctor-list request. Filter codes, the search text "CXM",
     * the city "CSMC" and "page" collect here between calls.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private List<Bitmap> maps = new ArrayList<Bitmap>();
    private DoctorAdapter doctorAdapter = null;
    private HashMap<String, Bitmap> avatars = new HashMap<String, Bitmap>();
    /**
     * Set when a doctor-list request is sent and cleared by either listener callback. The scroll
     * listener checks it so that reaching the bottom again during a load does not start a second
     * request.
     */
    private boolean isLoading = false;
    /**
     * Cache handed to PopupViewTask with the top-level popup requests. loadPopupData looks lists
     * up here by the same action string and reuses a list it finds instead of requesting it again.
     */
    private HashMap<String, List<HashMap<String, String>>> tempData = new HashMap<String, List<HashMap<String, String>>>();
    private Resources resources;

    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_doctor_layout);

        resources = getResources();
        mContext = SelectDoctorActivity.this;

        // A hospital id from the launching intent becomes the "CJGBM" filter for every request. It
        // is put into params without a chip in keyDatas, so the key grid does not show it.
        hospitalId = getIntent().getStringExtra("hospitalID");
        hospitalName = getIntent().getStringExtra("hospitalName");
        if (!StringUtils.isNull(hospitalId)) {
            params.put("CJGBM", hospitalId);
        }

        ActivityStackManager.add(SelectDoctorActivity.this);
        // Must run before loadCity, because the first request ends in loadListener, which notifies
        // the doctorAdapter created in setUpview.
        setUpview();


        Record.trackAccessEvent(mContext, "3003", "01", Settings.getGrid(mContext), "找医生", "2");
        loadCity();
    }

    /**
     * Shows a loading dialog, looks up the city name off the main thread and posts it to
     * mLoadCityHandler, which closes the dialog and sends the first page request.
     */
    private void loadCity() {
        View c = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);
        mProgressDialog = new CustomViewDialog(mContext,c);
        mProgressDialog.getDialog().show();
        new Thread() {
            @Override
            public void run() {
                // The lookup runs on the worker thread; the handler treats a null result as no
                // city and then sends the request without "CSMC".
                String cityName = LocationUtils.getCityName(mContext);
                Message msg = new Message();
                msg.obj = cityName;
                // The handler is created by a field initializer while the activity is constructed,
                // so it is bound to the main looper and handleMessage may touch views.
                mLoadCityHandler.sendMessage(msg);
                super.run();
            }
        }.start();
    }

    private CustomViewDialog mProgressDialog;
    /**
     * Receives the city name from loadCity's thread and sends the first doctor-list request.
     */
    Handler mLoadCityHandler = new Handler() {


        public void handleMessage(android.os.Message msg) {

            // The dismiss is skipped when the activity is already finishing.
            if (mProgressDialog != null && !isFinishing()) {
                mProgressDialog.getDialog().dismiss();
            }

            String cityName = "";
            if (msg != null && msg.obj != null) {
                cityName = (String) msg.obj;
                // The name is normalized by StringUtils.replaceBlank before the emptiness check
                // below.
                cityName = StringUtils.replaceBlank(cityName);
            }
            Log.i("cityName", cityName);
            if (!StringUtils.isNull(cityName)) {
                Toast.makeText(mContext, "当前为您定位到:" + cityName, Toast.LENGTH_LONG).show();
                // "CSMC" goes out with this first request only: loadListener removes it on both
                // success and error, so later pages and filter changes are sent without it.
                params.put("CSMC", cityName);
            }
            // These are the same request steps as in loadDoctorList, and they share loadListener,
            // so the results land in doctorDatas the same way.
            params.put("page", page + "");
            isLoading = true;
            new WSTask(mContext, loadListener, "KK20077|Query", params, 1).execute();

            super.handleMessage(msg);
        }

        ;

    };

    /**
     * Sends params with the current page. Callers set page first: 1 for a new query and the next
     * number for paging. The dismiss closes the loading dialog if it is still showing.
     */
    private void loadDoctorList() {
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.getDialog().dismiss();
        }
        params.put("page", page + "");
        isLoading = true;
        new WSTask(mContext, loadListener, "KK20077|Query", params, 1).execute();
    }

    private void setUpview() {
        mSearch = (ImageView) findViewById(R.id.search_right);
        mSearch.setOnClickListener(onSearch);

        mText = (EditText) findViewById(R.id.search_left);

        mListView = (ListView) findViewById(R.id.lv_doctor_list);
        mListView.setOnItemClickListener(itemClick);

        mKeyGrid = (GridView) findViewById(R.id.selected_key_gridview);
        keyAdapter = new KeyAdapter();
        mKeyGrid.setAdapter(keyAdapter);

        doctorAdapter = new DoctorAdapter();
        // The scroll listener drives paging. It only acts once scrolling has stopped.
        mListView.setOnScrollListener(scrollListener);
        mListView.setAdapter(doctorAdapter);
    }

    /**
     * The search text is stored as "CXM" alongside the filters already chosen. Resetting page to 1
     * makes loadListener replace the old rows. An empty text is sent as an empty "CXM" value
     * rather than removed.
     */
    View.OnClickListener onSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view argument is not used, which is what lets dispatchKeyEvent call
            // onClick(null).
            String key = mText.getText().toString();
            Record.trackAccessEvent(mContext, "3003", "01", Settings.getGrid(mContext), "搜索医生:" + key, "2");
            params.put("CXM", key);
            page = 1;
            loadDoctorList();
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Example: with 20 rows loaded, count is 20 and the last visible index is 19,
                // which equals count - 1, so page goes from 1 to 2.
                int lastIndex = view.getLastVisiblePosition();
                int count = view.getCount();

                // Each time scrolling stops with the last row visible and no load is pending, the
                // next page is requested.
                // page is advanced before the request, whatever the previous page returned.
                if (lastIndex == count - 1 && !isLoading) {
                    page++;
                    loadDoctorList();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // do nothing
        }
    };

    WSTask.TaskListener loadListener = new WSTask.TaskListener() {
        @Override
        public void onSuccess(String action, Object result) {
            // The flag is cleared before the result is examined, so paging can go on even when the
            // result is null.
            isLoading = false;
            params.remove("CSMC");
            if (result != null) {
                XMLObjectList xmlObjectList = (XMLObjectList) result;
                // Page 1 means a new query, so the old rows are dropped; later pages are appended.
                // A null result leaves the list as it was.
                if (page == 1)
                    doctorDatas.clear();
                ArrayList<HashMap<String, String>> list = xmlObjectList.getContent();
                if (list != null && list.size() > 0) {
                    doctorDatas.addAll(list);
                } else {
                    // An empty reply on page 1 means no doctor matched; on later pages it means
                    // the list is exhausted. Each case gets its own toast.
                    if (page == 1) {
                        Toast.makeText(mContext, getString(R.string.no_doc), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(mContext, getString(R.string.no_more_result), Toast.LENGTH_LONG).show();
                }
                doctorAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String action, String errcode, Exception e) {
            Toast.makeText(mContext, getString(R.string.e_load), Toast.LENGTH_LONG).show();
            params.remove("CSMC");
            isLoading = false;
            // Stepping back lets the next scroll to the bottom ask for the failed page again. For
            // example, a failure on page 3 returns page to 2, and the next idle-at-bottom event
            // requests 3 again. Page 1 stays at 1.
            if (page > 1)
                page--;
        }
    };

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as an index into doctorDatas, the list DoctorAdapter
            // renders. The row's hospital, department and id fields are passed on to
            // DoctorDetailsActivity, and "skill" is sent empty.
            Intent it = new Intent(mContext, DoctorDetailsActivity.class);
            HashMap<String, String> map = doctorDatas.get(position);
            it.putExtra("GRID", map.get("CGRID"));
            it.putExtra("CYSBM",map.get("CYSBM"));
            it.putExtra("skill", "");
            it.putExtra("hospitalID", map.get("CJGBM"));
            it.putExtra("departID", map.get("CKSBM"));
            it.putExtra("hospitalName", map.get("CJGMC"));
            it.putExtra("departName", map.get("CKSMC"));
            startActivity(it);
        }
    };

    private ImageView mSearch;
    private EditText mText;
    private ListView mListView;
    private GridView mKeyGrid;


    //监听软键盘上的搜索
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // Every Enter key event reaching the activity takes this branch, both the down and the up
        // event, and each one runs onSearch and returns true, so the key does not reach the
        // focused view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden first, using the window token of the focused view.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            onSearch.onClick(null);
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }


    @Override
    protected void onDestroy() {
        // Bitmaps held in maps are recycled, and the avatar cache is cleared before the base class
        // tears down.
        for (Bitmap map : maps) {
            if (map != null) {
                map.recycle();
            }
        }
        avatars.clear();
        avatars = null;
        tempData = null;
        super.onDestroy();
    }

    /**
     * Both entry points open the filter popup for the tapped tab; the view's id picks the column
     * and the data to load.
     */
    public void onTabClick(View view) {
        showSelectDialog(view);
    }

    public void onMenuClicked(View view) {
        showSelectDialog(view);
    }

    public void goBack(View view) {
        finish();
    }


    private PopupAdapter adapter1, adapter2, adapter3;
    private LinearLayout popupView;
    private ListView popupListView1;
    private ListView popupListView2;
    private ListView popupListView3;
    private PopupWindow mSelectPopup;

    /**
     * Opens the filter popup for the tapped tab. The popup and its adapters are created on first
     * use and retargeted to the new tab on later calls. The id switch decides how many grade lists
     * are visible, and datas is then refilled from grade 0.
     */
    public void showSelectDialog(View view) {
        // page is reset here, although no request is sent until a choice is committed through
        // onSelected.
        page = 1;
        if (mSelectPopup == null) {
            popupView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.select_doctor_popup_view, null);
            popupView.measure(0, 0);
            // The background alpha of 100 out of 255 makes the backdrop translucent; a tap on it,
            // outside the lists, dismisses the popup.
            popupView.getBackground().setAlpha(100);
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPopup.dismiss();
                }
            });
            popupListView1 = (ListView) popupView.findViewById(R.id.lv_popup);
            popupListView1.setOnItemClickListener(onSelectClick);

            popupListView2 = (ListView) popupView.findViewById(R.id.lv_popup_second);
            popupListView2.setOnItemClickListener(onSelectClick);

            popupListView3 = (ListView) popupView.findViewById(R.id.lv_popup_three);
            popupListView3.setOnItemClickListener(onSelectClick);

            // Each adapter gets a fixed grade index of 0, 1 or 2 and reads only datas.get(grade).
            adapter1 = new PopupAdapter(view, getColumn(view), 0);
            adapter2 = new PopupAdapter(view, getColumn(view), 1);
            adapter3 = new PopupAdapter(view, getColumn(view), 2);

            popupListView1.setAdapter(adapter1);
            popupListView2.setAdapter(adapter2);
            popupListView3.setAdapter(adapter3);

            mSelectPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The empty drawable gives the window a background, which together with the
            // outside-touchable and focusable flags lets touches outside the popup and the back
            // key dismiss it.
            mSelectPopup.setBackgroundDrawable(new BitmapDrawable());
            mSelectPopup.setOutsideTouchable(true);
            mSelectPopup.setFocusable(true);
            if (!isFinishing()) {
                if (!mSelectPopup.isShowing()) {
                    mSelectPopup.showAsDropDown(view, 2, 2);
                }
            }
        } else {
            // The adapters keep the tab view and column, so both must be updated before new rows
            // arrive. Otherwise taps would be routed with the previous tab's column.
            adapter1.setView(view);
            adapter2.setView(view);
            adapter3.setView(view);
            adapter1.setColumn(getColumn(view));
            adapter2.setColumn(getColumn(view));
            adapter3.setColumn(getColumn(view));
            if (!mSelectPopup.isShowing()) {
                if (!isFinishing()) {
                    mSelectPopup.showAsDropDown(view, 2, 2);
                }
            }
        }

        // Hospital, rating and level tabs show one list. Specialty shows two. City, and any other
        // id through default, shows three. The case for specialty matches by its label even though
        // it comes after default.
        switch (view.getId()) {
            case R.id.hospital:
            case R.id.pingjia:
            case R.id.dengji:
                popupListView2.setVisibility(View.GONE);
                popupListView3.setVisibility(View.GONE);
                break;
            case R.id.ll_city:
            default:
                popupListView2.setVisibility(View.VISIBLE);
                popupListView3.setVisibility(View.VISIBLE);
                break;
            case R.id.zhuanchang:
                popupListView2.setVisibility(View.VISIBLE);
                popupListView3.setVisibility(View.GONE);
                break;
        }

        // After clearing, every adapter reports a count of 0, because getCount catches the missing
        // index, until loadPopupData adds grade 0.
        datas.clear();
        // Hospitals, and city or specialty lists that are not cached, arrive later through
        // PopupViewTask with adapter1. Cached lists and the fixed rating and level lists are added
        // at once, so the notify calls below redraw them immediately.
        loadPopupData(view);
        adapter1.notifyDataSetChanged();
        adapter2.notifyDataSetChanged();
        adapter3.notifyDataSetChanged();
    }

    /**
     * Maps the tab id to the params key under which the chosen code is sent. An unknown id yields
     * an empty key.
     */
    private String getColumn(View view) {
        String key = "";
        switch (view.getId()) {
            case R.id.hospital:
                key = "CJGBM";
                break;
            case R.id.ll_city:
                key = "CDZXZQBM";
                break;
            case R.id.zhuanchang:
                key = "CZCBM";
                break;
            case R.id.pingjia:
                key = "DF";
                break;
            case R.id.dengji:
                key = "CZWBM";
                break;
        }
        return key;
    }

    ListView.OnItemClickListener onSelectClick = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    };

    private void loadPopupData(View view) {
        HashMap<String, String> p = null;
        switch (view.getId()) {
            case R.id.hospital: {
                Record.trackAccessEvent(mContext, "3003", "01", Settings.getGrid(mContext), "选择医院", "2");
                // The hospital list is narrowed by an already chosen "CDZXZQBM" value sent as
                // "PAR.3". Without a city choice, p stays null and the task runs with null
                // parameters.
                String city = params.get("CDZXZQBM");
                if (city != null) {
                    p = new HashMap<String, String>();
                    p.put("PAR.3", city);
                }
                new PopupViewTask(mContext, "KK20077|queryHospital", datas, adapter1).execute(p, tempData);
                break;
            }
            case R.id.ll_city: {
                Record.trackAccessEvent(mContext, "3003", "01", Settings.getGrid(mContext), "选择城市", "2");
                // When a cached list is reused, every SELECTED mark is reset to "false", so no row
                // keeps last time's gray. getView compares against "TRUE", so "false" rows render
                // white.
                List<HashMap<String, String>> d = tempData.get("KK20024|loadProvinces");
                if (null == d) {
                    p = null;
                    PopupViewTask popupViewTask = new PopupViewTask(mContext, "KK20024|loadProvinces", datas, adapter1);
                    popupViewTask.execute(p, tempData);
                } else {
                    for (HashMap<String, String> m : d) {
                        m.put("SELECTED", "false");
                    }
                    datas.add(d);
                }
                break;
            }
            case R.id.zhuanchang: {
                Record.trackAccessEvent(mContext, "3003", "01", Settings.getGrid(mContext), "选择专长", "2");
                List<HashMap<String, String>> d = tempData.get("KK20077|querySpecialty");
                if (d == null) {
                    p = null;
                    PopupViewTask task = new PopupViewTask(mContext, "KK20077|querySpecialty", datas, adapter1);
                    task.execute(p, tempData);
                } else {
                    for (HashMap<String, String> m : d) {
                        m.put("SELECTED", "false");
                    }
                    datas.add(d);
                }
                break;
            }
            case R.id.pingjia:
                Record.trackAccessEvent(mContext, "3003", "01", Settings.getGrid(mContext), "选择评价", "2");
                List<HashMap<String, String>> pingjiaList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> pjhm = new HashMap<String, String>();
                // Fixed rating options: the CBM codes "1" to "5" are sent as the "DF" value when
                // one is chosen.
                pjhm.put("CBM", "1");
                pjhm.put("CMC", "一星以上");
                pingjiaList.add(pjhm);

                pjhm = new HashMap<String, String>();
                pjhm.put("CBM", "2");
                pjhm.put("CMC", "二星以上");
                pingjiaList.add(pjhm);

                pjhm = new HashMap<String, String>();
                pjhm.put("CBM", "3");
                pjhm.put("CMC", "三星以上");
                pingjiaList.add(pjhm);

                pjhm = new HashMap<String, String>();
                pjhm.put("CBM", "4");
                pjhm.put("CMC", "四星以上");
                pingjiaList.add(pjhm);
                pjhm = new HashMap<String, String>();
                pjhm.put("CBM", "5");
                pjhm.put("CMC", "五星满分");
                pingjiaList.add(pjhm);
                datas.add(pingjiaList);
                break;
            case R.id.dengji:
                Record.trackAccessEvent(mContext, "3003", "01", Settings.getGrid(mContext), "选择等级", "2");
                List<HashMap<String, String>> dengjiList = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> djhm = new HashMap<String, String>();
                // Fixed level options: the codes "01" to "04" are sent as the "CZWBM" value when
                // one is chosen.
                djhm.put("CBM", "01");
                djhm.put("CMC", "医士");
                dengjiList.add(djhm);

                djhm = new HashMap<String, String>();
                djhm.put("CBM", "02");
                djhm.put("CMC", "医师");
                dengjiList.add(djhm);

                djhm = new HashMap<String, String>();
                djhm.put("CBM", "03");
                djhm.put("CMC", "副主任医师");
                dengjiList.add(djhm);

                djhm = new HashMap<String, String>();
                djhm.put("CBM", "04");
                djhm.put("CMC", "主任医师");
                dengjiList.add(djhm);
                datas.add(dengjiList);
                break;
        }
    }

    /**
     * Called from a popup row tap with the row's grade, the tab's column, the row code as value
     * and the label as name. Single-level tabs commit at once. For city and specialty, the grades
     * above the tapped one are dropped, and the choice commits at the last grade (2 for city, 1
     * for specialty); otherwise the next grade loads. Example: tapping a province at grade 0 with
     * three grades present keeps only the provinces, then loads cities into adapter2.
     */
    public void loadNextGradeData(View tabview, PopupWindow popup, int grade, String column, String value, String name) {
        String table = "";
        switch (tabview.getId()) {
            case R.id.hospital:
            case R.id.pingjia:
            case R.id.dengji:
                onSelected(column, value, name);
                return;
            case R.id.ll_city:
                table = "TBZDBZXZQ";
                break;
            case R.id.zhuanchang:
                table = "TBZDYSZC";
                break;
        }
        // remove(i--) keeps i at grade + 1 on each pass, so the loop deletes every entry above the
        // tapped grade. For grade 0 and size 3, index 1 is removed twice and the size ends at 1.
        for (int i = grade + 1; i < datas.size(); i++) {
            datas.remove(i--);
        }
        adapter2.notifyDataSetChanged();
        adapter3.notifyDataSetChanged();
        // && binds tighter than ||, so this reads as a grade-1 tap on specialty, or a grade-2 tap
        // on any tab that reaches this point.
        if (grade == 1 && tabview.getId() == R.id.zhuanchang || grade == 2) {
            onSelected(column, value, name);
        } else {
            loadData(table, grade, value);
        }
    }


    /**
     * Records the choice as a chip and a param, closes the popup and reloads the doctor list from
     * page 1.
     */
    public void onSelected(String column, String value, String name) {
        page = 1;
        // There is one chip per column: choosing a new value for a column that already has a chip
        // updates that chip in place. The chip stores the display name, while params receives the
        // code.
        HashMap<String, String> keyMap = getKeyMapByColumn(column);
        if (keyMap == null) {
            keyMap = new HashMap<String, String>();
            keyMap.put(column, name);
            keyMap.put("CMC", name);
            keyMap.put("column", column);
            keyDatas.add(keyMap);
        } else {
            keyMap.put("CMC", name);
            keyMap.put(column, name);
            keyMap.put("column", column);
        }
        keyAdapter.notifyDataSetChanged();
        if (!isFinishing()) {
            if (mSelectPopup != null && mSelectPopup.isShowing()) {
                mSelectPopup.dismiss();
            }
        }
        params.put(column, value);
        loadDataOnKeyChanged();
    }


    /**
     * 加载二级(三级)数据
     */
    private void loadData(String table, int grade, String id) {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("PAR.3", id);
        if (grade == 0) {
            if ("TBZDBZXZQ".equals(table)) {
                PopupViewTask popupViewTask = new PopupViewTask(mContext, "KK20024|loadCities", datas, adapter2);
                popupViewTask.execute(p, null);
            } else {
                new PopupViewTask(mContext, "KK20077|querySpecialty", datas, adapter2).execute(p, null);
            }
        } else if (grade == 1) {
            new PopupViewTask(mContext, "KK20024|loadAreas", datas, adapter3).execute(p, null);
        }
    }

    /**
     * Linear scan that returns the first chip holding column as a key, or null when no chip has
     * it.
     */
    private HashMap<String, String> getKeyMapByColumn(String column) {
        HashMap<String, String> ret = null;
        HashMap<String, String> temp;
        Iterator<HashMap<String, String>> iterator = keyDatas.iterator();
        while (iterator.hasNext()) {
            temp = iterator.next();
            if (temp.containsKey(column)) {
                ret = temp;
                break;
            }
        }
        return ret;
    }


    /**
     * Renders one grade of datas as tappable labels. The tab view and column can be changed, so a
     * single set of three adapters serves every tab.
     */
    class PopupAdapter extends BaseAdapter {
        private View tabview;

        public void setColumn(String column) {
            this.column = column;
        }

        private String column;

        public void setView(View view) {
            tabview = view;
        }

        private final int grade;

        public PopupAdapter(View tabView, String column, int grade) {
            this.tabview = tabView;
            this.grade = grade;
            this.column = column;
        }

        @Override
        public int getCount() {
            try {
                // datas may not hold this grade yet
                return datas.get(grade).size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount there is no guard here; list views only ask for positions that
            // getCount reported.
            return datas.get(grade).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopupHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_doctor_popup_view_item, null);
                holder = new PopupHolder();
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (PopupHolder) convertView.getTag();
            }
            final HashMap<String, String> map = (HashMap<String, String>) datas.get(grade).get(position);
            String tmp = "";
            // The first row of a city sub-list, at grade 1 or 2, gets an extra suffix on its
            // label. The suffixed label is also what the chip shows after a commit.
            if ("CDZXZQBM".equals(column) && position == 0 && grade > 0) {
                tmp += "(直属)";
            }
            final String cmc = map.get("CMC") + tmp;

            // Only the exact value "TRUE" draws a row gray. Cleared rows hold "false", so only the
            // tapped row in a grade stands out.
            if ("TRUE".equals(map.get("SELECTED"))) {
                holder.name.setBackgroundColor(Color.GRAY);
            } else {
                holder.name.setBackgroundColor(Color.WHITE);
            }

            holder.name.setText(cmc);
            final String cbm = map.get("CBM");
            // Taps are handled on the row's text view itself rather than through the list's
            // item-click listener.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks are cleared in this grade only, then the tapped row is marked;
                    // adapter1 and adapter2 are redrawn before the next grade is handled.
                    List<HashMap<String, String>> d = datas.get(grade);
                    for (HashMap<String, String> m : d) {
                        m.put("SELECTED", "false");
                    }
                    map.put("SELECTED", "TRUE");
                    adapter1.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();
                    // cbm is passed as the value that goes into params, and cmc as the label shown
                    // on the chip.
                    loadNextGradeData(tabview, mSelectPopup, grade, column, cbm, cmc);
                }
            });

            return convertView;
        }
    }

    static class PopupHolder {
        TextView name;
    }

    /**
     * Shows the chosen filters. getCount also hides the grid when there are no chips; list views
     * call it after each notifyDataSetChanged, so the grid's visibility follows keyDatas.
     */
    class KeyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int size = keyDatas.size();
            if(size == 0){
                mKeyGrid.setVisibility(View.GONE);
            }else {
                mKeyGrid.setVisibility(View.VISIBLE);
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return keyDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final KeyHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_doctor_key_layot, null);
                holder = new KeyHolder();
                holder.name = (TextView) convertView.findViewById(R.id.selected_key);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (KeyHolder) convertView.getTag();
            }
            final HashMap<String, String> hashMap = keyDatas.get(position);
            String nameStr = hashMap.get("CMC");
            if (nameStr != null) {
                // Labels longer than 6 characters are cut to their first 6 followed by "...": an
                // 8-character label shows 6 characters and the ellipsis.
                if (nameStr.length() > 6) {
                    nameStr = nameStr.substring(0, 6) + "...";
                }
            }
            holder.name.setText(nameStr);

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the chip at its captured position, deletes its "column" key from
                    // params and reloads from page 1, so the doctor list drops that filter.
                    keyDatas.remove(position);
                    params.remove(hashMap.get("column"));
                    keyAdapter.notifyDataSetChanged();
                    loadDataOnKeyChanged();
                }
            });
            return convertView;
        }
    }


    static class KeyHolder {
        TextView name;
        ImageView delete;
    }

    /**
     * Every filter change goes through here, so the next result replaces the rows instead of
     * appending to them.
     */
    private void loadDataOnKeyChanged() {
        page = 1;
        loadDoctorList();
    }

    /**
     * 医生列表的Adapter
     *
     * @see com.calneno.cn.ui.SelectDoctorActivity.DoctorHolder
     */
    class DoctorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return doctorDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return doctorDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DoctorHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_doctor_layout_item, null);
                holder = new DoctorHolder();
                holder.score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.avatar = (RemoteImageView) convertView.findViewById(R.id.iv_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.xueli = (TextView) convertView.findViewById(R.id.tv_xuewei);
                holder.hospital = (TextView) convertView.findViewById(R.id.tv_danwei);
                holder.information = (TextView) convertView.findViewById(R.id.tv_zhuanchang);
                holder.bar = (RatingBar) convertView.findViewById(R.id.rb_code);
                holder.keshi = (TextView) convertView.findViewById(R.id.tv_keshi);
                convertView.setTag(holder);
            } else {
                holder = (DoctorHolder) convertView.getTag();
            }


            if (holder != null) {
                HashMap<String, String> map = doctorDatas.get(position);
                String sfzh = map.get("CGRID");

                String sex = map.get("CXB");
                int image;
                // A "0" in CXB picks the female default image; any other value, including null,
                // picks the male one.
                if ("0".equals(sex)) {
                    image = R.drawable.ic_sex_female;
                } else {
                    image = R.drawable.ic_sex_male;
                }
                String url = map.get("CTPLJ");
                holder.avatar.setDefaultImage(image);


                // A non-empty CTPLJ is joined to a fixed server prefix and loaded remotely;
                // otherwise the default resource is shown.
                if (!StringUtils.isNull(url))
                    holder.avatar.setImageUrl("http://203.0.113.10:8820//HOSPITAL/" + url);
                else
                    holder.avatar.setImageResource(image);
                //科室
                holder.keshi.setText(StringUtils.isNull(map.get("CKSMC")) ? "" : map.get("CKSMC"));

                holder.name.setText(map.get("CXM"));//name
                holder.xueli.setText(map.get("CXLMC"));//学历
                holder.hospital.setText(map.get("CJGMC"));//单位
                holder.information.setText(map.get("CJJJY"));//擅长

                String pj = map.get("DF");
                String dps = map.get("RS");

                float score;
                // DF is cut to its first 3 characters before parsing: "4.567" becomes "4.5", which
                // gives a rating of 4.5. "4" parses to 4.0 and shows as "4.0". A null or
                // unparsable value gives a rating of 0 and the text "0.0".
                try {
                    if (pj.length() > 3)
                        pj = pj.substring(0, 3);
                    score = Float.valueOf(pj);
                    pj = "" + score;
                    holder.bar.setRating(score);
                } catch (Exception e) {
                    holder.bar.setRating(0.0f);
                    pj = "0.0";
                }
                String dpsl = "0";
                try {
                    // The fractional part of RS is dropped: "12.0" becomes "12". A null or
                    // unparsable value shows "0".
                    int idx = dps.indexOf(".");
                    if (idx != -1)
                        dps = dps.substring(0, idx);
                    dps = Integer.valueOf(dps) + "";
                    dpsl = dps;
                } catch (Exception e) {
                    dpsl = "0";
                }
                // Example: pj "4.5" and dpsl "12" give "4.5分(12人)". The first span colors indices
                // 0 to 3, the score. start is the index of 分 plus 2, which is 5, skipping 分 and
                // "(". end is the index of 人, which is 7, so "12" is colored too.
                String str = pj + "分" + "(" + dpsl + "人)";
                holder.score.setText(str);
                SpannableStringBuilder style = new SpannableStringBuilder(holder.score.getText().toString());
                int end = str.indexOf("分");
                style.setSpan(new ForegroundColorSpan(Color.RED), 0, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                int start = end + 2;
                end = str.indexOf("人");
                style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.score.setText(style);
            }
            return convertView;
        }
    }

    class DoctorHolder {
        RemoteImageView avatar;
        TextView name;
        TextView hospital;
        TextView xueli;
        TextView information;
        TextView score;
        TextView keshi;
        RatingBar bar;
    }

}
