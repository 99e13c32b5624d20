/*
 * Shows the bookable schedule of one doctor, or of one department when the isDepart extra is true,
 * and opens the registration screen for a chosen time slot. onCreate reads the launch extras,
 * picks one of two list adapters and then sends one schedule request; listener or departListener
 * turns the answer into ArrangeInfo rows in mWorkLsit, the list both adapters read. Tapping a row
 * expands it and sends a second request for that row's slots. forRow makes that answer land in the
 * row it was asked for, through the shared requestRow field. Tapping a slot puts the row's and
 * slot's data into extras for NewRegistrationInfoActivity.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.ArrangeInfo;
import com.calneno.cn.model.DoctorWorkTimeInfo;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.BaseLazyLoadAdapter;
import com.calneno.cn.widget.MyGirdView;
import com.calneno.cn.widget.MyListView;
import com.calneno.cn.widget.RoundImageViewByXfermode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 医生详情界面
 */

public class DoctorDetailActivity extends Activity {

    /**
     * Doctor name from the launch extras; shown in the header and passed on to the registration
     * screen.
     */
    private String Doctorname;
    /**
     * Read from the launch extras and sent as doctorType only by the department slot grid; the
     * doctor path takes the type from each row instead.
     */
    private String IGHZL;

    /**
     * Paired with IGHZL and sent as doctorTypeName only from the department slot grid.
     */
    private String CGHZL;

    private String Post;
    private String Sex;
    private String avatar;
    private String Skill;
    private String Ksname;
    /**
     * Read from the isYY extra and passed on under the same key.
     */
    private String isorder;
    private TextView doctorname, post, sex, skill, card, ksname;
    private Activity mContext;

    /**
     * Set in onCreate and used by showError to inflate the retry view.
     */
    private LayoutInflater mInflater;
    /**
     * Read from the ISBM extra; it becomes the CYSBM request parameter and the doctor id in the
     * detail page query.
     */
    private String doctorID;
    /**
     * When non-empty, the schedule request asks for this DPBRQ value; when null or empty it sends
     * arrangeinfo as IPBXS instead.
     */
    private String TIME;
    /**
     * Department code from the departBM extra; sent as IKSBM in department mode and as the
     * department id to registration.
     */
    private String departBM;
    private String arrangeinfo;
    private MyListView datelist;
    private LinearLayout errorLayout;
    private LinearLayout detailLayout;

    /**
     * Department-mode hospital name; every department row gets it as its hospital name, and the
     * department slot grid passes it on as FYMC.
     */
    private String FYMC = "";

    private String FYBM = "";

    /**
     * Fixed value passed to the registration screen as TreatmentID.
     */
    private String hospitalID = "341500001";
    private String hospitalName = "青禾诊疗中心";
    /**
     * Set to 1 once row 0 has been expanded and its slots requested, so that later re-binds of row
     * 0 do not send the request again.
     */
    private int firstitem = 0;
    /**
     * Read from the launch extras and passed on unchanged to the registration screen.
     */
    private boolean needTreatmentCard = false;
    private String timeNow;
    private String checkTime;
    private RequestManager mGlide;
    /**
     * Chooses the whole mode: adapter, request, header layout, row parsing and the detail page
     * target all branch on it.
     */
    private boolean isDepart = false;

    /**
     * Doctor-mode adapter; it is created even in department mode, but only the chosen adapter is
     * attached to the list.
     */
    private DoctorDetailAdapter mDoctorAdapter;
    /**
     * Index of the row last tapped.
     */
    private int currentClickPos;
    /**
     * The row that the slot answer being handled was asked for.
     */
    private ArrangeInfo requestRow;
    /**
     * Department-mode adapter over the same mWorkLsit.
     */
    private DepartDetailAdapter departDetailAdapter;
    /**
     * Read from the GHMS extra and only forwarded; the layout and request branches read
     * HospitalInfoS.getGHMS instead.
     */
    private String GHMS;
    private String URL;
    private static final String TAG = "DoctorDetailActivity";
    /**
     * Passed with CGNBM to Record.trackErrorEvent when parsing a schedule answer throws.
     */
    private static final String CCDBM = "2001";
    private static final String CGNBM = "04";
    private String treatmentCard = "";
    /**
     * Rows for the list; both adapters read it by position. Each schedule answer clears it and
     * refills it.
     */
    private List<ArrangeInfo> mWorkLsit = new ArrayList<>();


    /**
     * The adapter must be chosen before loadData runs, so that the answer's notifyDataSetChanged
     * reaches the adapter the list actually uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctorldetail);
        mContext = this;
        mGlide = Glide.with(this);
        mInflater = LayoutInflater.from(mContext);
        // Registers the activity so that clearSubActivityToMain from the house button can close it
        // together with the rest of the stack.
        ActivityStackManager.add(this);
        needTreatmentCard = getIntent().getBooleanExtra("needTreatmentCard", false);
        isDepart = getIntent().getBooleanExtra("isDepart", false);
        datelist = (MyListView) findViewById(R.id.list);
        mDoctorAdapter = new DoctorDetailAdapter(mContext);
        departDetailAdapter = new DepartDetailAdapter(mContext);
        if (isDepart) {
            // Department mode binds the department adapter; the doctor adapter stays unused for
            // this activity's life.
            datelist.setAdapter(departDetailAdapter);
        } else {
            datelist.setAdapter(mDoctorAdapter);
        }
        // setupView must come first: it reads the extras that loadData sends (TIME, doctorID,
        // departBM, arrangeinfo) and finds errorLayout, which the response handlers change.
        setupView();
        loadData();
    }

    /**
     * 初始化view
     */
    private void setupView() {
        // Finds the header views, copies the launch extras into fields and fills the doctor
        // header.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("时间列表");
        ImageView house = (ImageView) findViewById(R.id.house);
        house.setVisibility(View.VISIBLE);
        house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The house button clears the activities above the main screen; the back button
                // only finishes this one.
                ActivityStackManager.clearSubActivityToMain();
            }
        });
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
        // Tapping the header opens the doctor or department introduction page, see detailListener.
        detailLayout.setOnClickListener(detailListener);
        doctorname = (TextView) findViewById(R.id.doctorname);
        post = (TextView) findViewById(R.id.post);
        sex = (TextView) findViewById(R.id.sex);
        skill = (TextView) findViewById(R.id.skills);
        ksname = (TextView) findViewById(R.id.ksname);
        errorLayout = (LinearLayout) findViewById(R.id.error_tip);
        // Hidden until a schedule answer fails or comes back empty.
        errorLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        Doctorname = intent.getStringExtra("doctorname");
        IGHZL = intent.getStringExtra("IGHZL");

        CGHZL = intent.getStringExtra("CGHZL");

        FYMC = intent.getStringExtra("FYMC");
        FYBM = intent.getStringExtra("FYBM");

        Post = intent.getStringExtra("post");
        Sex = intent.getStringExtra("sex");
        avatar = intent.getStringExtra("avatar");
        // The avatar extra is a path; the pay URL from Settings is put in front, and
        // Settings.route adapts the result before Glide loads it.
        avatar = Settings.getPaylURL(mContext) + avatar;
        Skill = intent.getStringExtra("skill");
        Ksname = intent.getStringExtra("KSname");
        departBM = intent.getStringExtra("departBM");
        doctorID = intent.getStringExtra("ISBM");
        TIME = intent.getStringExtra("TIME");
        timeNow = intent.getStringExtra("timeNow");
        arrangeinfo = intent.getStringExtra("arrangeinfo");
        GHMS = intent.getStringExtra("GHMS");
        isorder = intent.getStringExtra("isYY");
        URL = intent.getStringExtra("URL");
        doctorname.setText(Doctorname);
        post.setText(Post);
        // The sex code maps "0" to male and "1" to female text; any other value, null included,
        // leaves the field blank.
        if ("0".equals(Sex)) {
            sex.setText("男");
        } else if ("1".equals(Sex)) {
            sex.setText("女");
        } else {
            sex.setText("");
        }
        RoundImageViewByXfermode headImage = (RoundImageViewByXfermode) findViewById(R.id.person_avatar);
        // Department mode hides the avatar and the whole info block, since there is no doctor to
        // show.
        if (isDepart) {
            headImage.setVisibility(View.GONE);
            findViewById(R.id.info_layout).setVisibility(View.GONE);
        } else {
            headImage.setVisibility(View.VISIBLE);
            // The default head drawable is both the placeholder and the error image, so a failed
            // load still shows a face.
            mGlide.load(Settings.route(avatar)).dontAnimate().dontTransform().placeholder(R.drawable.df_head).error(R.drawable.df_head).into(headImage);
        }

        // A null or empty skill shows a fixed no-introduction text instead of the labelled skill.
        if (Skill != null && !"".equals(Skill)) {
            skill.setText("专业特长:" + Skill);
        } else {
            skill.setText("暂无专业特长介绍");
        }
        ksname.setText(Ksname);

    }

    /**
     * Sends the single schedule request for the current mode. The answer goes to departListener or
     * listener, and both of them replace mWorkLsit. The retry view in showError calls this again.
     */
    private void loadData() {
        if (isDepart) {
            HashMap<String, String> hashMap = new HashMap<>();
            // Exactly one of IPBXS or DPBRQ is sent: IPBXS=arrangeinfo when TIME is null or empty,
            // otherwise DPBRQ=TIME.
            if (TIME == null || "".equals(TIME)) {
                hashMap.put("IPBXS", arrangeinfo);
            } else {
                hashMap.put("DPBRQ", TIME);
            }
            hashMap.put("IKSBM", departBM);
            WSTask task = new WSTask(mContext, departListener, "KK10017|GetDeptsArrangements", hashMap, 1, Settings.getHospitalURL(mContext));
            task.execute();
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("CYSBM", doctorID);
            // The doctor request also carries the GHMS value from HospitalInfoS, the same source
            // the adapters branch on.
            hashMap.put("IGHMS", HospitalInfoS.getGHMS(mContext));
            if (TIME == null || "".equals(TIME)) {
                hashMap.put("IPBXS", arrangeinfo);
            } else {
                hashMap.put("DPBRQ", TIME);
            }
            WSTask task = new WSTask(mContext, listener, "KK20125|GetDoctorArrangement", hashMap, 1, Settings.getHospitalURL(mContext));
            task.execute();
        }
    }

    /**
     * Handles the doctor schedule answer. It copies each result map into an ArrangeInfo and keeps
     * only rows whose ISYH is present. It shows the no-data view when nothing is kept, or re-binds
     * the list otherwise.
     */
    WSTask.TaskListener listener = new WSTask.TaskListener() {
        @Override
        public void onSuccess(String action, Object result) {
            // Restores the list in case an earlier failure had swapped in the error view.
            datelist.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            //解析数据

            XMLObjectList xmlObject = (XMLObjectList) result;
            // The result is cast to XMLObjectList without a check, so this listener assumes the
            // list-shaped answer of that request.
            ArrayList<HashMap<String, String>> dataList = xmlObject.getContent();
            try {
                // The old rows are dropped before parsing, so a retry or reload never adds to the
                // previous rows.
                mWorkLsit.clear();
                for (HashMap<String, String> data : dataList) {
                    ArrangeInfo info = new ArrangeInfo();
                    info.setBYSFWF(data.get("BYSFWF"));
                    info.setDate(data.get("DPBRQ"));
                    info.setWeek(data.get("CWEEKS"));
                    info.setCKSBM(data.get("IKSBM"));
                    info.setCKSMC(data.get("CKSMC"));
                    info.setArrangeNumber(data.get("CPBBH"));
                    info.setCount(data.get("ISYH"));
                    info.setNoon(data.get("CSJD"));
                    info.setMorning(data.get("ISJD"));
                    info.setTypeID(data.get("IGHZL"));
                    info.setTypeName(data.get("CGHZL"));
                    info.setDoctorID(data.get("IYSBM"));
                    info.setNamehospital(data.get("CFYMC"));
                    info.setDepartAddress(data.get("CPOSITION"));
                    info.setOfficename(data.get("CZSMC"));
                    info.setMoney(data.get("MJE"));
                    // Builds the display range from the start and end fields, e.g. CKSSJ "08:00"
                    // and CJSSJ "11:30" give "08:00~11:30". It is used in the checkTime extra when
                    // the row opens registration directly.
                    info.setWorkingTime(data.get("CKSSJ") + "~" + data.get("CJSSJ"));
                    info.setStarttime(data.get("CKSSJ"));
                    info.setEndtime(data.get("CJSSJ"));


                    // A row with null or empty ISYH is skipped; a row whose ISYH is "0" is kept
                    // and shown, and the adapter treats it as having no slots.
                    if (!(data.get("ISYH") == null || "".equals(data.get("ISYH")))) {
                        mWorkLsit.add(info);

                    }
                }


            } catch (Exception e) {
                Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e, "DoctorDetailActivity->loading", null);
            }

            // No kept rows leads to the no-data view; otherwise the doctor adapter re-binds from
            // mWorkLsit.
            if (mWorkLsit == null || mWorkLsit.size() == 0) {
                showError(DATA_ERROR);
            } else {
                mDoctorAdapter.notifyDataSetChanged();
            }


        }

        // A null errcode is treated as a network failure and shows the retry view; any other code
        // is shown as a short toast and the current list stays.
        @Override
        public void onError(String action, String errcode, Exception ex) {
            if (errcode == null) {
                showError(NET_ERROR);
            } else {
                Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Picks the no-data message in showError.
     */
    private static final int DATA_ERROR = 0;
    /**
     * Picks the retry view in showError.
     */
    private static final int NET_ERROR = 1;

    /**
     * Replaces the list with errorLayout. DATA_ERROR only reveals the without_data text. NET_ERROR
     * hides that text and adds an inflated view whose tap calls loadData again.
     */
    public void showError(int errorType) {
        TextView withoutData = (TextView) findViewById(R.id.without_data);
        datelist.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        if (errorType == DATA_ERROR) {
            withoutData.setVisibility(View.VISIBLE);
        }

        if (errorType == NET_ERROR) {
            withoutData.setVisibility(View.GONE);
            RelativeLayout subView = (RelativeLayout) mInflater
                    .inflate(R.layout.net_error_layout, null);
            subView.setBackgroundResource(R.color.white);
            TextView net = (TextView) subView.findViewById(R.id.net);
            net.setVisibility(View.GONE);
            TextView noData = (TextView) subView.findViewById(R.id.msg);
            // In doctor mode the inflated view's message is replaced with a
            // no-schedule-for-this-doctor text; in department mode it keeps the layout's own text.
            if (!isDepart) {
                noData.setText("未查到该医生排班信息");
            }
            subView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    loadData();

                }
            });
            // The retry view is added only while errorLayout has at most one child, so repeated
            // network failures do not keep stacking new copies.
            if (errorLayout.getChildCount() <= 1) {
                errorLayout.addView(subView);
            }

        }
    }

    private void checkNeedTreatmentCard(boolean isClick) {
        if (needTreatmentCard) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("JGBM", hospitalID);
            map.put("GRID", Settings.getTreatmentGRID(this));
            checkTask.setIsClick(isClick);
            new WSTask(this, checkTask, "KK20111|loadTreatmentCard", map, 2, isClick).execute();
        }
    }

    class CheckListener implements WSTask.TaskListener {
        private boolean click = false;

        @Override
        public void onSuccess(String action, Object result) {
            if (result != null) {
                XMLDataObject dataObject = (XMLDataObject) result;
                String data = dataObject.getData();
                if (!(StringUtils.isNull(data) || "-1".equals(data))) {
                    treatmentCard = data;
                } else if ("-1".equals(data) && click) {
                    CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips1));
                    alert.hiddenCancel();
                }
            }
        }

        public void setIsClick(boolean click) {
            this.click = click;
        }

        @Override
        public void onError(String action, String idcard, Exception ex) {
            try {
                if (click) {
                    if (idcard != null && idcard.toUpperCase().endsWith("X")) {
                        idcard = idcard.substring(0, idcard.length() - 1);
                    }
                    Double.valueOf(idcard);
                    String string = "在{h}没有找到身份证号为\n{s}<br/>的就诊卡，请确"
                            + "保：<br/>* 您在该医院办理过就诊卡。"
                            + "<br/>* 办卡时的<font color='red'>身份证"
                            + "号和基本信息中的身份证号一致</front>。";
                    string = string.replace("{h}", hospitalName).replace("{s}", idcard);
                    CustomAlertDialog alert = new CustomAlertDialog(mContext, string);
                    alert.hiddenCancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, idcard + "", Toast.LENGTH_LONG).show();
            }

        }
    }

    CheckListener checkTask = new CheckListener();


    /**
     * Hands a slot answer on to the listener with requestRow set to the row it was asked for.
     */
    private WSTask.TaskListener forRow(final ArrangeInfo row, final WSTask.TaskListener listener) {
        // Each slot request gets its own wrapper that holds its row. The shared handler can then
        // tell which row an answer belongs to, whatever currentClickPos has become since.
        return new WSTask.TaskListener() {
            @Override
            public void onSuccess(String action, Object result) {
                // requestRow is set just before delegating, and the handler reads it at once, on
                // the same call. Answers are handled one at a time, so each one sees its own row.
                requestRow = row;
                listener.onSuccess(action, result);
            }

            @Override
            public void onError(String action, String errcode, Exception ex) {
                // Errors pass through without setting requestRow, because the error handlers only
                // show toasts.
                listener.onError(action, errcode, ex);
            }
        };
    }

    /**
     * Doctor-mode list adapter. Each row shows one schedule entry from mWorkLsit, with an arrow
     * and a slot grid that a tap opens and fills. There is no paging: hasMoreData is always false
     * and loadMoreData is empty.
     */
    private class DoctorDetailAdapter extends BaseLazyLoadAdapter {
        Context context;

        public DoctorDetailAdapter(Activity activity) {
            super(activity);
            context = activity;
        }

        @Override
        public Object getItem(int position) {
            return mWorkLsit.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void loadMoreData() {

        }

        @Override
        protected boolean hasMoreData() {
            return false;
        }

        @Override
        protected int getDataCount() {
            // Same as mWorkLsit.size(); an empty list gives 0 rows.
            return (mWorkLsit.size() > 0) ? mWorkLsit.size() : 0;
        }

        @Override
        protected boolean isLoadFailed() {
            return false;
        }

        /**
         * Binds a schedule row, expands row 0 once on its own, and sets the tap behaviour, which
         * depends on the HospitalInfoS GHMS value.
         */
        @Override
        protected View getDataView(final int position, View convertView, ViewGroup parent) {
            final ArrangeInfo workInfo = mWorkLsit.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_list_detail_person, null);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.row = (ImageView) convertView.findViewById(R.id.row);
                holder.gridTime = (LinearLayout) convertView.findViewById(R.id.grid_time);
                holder.gridView = (MyGirdView) convertView.findViewById(R.id.gridview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // With GHMS "3" the slot grid uses five columns; other values keep the column
                // count from the layout.
                if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
                    holder.gridView.setNumColumns(5);
                }
                // Keeps characters 5 to 9 of the date; for a yyyy-MM-dd value that is the MM-dd
                // part. A value shorter than 10 characters throws here.
                String date = workInfo.getDate().substring(5, 10);
                holder.date.setText(date + " " + workInfo.getWeek() + "/" + workInfo.getNoon() + " " + workInfo.getNamehospital() + " " + workInfo.getCKSMC() + " 余号:" + workInfo.getCount());
                // With GHMS "1" rows have no slot grid: arrow and grid stay hidden, and a tap
                // opens registration for the whole row.
                if ("1".equals(HospitalInfoS.getGHMS(mContext))) {
                    holder.row.setVisibility(View.GONE);
                    holder.gridTime.setVisibility(View.GONE);
                } else {
                    // The grid is filled only when the row has loaded slots and is marked open. A
                    // row opened but still waiting for its answer keeps the grid hidden until the
                    // answer re-binds the list.
                    if ((workInfo.getmSchedule() != null && workInfo.getmSchedule().size() > 0) && workInfo.isClick()) {
                        holder.gridTime.setVisibility(View.VISIBLE);
                        // A new TimeAdapter is made on every bind. It gets the row position, which
                        // its slot taps use to look up the row again in mWorkLsit.
                        TimeAdapter adapter = new TimeAdapter(context, workInfo.getmSchedule(), position);
                        holder.gridView.setAdapter(adapter);
                    } else {
                        holder.gridTime.setVisibility(View.GONE);
                    }
                    // The first time row 0 is bound with a count other than "0", its slots are
                    // requested and it is marked open. If its count is "0", firstitem stays 0 and
                    // the check is repeated on later binds.
                    if (position == 0 && firstitem == 0) {
                        if (!"0".equals(workInfo.getCount())) {
                            loadDoctorWorkInfo(mWorkLsit.get(0));
                            holder.gridTime.setVisibility(View.VISIBLE);

                            mWorkLsit.get(0).setClick(true);
                            firstitem = 1;
                            holder.row.setImageDrawable(getResources().getDrawable(R.drawable.open_paiban));
                        }
                    }
                }
            }
            // Each bind replaces the click listener on the recycled view, so the captured position
            // always matches the row now shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder) v.getTag();
                    // The schedule responses are written to the row that was requested, even if
                    // another row is tapped before a response arrives.
                    currentClickPos = position;
                    // With GHMS "1" the tap goes straight to registration. All row fields come
                    // from the tapped row, and checkTime combines the noon text with the working
                    // range, e.g. noon text plus "(08:00~11:30)".
                    if ("1".equals(HospitalInfoS.getGHMS(mContext))) {
                        Intent intent = new Intent(DoctorDetailActivity.this, NewRegistrationInfoActivity.class);
                        intent.putExtra("FYMC", mWorkLsit.get(currentClickPos).getNamehospital());
                        intent.putExtra("KSMC", mWorkLsit.get(currentClickPos).getCKSMC());
                        intent.putExtra("KSBM", mWorkLsit.get(currentClickPos).getCKSBM());
                        intent.putExtra("BYSFWF", mWorkLsit.get(currentClickPos).getBYSFWF());
                        intent.putExtra("departName", Ksname);
                        intent.putExtra("departID", departBM);
                        intent.putExtra("doctorName", Doctorname);
                        intent.putExtra("DoctorID", doctorID);
                        intent.putExtra("hospitalName", hospitalName);
                        intent.putExtra("TreatmentID", hospitalID);
                        intent.putExtra("GHMS", GHMS);
                        intent.putExtra("isYY", isorder);
                        intent.putExtra("URL", URL);
                        intent.putExtra("needTreatmentCard", needTreatmentCard);
                        intent.putExtra("treatmentDay", mWorkLsit.get(currentClickPos).getDate());
                        intent.putExtra("count", mWorkLsit.get(currentClickPos).getCount());
                        intent.putExtra("doctorType", mWorkLsit.get(currentClickPos).getTypeID());

                        intent.putExtra("doctorPaibanID", mWorkLsit.get(currentClickPos).getArrangeNumber());
                        intent.putExtra("doctorTypeName", mWorkLsit.get(currentClickPos).getTypeName());

                        intent.putExtra("money", mWorkLsit.get(currentClickPos).getMoney());
                        intent.putExtra("departAddress", mWorkLsit.get(currentClickPos).getDepartAddress());
                        intent.putExtra("ZSMC", mWorkLsit.get(currentClickPos).getOfficename());
                        intent.putExtra("IFDBM", mWorkLsit.get(currentClickPos).getMorning());
                        intent.putExtra("morning_noon", mWorkLsit.get(currentClickPos).getNoon());
                        intent.putExtra("clickTime", DateUtils.getDateTime());
                        intent.putExtra("startTime", mWorkLsit.get(currentClickPos).getStarttime());
                        intent.putExtra("endTime", mWorkLsit.get(currentClickPos).getEndtime());
                        intent.putExtra("checkTime", mWorkLsit.get(currentClickPos).getNoon() + "(" + mWorkLsit.get(currentClickPos).getWorkingTime() + ")");

                        startActivity(intent);
                    } else {
                        // Tapping a closed row opens it; tapping an open row closes it and shows
                        // the add arrow again.
                        if (!mWorkLsit.get(currentClickPos).isClick()) {
                            // Only a count other than "0" sends a slot request. A row with "0" is
                            // still marked open with the open arrow, but its grid stays hidden
                            // because no slots are loaded.
                            if (!"0".equals(mWorkLsit.get(currentClickPos).getCount())) {
                                loadDoctorWorkInfo(mWorkLsit.get(currentClickPos));
                                h.gridTime.setVisibility(View.VISIBLE);
                                h.row.setImageDrawable(getResources().getDrawable(R.drawable.open_paiban));
                                mWorkLsit.get(currentClickPos).setClick(true);
                            } else {
                                h.gridTime.setVisibility(View.GONE);
                                h.row.setImageDrawable(getResources().getDrawable(R.drawable.open_paiban));
                                mWorkLsit.get(currentClickPos).setClick(true);
                            }
                        } else {
                            h.gridTime.setVisibility(View.GONE);
                            h.row.setImageDrawable(getResources().getDrawable(R.drawable.add));
                            mWorkLsit.get(currentClickPos).setClick(false);
                        }
                    }

                }
            });
            return convertView;
        }

        /**
         * Requests the time slots of one schedule entry by its DPBRQ date, the GHMS value and the
         * CPBBH number. forRow ties the answer to this row. A null row sends nothing.
         */
        private void loadDoctorWorkInfo(ArrangeInfo workInfo) {
            if (workInfo != null) {
                HashMap<String, String> param_department = new HashMap<String, String>();
                param_department.put("DPBRQ", workInfo.getDate());
                param_department.put("IGHMS", HospitalInfoS.getGHMS(mContext));
                param_department.put("CPBBH", workInfo.getArrangeNumber());
                new WSTask(DoctorDetailActivity.this, forRow(workInfo, doctorListTask),
                        "KK20128|GetDoctorArragement", param_department, 1, Settings.getHospitalURL(mContext))
                        .execute();
            }
        }

        /**
         * Turns a slot answer into DoctorWorkTimeInfo items on requestRow, then re-binds so the
         * open row shows its grid. An empty answer only shows a toast that no numbers remain, and
         * the row stays marked open.
         */
        WSTask.TaskListener doctorListTask = new WSTask.TaskListener() {
            @Override
            public void onSuccess(String action, Object result) {
                XMLObjectList resultList = (XMLObjectList) result;

                ArrayList<HashMap<String, String>> hashmapList = resultList.getContent();
                if (hashmapList == null || hashmapList.size() == 0) {
                    Toast.makeText(mContext, "无剩余号数", Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<DoctorWorkTimeInfo> checkList = new ArrayList<>();
                    for (int i = 0; i < hashmapList.size(); i++) {
                        DoctorWorkTimeInfo item = new DoctorWorkTimeInfo();
                        // With GHMS "3" a slot shows only its DBEGIN start and keeps IXH as its
                        // index, with no remaining count. Other modes show "DBEGIN~DEND" plus a
                        // remaining-count label from ISYH.
                        if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
                            item.setTime(hashmapList.get(i).get("DBEGIN"));
                            item.setIndexID(hashmapList.get(i).get("IXH"));
                        } else {
                            item.setTime(hashmapList.get(i).get("DBEGIN") + "~" + hashmapList.get(i).get("DEND"));
                            item.setNum(" 剩:" + hashmapList.get(i).get("ISYH") + "张");
                            item.setOvercount(hashmapList.get(i).get("ISYH"));
                        }
                        // Start and end are kept separately in every mode, because the slot tap
                        // sends them as startTime and endTime.
                        item.setTimeStart(hashmapList.get(i).get("DBEGIN"));
                        item.setTimeEnd(hashmapList.get(i).get("DEND"));
                        checkList.add(item);
                    }
                    if (checkList != null && checkList.size() > 0) {
                        // The slots are stored on the row the request was made for (requestRow),
                        // not on the row tapped last.
                        requestRow.setmSchedule(checkList);
                        mDoctorAdapter.notifyDataSetChanged();
                    } else {
                        requestRow.setClick(false);
                        mDoctorAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String action, String errcode, Exception ex) {
                // A null errcode shows the poor-network string; otherwise the code itself is shown
                // as a toast. The row stays marked open either way.
                if (errcode == null) {
                    Toast.makeText(context,
                            context.getString(R.string.net_is_poor),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, errcode, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Holds the views of one schedule row; it is stored as the row view's tag, so the tap handler
     * can reach the arrow and grid of the view it was tapped on.
     */
    private static class ViewHolder {
        public TextView date;
        public LinearLayout gridTime;
        public MyGirdView gridView;
        public ImageView row;
    }


    /**
     * Holds the text of one slot cell and the text colours it was inflated with.
     */
    private static class GirdViewHolder {
        public TextView date;
        public ColorStateList defaultColor;
    }

    /**
     * Slot grid for one doctor schedule row: each cell shows a slot time, and a tap opens
     * registration for that slot. pos is the row's index in mWorkLsit, used to read the row's
     * fields when the cell is tapped.
     */
    class TimeAdapter extends BaseAdapter {
        ArrayList<DoctorWorkTimeInfo> checkList;
        Context context;
        int pos;

        public TimeAdapter(Context ctx, ArrayList<DoctorWorkTimeInfo> list, int position) {
            context = ctx;
            checkList = list;
            pos = position;
        }

        @Override
        public int getCount() {
            return checkList.size();
        }

        @Override
        public Object getItem(int position) {
            return checkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final DoctorWorkTimeInfo item = checkList.get(position);
            final GirdViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_girdview_item_time, null);
                holder = new GirdViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.time);
                // The inflated colours are saved once per cell view, so a recycled cell can go
                // back to them after it was grayed for another slot.
                holder.defaultColor = holder.date.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (GirdViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Slots whose remaining count is exactly "0" are grayed. A null count, as in GHMS
                // "3" answers, keeps the default colour.
                if ("0".equals(item.getOvercount())) {
                    holder.date.setTextColor(mContext.getResources().getColor(R.color.gray));
                } else {
                    holder.date.setTextColor(holder.defaultColor);
                }
                holder.date.setText(item.getTime());
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is read again from mWorkLsit by the stored index when the cell is
                    // tapped, not kept from when the grid was built.
                    ArrangeInfo arrangeInfo = mWorkLsit.get(pos);
                    Intent intent = new Intent(DoctorDetailActivity.this, NewRegistrationInfoActivity.class);
                    intent.putExtra("FYMC", arrangeInfo.getNamehospital());
                    intent.putExtra("KSMC", arrangeInfo.getCKSMC());
                    intent.putExtra("KSBM", arrangeInfo.getCKSBM());
                    intent.putExtra("BYSFWF", arrangeInfo.getBYSFWF());
                    intent.putExtra("departName", Ksname);
                    intent.putExtra("departID", departBM);
                    intent.putExtra("doctorName", Doctorname);
                    intent.putExtra("DoctorID", doctorID);
                    intent.putExtra("hospitalName", hospitalName);
                    intent.putExtra("TreatmentID", hospitalID);
                    intent.putExtra("GHMS", GHMS);
                    intent.putExtra("isYY", isorder);
                    intent.putExtra("URL", URL);
                    intent.putExtra("needTreatmentCard", needTreatmentCard);
                    intent.putExtra("treatmentDay", arrangeInfo.getDate());
                    intent.putExtra("count", arrangeInfo.getCount());
                    intent.putExtra("doctorType", arrangeInfo.getTypeID());

                    intent.putExtra("doctorPaibanID", arrangeInfo.getArrangeNumber());
                    intent.putExtra("doctorTypeName", arrangeInfo.getTypeName());

                    intent.putExtra("money", arrangeInfo.getMoney());
                    intent.putExtra("departAddress", arrangeInfo.getDepartAddress());
                    intent.putExtra("ZSMC", arrangeInfo.getOfficename());
                    intent.putExtra("IFDBM", arrangeInfo.getMorning());
                    intent.putExtra("morning_noon", arrangeInfo.getNoon());
                    intent.putExtra("clickTime", DateUtils.getDateTime());
                    // checkTime is the displayed slot text: "DBEGIN~DEND", or DBEGIN alone when
                    // GHMS is "3".
                    intent.putExtra("checkTime", item.getTime());
                    intent.putExtra("startTime", item.getTimeStart());
                    intent.putExtra("endTime", item.getTimeEnd());
                    // GHMS "3" slots have no remaining count, so they always open registration and
                    // send their IXH index as IDLXH. Other modes open it only when the count is
                    // non-empty and not "0", and otherwise show a toast that the slot has no
                    // numbers left.
                    if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
                        intent.putExtra("IDLXH", item.getIndexID());
                        startActivity(intent);
                    } else {
                        if (item.getOvercount() != null && !"".equals(item.getOvercount()) && !"0".equals(item.getOvercount())) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, "该时段无剩余可挂号", Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            });

            return convertView;
        }

    }

    /**
     * Department-mode list adapter over the same mWorkLsit. Unlike the doctor adapter it ignores
     * GHMS and remaining counts: every row can be opened, and row 0 is always opened once.
     */
    private class DepartDetailAdapter extends BaseLazyLoadAdapter {
        Context context;

        public DepartDetailAdapter(Activity activity) {
            super(activity);
            context = activity;
        }

        @Override
        public Object getItem(int position) {
            return mWorkLsit.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected void loadMoreData() {

        }

        @Override
        protected boolean hasMoreData() {
            return false;
        }

        @Override
        protected int getDataCount() {
            // Same as mWorkLsit.size(); department rows are never filtered, so each parsed entry
            // is a row.
            return (mWorkLsit.size() > 0) ? mWorkLsit.size() : 0;
        }

        @Override
        protected boolean isLoadFailed() {
            return false;
        }

        @Override
        protected View getDataView(final int position, View convertView, ViewGroup parent) {
            final ArrangeInfo workInfo = mWorkLsit.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_list_detail_person, null);
                holder = new ViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.row = (ImageView) convertView.findViewById(R.id.row);
                holder.gridTime = (LinearLayout) convertView.findViewById(R.id.grid_time);
                holder.gridView = (MyGirdView) convertView.findViewById(R.id.gridview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Takes the MM-dd part in the same way as the doctor rows; the department line
                // leaves out the department name and the remaining count.
                String date = workInfo.getDate().substring(5, 10);
                holder.date.setText(date + " " + workInfo.getWeek() + "/" + workInfo.getNoon() + " " + workInfo.getNamehospital());
                // The grid shows only when the row has slot maps stored and is marked open.
                if ((workInfo.getDepartItem() != null && workInfo.getDepartItem().size() > 0) && workInfo.isClick()) {
                    holder.gridTime.setVisibility(View.VISIBLE);
                    departTimeAdapter adapter = new departTimeAdapter(context, workInfo.getDepartItem(), position);
                    holder.gridView.setAdapter(adapter);
                } else {
                    holder.gridTime.setVisibility(View.GONE);
                }
                // Row 0 is opened and requested the first time it is bound, with no count check.
                // firstitem then stops any repeat.
                if (position == 0 && firstitem == 0) {
                    loadDepartWorkInfo(mWorkLsit.get(0));
                    holder.gridTime.setVisibility(View.VISIBLE);

                    mWorkLsit.get(0).setClick(true);
                    firstitem = 1;
                    holder.row.setImageDrawable(getResources().getDrawable(R.drawable.open_paiban));
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder) v.getTag();
                    currentClickPos = position;

                    // The tap toggles open and closed. Every opening sends a new slot request,
                    // even if slots were loaded before.
                    if (!mWorkLsit.get(currentClickPos).isClick()) {
                        loadDepartWorkInfo(mWorkLsit.get(currentClickPos));
                        h.gridTime.setVisibility(View.VISIBLE);
                        h.row.setImageDrawable(getResources().getDrawable(R.drawable.open_paiban));
                        mWorkLsit.get(currentClickPos).setClick(true);
                    } else {
                        h.gridTime.setVisibility(View.GONE);
                        h.row.setImageDrawable(getResources().getDrawable(R.drawable.add));
                        mWorkLsit.get(currentClickPos).setClick(false);
                    }

                }
            });
            return convertView;
        }

        /**
         * Requests the slots of one department entry by its ISJD value and DPBRQ date. forRow ties
         * the answer to this row, and a null row sends nothing.
         */
        private void loadDepartWorkInfo(ArrangeInfo workInfo) {
            if (workInfo != null) {
                HashMap<String, String> param_department = new HashMap<String, String>();
                param_department.put("ISJD", workInfo.getMorning());
                param_department.put("DPBRQ", workInfo.getDate());
                new WSTask(DoctorDetailActivity.this, forRow(workInfo, doctorListTask),
                        "KK20128|GetPBFDMX", param_department, 1, Settings.getHospitalURL(mContext))
                        .execute();
            }
        }

        /**
         * Stores the raw slot maps on requestRow and re-binds. An empty answer closes that row
         * again, so the grid and open state do not stay shown with nothing in them.
         */
        WSTask.TaskListener doctorListTask = new WSTask.TaskListener() {
            @Override
            public void onSuccess(String action, Object result) {
                XMLObjectList resultList = (XMLObjectList) result;

                ArrayList<HashMap<String, String>> hashmapList = resultList.getContent();
                if ((hashmapList == null || hashmapList.size() <= 0)) {
                    requestRow.setClick(false);
                    departDetailAdapter.notifyDataSetChanged();
                } else {
                    requestRow.setDepartItem(hashmapList);
                    departDetailAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(String action, String errcode, Exception ex) {
                if (errcode == null) {
                    Toast.makeText(context,
                            context.getString(R.string.net_is_poor),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, errcode, Toast.LENGTH_SHORT).show();
                }
            }
        };


    }

    /**
     * Slot grid for one department row. The cells use the raw result maps, so the time text and
     * the times sent on come straight from their DBEGIN and DEND fields.
     */
    class departTimeAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> checkList;
        Context context;
        int pos;

        public departTimeAdapter(Context ctx, ArrayList<HashMap<String, String>> list, int position) {
            context = ctx;
            checkList = list;
            pos = position;
        }

        @Override
        public int getCount() {
            return checkList.size();
        }

        @Override
        public Object getItem(int position) {
            return checkList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final HashMap<String, String> item = checkList.get(position);
            final GirdViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_girdview_item_time, null);
                holder = new GirdViewHolder();
                holder.date = (TextView) convertView.findViewById(R.id.time);
                // Unlike TimeAdapter, no default colour is saved or restored here, since
                // department cells are never grayed.
                convertView.setTag(holder);
            } else {
                holder = (GirdViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Shows the range, e.g. DBEGIN "14:00" and DEND "14:30" give "14:00~14:30".
                holder.date.setText(item.get("DBEGIN") + "~" + item.get("DEND"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hospital name and code come from the FYMC and FYBM extras, and the type
                    // from the IGHZL and CGHZL extras. BYSFWF is sent empty. Date, count, number
                    // and noon fields come from the row at pos.
                    ArrangeInfo arrangeInfo = mWorkLsit.get(pos);
                    Intent intent = new Intent(DoctorDetailActivity.this, NewRegistrationInfoActivity.class);
                    intent.putExtra("isDepart", true);
                    intent.putExtra("FYMC", FYMC);
                    intent.putExtra("FYBM", FYBM);

                    intent.putExtra("BYSFWF", "");
                    intent.putExtra("departName", Ksname);
                    intent.putExtra("departID", departBM);
                    intent.putExtra("doctorName", Doctorname);
                    intent.putExtra("DoctorID", doctorID);
                    intent.putExtra("hospitalName", hospitalName);
                    intent.putExtra("TreatmentID", hospitalID);
                    intent.putExtra("GHMS", GHMS);
                    intent.putExtra("isYY", isorder);
                    intent.putExtra("URL", URL);
                    intent.putExtra("needTreatmentCard", needTreatmentCard);
                    intent.putExtra("treatmentDay", arrangeInfo.getDate());
                    intent.putExtra("count", arrangeInfo.getCount());
                    intent.putExtra("doctorType", IGHZL);

                    intent.putExtra("doctorPaibanID", arrangeInfo.getArrangeNumber());
                    intent.putExtra("doctorTypeName", CGHZL);

                    intent.putExtra("money", arrangeInfo.getMoney());
                    intent.putExtra("departAddress", arrangeInfo.getDepartAddress());
                    intent.putExtra("ZSMC", arrangeInfo.getOfficename());
                    intent.putExtra("IFDBM", arrangeInfo.getMorning());
                    intent.putExtra("morning_noon", arrangeInfo.getNoon());
                    intent.putExtra("clickTime", DateUtils.getDateTime());
                    intent.putExtra("checkTime", item.get("DBEGIN") + "~" + item.get("DEND"));
                    intent.putExtra("startTime", item.get("DBEGIN"));
                    intent.putExtra("endTime", item.get("DEND"));

                    // Department slots open registration with no remaining-count check.
                    startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * Handles the department schedule answer. Each map becomes a row with date, week, noon text
     * and the ISJD value, and the hospital name comes from FYMC. Rows are not filtered and there
     * is no empty check, so an empty answer just leaves the list empty.
     */
    WSTask.TaskListener departListener = new WSTask.TaskListener() {
        @Override
        public void onSuccess(String action, Object result) {
            datelist.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            //解析数据

            XMLObjectList xmlObject = (XMLObjectList) result;
            ArrayList<HashMap<String, String>> dataList = xmlObject.getContent();
            try {
                mWorkLsit.clear();
                for (HashMap<String, String> data : dataList) {
                    ArrangeInfo info = new ArrangeInfo();
                    info.setDate(data.get("DPBRQ"));
                    info.setWeek(data.get("CWEEKS"));
                    info.setNoon(data.get("CSJD"));
                    info.setNamehospital(FYMC);
                    info.setMorning(data.get("ISJD"));
                    mWorkLsit.add(info);
                }


            } catch (Exception e) {
                Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e, "DoctorDetailActivity->loading", null);
            }

            departDetailAdapter.notifyDataSetChanged();

        }

        // Same handling as the doctor listener: a null code shows the retry view, and any other
        // code is shown as a toast.
        @Override
        public void onError(String action, String errcode, Exception ex) {
            if (errcode == null) {
                showError(NET_ERROR);
            } else {
                Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Opens the introduction web page through MediaclGuideWebActivity. In department mode it uses
     * the department code and department titles; otherwise it uses the doctor id and doctor
     * titles. Both pages sit under the pay URL from Settings.
     */
    View.OnClickListener detailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isDepart) {
                Intent intent = new Intent(mContext, MediaclGuideWebActivity.class);
                intent.putExtra("url", Settings.getPaylURL(mContext) + "/KKHIS/medicalGuide/doctorDetail.jsp?cbm=" + departBM);
                intent.putExtra("explain", "科室详情");
                intent.putExtra("titleName", "科室介绍");
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, MediaclGuideWebActivity.class);
                intent.putExtra("url", Settings.getPaylURL(mContext) + "/KKHIS/medicalGuide/doctorDetail.jsp?iysbm=" + doctorID);
                intent.putExtra("explain", "医生详情");
                intent.putExtra("titleName", "医生介绍");
                mContext.startActivity(intent);
            }
        }
    };

}
