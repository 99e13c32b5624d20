/*
 * Shows a patient's examination and lab-test report list and opens each report's details. The host
 * calls createView first, then either loadData, which queries a web service, or show, which is
 * handed rows already fetched. Each response is turned into TreatmentReportInfo rows in
 * mDataReportList, which ReportListAdapter renders. What a tap does depends on the fields set by
 * the constructor: whether Type is set chooses between a detail dialog or detail request and a
 * follow-up query whose answer starts another activity. Type also chooses which query and which
 * row mapper are used.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.TreatmentReportInfo;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.BingrenTIYanDanActivity;
import com.calneno.cn.ui.ReportCheckDetailActivity;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.BaseLazyLoadAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Report list screen; the constructor used decides which fields are filled, and so which request
 * and click path apply later.
 */
public class TreatmentReportView extends AbsTreatment {
    private static final String TAG = "TreatmentReportView";

    /**
     * Also used to finish the screen from the back button and to start the detail activities.
     */
    private Activity mContext;
    private LayoutInflater mInflater;
    private ListView mPayList;
    private LinearLayout content;
    private LinearLayout errorLayout;
    private LinearLayout header;
    private LinearLayout back;
    private TextView titleHead;
    private ReportListAdapter mReportListAdapter;
    /**
     * Shared by both row mappers, the adapter and the click handlers; rows are only appended,
     * never cleared here.
     */
    private ArrayList<TreatmentReportInfo> mDataReportList = new ArrayList<TreatmentReportInfo>();

    /**
     * When true, createView hides the title header.
     */
    private boolean isSubView = false;
    /**
     * Non-empty Type selects the KK20131/KK20134 queries, initReportProject mapping and the
     * history detail path; empty selects the KK10010 path.
     */
    private String Type = "";// 区分检验检查
    private String DJZ = "";
    private String CSQDH = "";// 申请单号
    private String BGTYPE = "";// 报告类型
    private String CSJID = "";// 事件id
    private String doctorName = "";// 医生名称
    /**
     * Row index of the last tap in the Type path, read again when chaReportRecordTask's answer
     * arrives.
     */
    private int pos;
    private String JGBM = "";
    private Object result = "";
    /**
     * Title for the next detail dialog; it must be assigned before showDescription runs.
     */
    private String itemTitle;
    private String part = "";

    /**
     * These two codes identify this screen when Record logs a mapping failure.
     */
    private static final String CCDBM = "2003";
    private static final String CGNBM = "03";
    /**
     * A non-empty inpatient number switches the Type path to the KK20134 history query and adds
     * the hang-up fields to detail intents.
     */
    private String hosNumber;
    /**
     * Only the value "1" makes the requests also send GDTime as DGDSJ.
     */
    private String GDState;
    private String GDTime;

    /**
     * Sets Type, so loadData uses the KK20131 query, or KK20134 if hosNumber is set; hosNumber
     * stays null here.
     */
    public TreatmentReportView(Activity context, String type, String time, String rType, String id, String shenqingNumber, String YSMC, String part) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        Type = type;
        DJZ = time;
        BGTYPE = rType;
        CSJID = id;
        CSQDH = shenqingNumber;
        doctorName = YSMC;
        this.part = part;
    }

    /**
     * Leaves Type empty and sets the institution code, so loadData takes the KK10010 branch and
     * sends hosId as CJGBM.
     */
    public TreatmentReportView(Activity context, String hosId, String time, String rType, String id, String shenqingNumber, String YSMC, boolean enter) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        JGBM = hosId;
        DJZ = time;
        BGTYPE = rType;
        CSJID = id;
        CSQDH = shenqingNumber;
        doctorName = YSMC;
        isSubView = enter;
    }

    /**
     * Sets no query fields; meant for callers that pass data in through show.
     */
    public TreatmentReportView(Activity context, boolean enter) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        isSubView = enter;
    }

    /**
     * Sets Type and the hang-up fields; a non-empty number makes loadData and detail requests use
     * the KK20134 history queries.
     */
    public TreatmentReportView(Activity context, String type, String time, String rType, String id, String shenqingNumber, String YSMC, String number, String state, String time2, String part) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        Type = type;
        DJZ = time;
        BGTYPE = rType;
        CSJID = id;
        CSQDH = shenqingNumber;
        doctorName = YSMC;
        hosNumber = number;
        GDState = state;
        GDTime = time2;
        this.part = part;
    }

    /**
     * Must run before show or any response handler, since those use header, mPayList, content and
     * errorLayout set here; the response handlers check content and errorLayout for null, show
     * does not check header.
     */
    @Override
    public View createView() {
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.treatment_report_view, null);
        header = (LinearLayout) view.findViewById(R.id.header);
        titleHead = (TextView) view.findViewById(R.id.title);
        titleHead.setText(mContext.getString(R.string.treament_report_title));
        back = (LinearLayout) view.findViewById(R.id.back);
        // Back finishes the whole host activity rather than only hiding this view.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.finish();

            }
        });

        mPayList = (ListView) view.findViewById(R.id.list);
        mPayList.setOnItemClickListener(itemListener);
        content = (LinearLayout) view.findViewById(R.id.list_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        // Hidden after inflation, so the title text and back listener are still set up.
        if (isSubView) {
            header.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Opens a themed dialog sized to 80% of the display width, e.g. 1080 pixels gives 864. The
     * text shows value on the first line and result below it, under itemTitle.
     */
    public void showDescription(final Context context, String value, String result) {
        Context c = new ContextThemeWrapper(context, R.style.custom_dialog);
        AlertDialog dialog = new AlertDialog.Builder(c).create();
        dialog.setTitle("");
        // The dialog is shown before its window attributes and content view are changed, so the
        // window is created before it is resized and filled.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);

        window.setContentView(R.layout.report_jianchan_view);
        // This view is the dialog's title, not a button, despite the variable name.
        TextView positiveBtn = (TextView) window.findViewById(R.id.title);
        positiveBtn.setText(itemTitle);
        TextView negativeBtn = (TextView) window.findViewById(R.id.content);
        negativeBtn.setText(value + "\n" + result);
    }

    //检查详情
    private void loadJianChaDetails(String id) {
        // id is the composite project id from initReportObject; the answer goes to
        // reportDetailsTask, which shows the dialog.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("PAR.1", "BGDMX");// 接口参数
        // Sends the current treatment from the app-wide treatmentObject as "id|time".
        paramMap.put("PAR.2", YiXinApp.treatmentObject.getTreatmentID() + "|" + YiXinApp.treatmentObject.getTreatmentTime());
        paramMap.put("PAR.3", id);// 接口参数
        paramMap.put("PAR.10", "0");
        new WSTask(mContext, reportDetailsTask, "KK10010|Query", paramMap, 0).execute();
    }

    /**
     * Picks one of three requests. Type set with hosNumber: KK20134 history list. Type set without
     * hosNumber: KK20131 outpatient list. Both go to reportTask. Type empty: KK10010 details
     * request, sent to chaReportRecordTask.
     */
    @Override
    public void loadData() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (!(StringUtils.isNull(Type)) && !"".equals(Type)) {
            if (!StringUtils.isNull(hosNumber)) {
                //历史检验检查
                paramMap.put("CZYH", hosNumber);//住院号
                paramMap.put("IBGLX", BGTYPE);//报告类型
                paramMap.put("CSQDH", CSQDH);//申请单号
                paramMap.put("IGDZT", GDState);//挂单状态
                paramMap.put("PART", part);//代表检验还是检查的parts
                // DGDSJ is only sent when the hang-up state is "1"; other states omit it.
                if ("1".equals(GDState)) {
                    paramMap.put("DGDSJ", GDTime);//挂单时间
                }
                new WSTask(mContext, reportTask, "KK20134|QueryOneReportProjectList", paramMap, 1, Settings.getHospitalURL(mContext)).execute();
            } else {
                // Fixed "1" means outpatient per the comment, so this branch never queries
                // inpatient reports.
                paramMap.put("IBRLX", "1");// 类型  1门诊  2住院
                paramMap.put("CSJID", CSJID);// 事件id
                paramMap.put("IBGLX", BGTYPE);// 报告类型
                paramMap.put("DJZ", DJZ);
                paramMap.put("CSQDH", CSQDH);
                paramMap.put("PART", part);
                new WSTask(mContext, reportTask, "KK20131|QueryOneReportProjectList", paramMap, 1, Settings.getHospitalURL(mContext)).execute();
            }
        } else {
            // 门诊检查
            paramMap.put("IBRLX", "1");// 类型  1门诊  2住院
            paramMap.put("CSJID", CSJID);// 事件id
            paramMap.put("IBGLX", BGTYPE);// 报告类型
            paramMap.put("DJZ", DJZ);
            paramMap.put("CBGDH", CSQDH);
            paramMap.put("CJGBM", JGBM);
            new WSTask(mContext, chaReportRecordTask, "KK10010|QueryOneReportProjectDetails", paramMap, 1).execute();
        }
    }

    /**
     * Builds the result and advice texts for one examination and shows them in a dialog.
     */
    WSTask.TaskListener reportDetailsTask = new WSTask.TaskListener() {

        @Override
        public void onSuccess(String action, Object result) {
            String result_content = "";
            String result_recomm = "";
            XMLObject xmlObject = (XMLObject) result;
            // Preferred keys are CJG (result) and CJY (advice); each is prefixed with its label
            // string.
            if (xmlObject.getContent().containsKey("CJG")) {
                result_content = mContext.getString(R.string.treament_report_result) + xmlObject.getContent().get("CJG");
            }
            if (xmlObject.getContent().containsKey("CJY")) {
                result_recomm = mContext.getString(R.string.treament_report_recomm) + xmlObject.getContent().get("CJY");
            }
            // A single | evaluates both sides; fallback keys are read if either text is still
            // empty. A later key overwrites an earlier one: if both BGD.8 and BGD.67 exist, the
            // BGD.67 text wins as content, and BGD.103 wins over BGD.9 as advice.
            if (result_content.length() == 0 | result_recomm.length() == 0) {
                if (xmlObject.getContent().containsKey("BGD.8")) {
                    result_content = mContext.getString(R.string.treament_report_result) + xmlObject.getContent().get("BGD.8");
                }
                if (xmlObject.getContent().containsKey("BGD.9")) {
                    result_recomm = mContext.getString(R.string.treament_report_recomm_can) + xmlObject.getContent().get("BGD.9");
                }
                if (xmlObject.getContent().containsKey("BGD.67")) {
                    result_content = mContext.getString(R.string.treament_report_cha) + xmlObject.getContent().get("BGD.67");
                }
                if (xmlObject.getContent().containsKey("BGD.103")) {
                    result_recomm = mContext.getString(R.string.treament_report_recomm_zheng) + xmlObject.getContent().get("BGD.103");
                }
            }
            showJianChaDialog(result_content, result_recomm);
        }


        // Passes advice as value and content as result, so the dialog shows the advice line first
        // and the result line under it.
        private void showJianChaDialog(String content, String recomm) {
            showDescription(mContext, recomm, content);
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            Toast.makeText(mContext, mContext.getString(R.string.treament_report_without), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the list queries started by loadData and maps the rows with the mapper that matches
     * Type.
     */
    WSTask.TaskListener reportTask = new WSTask.TaskListener() {

        @Override
        public void onSuccess(String action, Object result) {
            // Null checks let a response arriving before createView skip the view switching.
            if (content != null && errorLayout != null) {
                content.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
            // Dispatch uses Type, the same test as loadData, so each list query reaches its
            // matching mapper.
            if (result != null) {
                if (!(StringUtils.isNull(Type)) && !"".equals(Type)) {
                    //门急诊三期
                    initReportProject(result);
                } else {
                    initReportObject(result);
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.treament_report_without), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            if (content != null && errorLayout != null) {
                content.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setOnClickListener(errorListener);
            }
            if (errcode == null) {
                Toast.makeText(mContext, mContext.getString(R.string.net_is_poor), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles detail queries; it starts an activity for the row at pos rather than reading the
     * reply.
     */
    WSTask.TaskListener chaReportRecordTask = new WSTask.TaskListener() {

        @Override
        public void onSuccess(String action, Object result) {
            XMLObjectList mDataList = (XMLObjectList) result;
            Intent intent = null;
            // BGTYPE "0" opens the examination detail screen; any other value opens the lab-test
            // screen. Both get the same extras.
            if ("0".equals(BGTYPE)) {
                // 点击检查
                intent = new Intent(mContext, ReportCheckDetailActivity.class);
                // Reads pos at reply time, so the list and pos must still describe the tapped row.
                intent.putExtra("CBGDH", mDataReportList.get(pos).getProjectID());
                intent.putExtra("CSJID", mDataReportList.get(pos).getEventID());
                intent.putExtra("DJZ", DJZ);
                intent.putExtra("IBGLX", BGTYPE);
                intent.putExtra("YSMC", doctorName);
                // Inpatient fields are added only when hosNumber is set, matching the history
                // query branch.
                if (!StringUtils.isNull(hosNumber)) {
                    intent.putExtra("CZYH", hosNumber);//住院号
                    intent.putExtra("IGDZT", GDState);//挂单状态
                    intent.putExtra("DGDSJ", GDTime);//挂单时间
                }
                mContext.startActivity(intent);
            } else {
                // 点击检验
                intent = new Intent(mContext, BingrenTIYanDanActivity.class);
                intent.putExtra("CBGDH", mDataReportList.get(pos).getProjectID());
                intent.putExtra("CSJID", mDataReportList.get(pos).getEventID());
                intent.putExtra("DJZ", DJZ);
                intent.putExtra("IBGLX", BGTYPE);
                intent.putExtra("YSMC", doctorName);
                if (!StringUtils.isNull(hosNumber)) {
                    intent.putExtra("CZYH", hosNumber);//住院号
                    intent.putExtra("IGDZT", GDState);//挂单状态
                    intent.putExtra("DGDSJ", GDTime);//挂单时间
                }
                mContext.startActivity(intent);
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            Log.d("bbb", action + "-error:");
        }
    };

    /**
     * Shows every row of mDataReportList at once: no paging, no failure state.
     */
    public class ReportListAdapter extends BaseLazyLoadAdapter {

        public ReportListAdapter(Activity context) {
            super(context);
        }

        @Override
        protected boolean isLoadFailed() {
            return false;
        }

        @Override
        protected boolean hasMoreData() {
            return false;
        }

        @Override
        protected void loadMoreData() {
        }

        /**
         * Position maps straight to the list index, and getItemId returns the index itself.
         */
        @Override
        public Object getItem(int position) {
            return mDataReportList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected int getDataCount() {
            return mDataReportList.size();
        }

        @Override
        public View getDataView(int position, View convertView,
                                   ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row once and caches its three text views in a ViewHolder tag; recycled
            // rows reuse the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.treatment_report_row, null);
                holder = new ViewHolder();

                holder.item1 = (TextView) convertView.findViewById(R.id.xunshi_item1);
                // The second and third holder fields map to xunshi_item3 and xunshi_item4;
                // xunshi_item2 is not used.
                holder.item2 = (TextView) convertView.findViewById(R.id.xunshi_item3);
                holder.item3 = (TextView) convertView.findViewById(R.id.xunshi_item4);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {

                holder.item1.setText(mDataReportList.get(position).getProjectName());
                // With Type set, the stored text from initReportProject ("检查" or "检验") is shown as
                // is. Otherwise the category code from CBGDFL is turned into a label: "100" gives
                // treament_cha, anything else treament_yan.
                if (!(StringUtils.isNull(Type)) && !"".equals(Type))
                    holder.item2.setText(mDataReportList.get(position).getProjectResult());
                else {
                    if (mDataReportList.get(position).getProjectResult().equals("100"))
                        holder.item2.setText(mContext.getString(R.string.treament_cha));
                    else
                        holder.item2.setText(mContext.getString(R.string.treament_yan));
                }
                // Keeps the first 16 characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
                // HH:mm"; the value must be at least 16 characters long. Recycled rows keep the
                // old text when the value is empty.
                if (!StringUtils.isNull(mDataReportList.get(position).getProjectDefaultValue()))
                    holder.item3.setText(mDataReportList.get(position).getProjectDefaultValue().substring(0, 16));
            }

            return convertView;
        }
    }

    /**
     * Caches one row's text views so getDataView looks them up only once.
     */
    public static final class ViewHolder {
        public TextView item1;
        public TextView item2;
        public TextView item3;
    }

    /**
     * Maps rows from the KK20131/KK20134 list queries. IBGLX "0" is stored as "检查", any other
     * value as "检验", and CBGDH becomes the project id later sent as CBGDH in detail requests.
     */
    private void initReportProject(Object result) {
        try {
            XMLObjectList xmlObject = (XMLObjectList) result;
            if (xmlObject == null || xmlObject.getContent().size() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.treament_report_without), Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<HashMap<String, String>> contentItems = xmlObject.getContent();
            for (int i = 0; i < contentItems.size(); i++) {
                TreatmentReportInfo item = new TreatmentReportInfo();
                item.setProjectName(contentItems.get(i).get("CBGDMC"));
                item.setProjectResult("0".equals(contentItems.get(i).get("IBGLX"))?"检查":"检验");
                item.setProjectDefaultValue(contentItems.get(i).get("DBGSJ"));
                item.setProjectID(contentItems.get(i).get("CBGDH"));
                item.setEventID(contentItems.get(i).get("CSJID"));
                // Appends to the shared list, so a second call adds to the rows from the first.
                mDataReportList.add(item);
            }
            // Toasts and leaves the list unbound when nothing was added.
            if (mDataReportList == null || mDataReportList.size() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.treament_report_without), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            mPayList.setVisibility(View.VISIBLE);
            // A new adapter is created and set on each successful call instead of notifying the
            // old one.
            mReportListAdapter = new ReportListAdapter(mContext);
            mPayList.setAdapter(mReportListAdapter);
        } catch (Exception e) {
            Record.trackErrorEvent(mContext, "2",
                    CCDBM, CGNBM, e, TAG + "->loading",
                    null);

        }
    }

    /**
     * Maps rows from the KK10010 response, keeping only rows with a non-empty ITYPE. The CJG and
     * CJY texts are stored so a tap can show them without another request.
     */
    private void initReportObject(Object result) {
        try {
            XMLObjectList xmlObject = (XMLObjectList) result;
            if (xmlObject == null || xmlObject.getContent().size() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.treament_report_without),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<HashMap<String, String>> contentItems = xmlObject.getContent();
            for (int i = 0; i < contentItems.size(); i++) {
                if (!TextUtils.isEmpty(contentItems.get(i).get("ITYPE"))) {
                    TreatmentReportInfo item = new TreatmentReportInfo();
                    item.setProjectName(contentItems.get(i).get("CMBMC"));
                    // CBGDFL is stored as the category code; "100" means examination in both the
                    // adapter and the click handler.
                    item.setProjectResult(contentItems.get(i).get("CBGDFL"));
                    item.setProjectDefaultValue(contentItems.get(i).get("DSJSJ"));
                    // The project id joins three fields with "|", e.g. CBH "A1", CMBBH "M2" and
                    // the time give "A1|M2|time"; it is sent as PAR.3 or as reportId.
                    item.setProjectID(contentItems.get(i).get("CBH") + "|"
                            + contentItems.get(i).get("CMBBH") + "|" + contentItems.get(i).get("DSJSJ"));
                    item.setProjectIType(contentItems.get(i).get("ITYPE"));
                    item.setResult(contentItems.get(i).get("CJG"));
                    item.setRecomm(contentItems.get(i).get("CJY"));
                    item.setEventID(contentItems.get(i).get("CSJID"));
                    mDataReportList.add(item);
                }
            }
            if (mDataReportList == null || mDataReportList.size() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.treament_report_without),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mPayList.setVisibility(View.VISIBLE);
            mReportListAdapter = new ReportListAdapter(mContext);
            mPayList.setAdapter(mReportListAdapter);
        } catch (Exception e) {
            Record.trackErrorEvent(mContext, "2",
                    CCDBM, CGNBM, e, TAG + "->loading",
                    null);

        }
    }

    /**
     * Takes rows already fetched elsewhere. from must be non-null and createView must have run,
     * since header is used without a check.
     */
    @Override
    public void show(Object xmlObject, String from) {
        // "histroy" only hides the header; it still falls through to initReportObject because only
        // "report" selects the other mapper.
        if (from.equals("histroy")) {
            header.setVisibility(View.GONE);
        }
        XMLObjectList mDataList = (XMLObjectList) xmlObject;
        if (from.equals("report")) {
            // 门急诊三期
            initReportProject(mDataList);
        } else {
            // 门诊服务器
            initReportObject(mDataList);
        }
    }

    /**
     * With Type empty, an examination row with a stored result shows the dialog at once, one
     * without a result fetches details first, and a lab row opens the lab screen. With Type set,
     * the row index is saved and the detail query is sent.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (StringUtils.isNull(Type) || "".equals(Type)) {
                if (mDataReportList.get(position).getProjectResult().equals("100")) {
                    if (!TextUtils.isEmpty(mDataReportList.get(position).getResult())) {
                        itemTitle = mDataReportList.get(position).getProjectName();
                        // Advice goes first in the dialog and the result below it, the same order
                        // as reportDetailsTask.
                        showDescription(mContext, mDataReportList.get(position).getRecomm(), mDataReportList.get(position).getResult());
                    } else {
                        // 检查详情
                        loadJianChaDetails(mDataReportList.get(position).getProjectID());
                        // Title is set after the request is started, so it is in place only if the
                        // reply arrives after this handler returns.
                        itemTitle = mDataReportList.get(position).getProjectName();
                        return;
                    }
                } else {
                    //检验图片
                    Intent intent = new Intent(mContext, BingrenTIYanDanActivity.class);
                    // The lab screen gets the composite id and ITYPE, not the CBGDH/CSJID extras
                    // used on the Type path.
                    intent.putExtra("reportId", mDataReportList.get(position).getProjectID());
                    intent.putExtra("reportType", mDataReportList.get(position).getProjectIType());
                    mContext.startActivity(intent);
                }
            } else {
                // pos must be stored before the request, since both loadHistroyReportDetails and
                // chaReportRecordTask read it.
                pos = position;
                loadHistroyReportDetails();
            }
        }
    };

    /**
     * Requests details for the row at pos: KK20134 with the inpatient and hang-up fields when
     * hosNumber is set, otherwise KK20131 with event id and time. Both replies go to
     * chaReportRecordTask, which opens the detail screen.
     */
    public void loadHistroyReportDetails() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (!StringUtils.isNull(hosNumber)) {
            //历史检验检查
            paramMap.put("CZYH", hosNumber);//住院号
            paramMap.put("IBGLX", BGTYPE);//报告类型
            paramMap.put("CBGDH", mDataReportList.get(pos).getProjectID());//报告单id
            paramMap.put("IGDZT", GDState);//挂单状态
            if ("1".equals(GDState)) {
                paramMap.put("DGDSJ", GDTime);//挂单时间
            }
            // Unlike the other requests, this one passes an extra false flag to WSTask.
            new WSTask(mContext, chaReportRecordTask, "KK20134|QueryOneReportProjectDetails", paramMap, 1, Settings.getHospitalURL(mContext), false).execute();
        } else {
            // Fixed "1" matches the outpatient type sent by the KK20131 list query in loadData.
            paramMap.put("IBRLX", "1");
            paramMap.put("CBGDH", mDataReportList.get(pos).getProjectID());
            paramMap.put("CSJID", mDataReportList.get(pos).getEventID());
            paramMap.put("DJZ", DJZ);
            paramMap.put("IBGLX", BGTYPE);
            new WSTask(mContext, chaReportRecordTask, "KK20131|QueryOneReportProjectDetails", paramMap, 1, Settings.getHospitalURL(mContext)).execute();
        }
    }
}
