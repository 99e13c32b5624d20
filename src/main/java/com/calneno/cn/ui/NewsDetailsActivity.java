/*
 * Shows one news item in a web view and lets the user mark it with a praise or step icon, read its
 * comments and post a new one. setUpView fills the screen from the intent extras (url, CBH, praise
 * and step counts, count, type, tab), and setUpController then attaches the click listeners. Each
 * server call runs through a WSTask whose listener updates the views when it returns. The web view
 * panel (mScroll) and the comment list panel (mLLComment) are shown one at a time, and changeState
 * swaps them, reloading the comments whenever the list appears. Leaving through goBack returns the
 * praise, step and reply flags, type, tab and CBH as the activity result.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.busy.OnCompleteListener;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.BaseWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsDetailsActivity extends Activity {
    private BaseWebView mWebview;
    private ProgressBar mProgressBar;
    private RelativeLayout mWraper;
    private String url;
    private TextView mHeader;
    private String title;
    private EditText mComment;
    private Button mSubmit;
    private TextView mPraiseCount;
    private TextView mStepCount;
    private TextView mPraiseValue;
    private TextView mStepValue;
    private ListView mLvComment;
    private LinearLayout mLLComment;
    private RelativeLayout mScroll;
    private ImageView mLaugh, mCry;
    private Activity mContext;
    private CommonsLogin loginDialog;
    private CommentAdapter adapter = null;
    /**
     * Rows shown by CommentAdapter, read through the keys CNC, DSJ and CNR; the whole list is
     * replaced each time the comment list loads.
     */
    private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
    private SharedPreferences settings;
    /**
     * Copied from the intent extra and handed back unchanged in the result.
     */
    private int tab = 0;

    private boolean marked = false;
    // The mark requested by the last icon tap: 1 is praise and 2 is step.
    private int pendingMark = 0;
    /**
     * Static, so it lasts for the process and is shared by every instance. It maps a CBH to 1
     * after an accepted praise or 2 after an accepted step; setUpView reads it to restore the
     * icon, and the click listener refuses any CBH already present.
     */
    public static HashMap<String, Integer> oprCbms = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.news_details);
        super.onCreate(savedInstanceState);
        mContext = this;
        setUpView();
        ActivityStackManager.add(this);
        setUpController();
    }

    private void setUpController() {
        mSubmit.setOnClickListener(commit);
        mLaugh.setOnClickListener(click);
        mCry.setOnClickListener(click);

    }

    /**
     * With the web view shown and the box empty, this switches to the comment list. With the list
     * shown and the box empty, it only shows a toast. With text, it posts the comment, asking for
     * login first when needed; loginListener then posts once login reports status 1.
     */
    View.OnClickListener commit = new View.OnClickListener() {
        public void onClick(View v) {
            String comment = mComment.getText().toString();
            if (mScroll.getVisibility() == View.VISIBLE
                    && StringUtils.isNull(comment)) {
                changeState();
            } else if (StringUtils.isNull(comment)) {
                ToastShowUtil.showToast(mContext,
                        mContext.getString(R.string.write_something));
            } else {
                if (!Settings.isLogined(mContext)) {
                    loginDialog = new CommonsLogin(mContext);
                    loginDialog.showLoginDialog();
                    loginDialog.setOnCompleteListener(loginListener);
                } else {
                    sendComment();
                }
            }
        }
    };
    /**
     * These are 0 or 1 flags, not totals: each is set to 1 when the user marks or the page
     * requests the matching test URL, and goBack returns them; a failed mark resets both to 0.
     */
    private int praiseCount = 0;
    private int stepCount = 0;
    // 记录评论个数
    private int replyCount = 0;

    private void changeState() {
        if (mScroll.getVisibility() == View.GONE) {
            mScroll.setVisibility(View.VISIBLE);
            mLLComment.setVisibility(View.GONE);
            // count is the intent value or, after a list load, the number of rows fetched, so the
            // label shows new comments only after the list has been opened.
            mSubmit.setText("评论(" + count + ")");
        } else {
            mScroll.setVisibility(View.GONE);
            mLLComment.setVisibility(View.VISIBLE);
            mSubmit.setText("评论");
            // The list is fetched again every time it is opened, so rows and count include posts
            // made in the meantime.
            loadCommentList();
        }
    }

    /**
     * Result of loadCommentList: replaces datas with the rows of the returned XMLObjectList and
     * stores their number in count; a null result leaves the old rows and count in place.
     */
    WSTask.TaskListener listener = new WSTask.TaskListener() {

        @SuppressWarnings("unchecked")
        public void onSuccess(String action, Object result) {
            if (result != null) {
                XMLObjectList o = (XMLObjectList) result;
                datas.clear();
                datas.addAll(o.getContent());
                adapter.notifyDataSetChanged();
                count = String.valueOf(datas.size());
            }
        }

        public void onError(String action, String errcode, Exception ex) {
            ToastShowUtil.showToast(mContext, getString(R.string.e_load));

        }
    };

    private void loadCommentList() {
        HashMap<String, String> loadParams = new HashMap<String, String>();
        // PAR.3 carries pipe-separated fields, here CBH and a fixed 1.
        loadParams.put("PAR.3", CBH + "|1");
        new WSTask(mContext, listener, "KK20051|loadNewsReply", loadParams, 1,
                true).execute();
    }

    OnCompleteListener loginListener = new OnCompleteListener() {
        @Override
        public void onComplete(int statusCode, String result) {
            // Only status 1 counts as a completed login; any other status leaves the comment
            // unsent and the text in the box.
            if (statusCode == 1) {
                Toast.makeText(NewsDetailsActivity.this.mContext, "登录成功",
                        Toast.LENGTH_LONG).show();
                sendComment();
            }
        }

        @Override
        public void onComplete(int statusCode) {

        }
    };
    private String CBH;
    private String count;
    private String praise;
    private String step;
    private String type;

    /**
     * Logs the event, then posts CBH, grid, nickname, comment text and type joined by pipes into
     * one PAR.3 value. The text is checked again because loginListener can call this after the
     * login dialog closes.
     */
    private void sendComment() {
        Record.trackAccessEvent(this.mContext, "1002", "03",
                "CBH:" + this.CBH, "", "2");
        // Set before the request goes out, so it stays 1 even if sending fails.
        replyCount = 1;
        String comment = mComment.getText().toString();
        if (!StringUtils.isNull(comment)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("PAR.3", CBH + "|" + Settings.getGrid(mContext) + "|"
                    + Settings.getNickName(mContext) + "|" + comment + "|"
                    + type);
            new WSTask(mContext, sendListener, "KK20051|sendComment", params, 2,
                    true).execute();
            // The keyboard is hidden as soon as the request starts, without waiting for the
            // result.
            closeInput();
        } else {
            ToastShowUtil.showToast(mContext,
                    getString(R.string.send_comment_error));
        }
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently holds focus.
     */
    private void closeInput() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * On success, clears the box and reloads the list, which also refreshes count; on failure, the
     * typed text is kept so it can be sent again.
     */
    WSTask.TaskListener sendListener = new WSTask.TaskListener() {

        public void onSuccess(String action, Object result) {
            ToastShowUtil.showToast(mContext,
                    getString(R.string.send_comment_ok));
            mComment.setText("");
            loadCommentList();
        }

        public void onError(String action, String errcode, Exception ex) {
            ToastShowUtil.showToast(mContext,
                    getString(R.string.send_comment_error));

        }
    };

    /**
     * Builds the web view in code, handing it handler for progress messages, and adds it to
     * mWraper. It reads every intent extra and restores the mark icon from oprCbms. url is loaded
     * last, after both clients are attached, so the first page already reports progress and URL
     * checks.
     */
    private void setUpView() {
        mComment = (EditText) findViewById(R.id.comment);
        mSubmit = (Button) findViewById(R.id.btn_commit);
        mHeader = (TextView) findViewById(R.id.title_head);
        mWebview = new BaseWebView(this, handler);
        mWraper = (RelativeLayout) findViewById(R.id.wraper);
        mLLComment = (LinearLayout) findViewById(R.id.ll_comment);
        mScroll = (RelativeLayout) findViewById(R.id.scrollview);
        mPraiseCount = (TextView) findViewById(R.id.laugh_value);
        mStepCount = (TextView) findViewById(R.id.cray_value);
        mLvComment = (ListView) findViewById(R.id.lv_comment);
        mLaugh = (ImageView) findViewById(R.id.laugh);
        mCry = (ImageView) findViewById(R.id.cry);
        adapter = new CommentAdapter();
        mLvComment.setAdapter(adapter);
        this.settings = getSharedPreferences("settings", MODE_PRIVATE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params.setMargins(0, 0, 0, 0);
        mWebview.setLayoutParams(params);
        WebSettings websetting = mWebview.getSettings();
        // JavaScript is on, a wide viewport with overview mode fits wide pages to the screen
        // width, and zoom is allowed with built-in controls.
        websetting.setJavaScriptEnabled(true);
        websetting.setDefaultTextEncodingName("UTF-8");
        websetting.setLoadsImagesAutomatically(true);
        websetting.setLoadWithOverviewMode(true);
        websetting.setUseWideViewPort(true);
        websetting.setSupportZoom(true);
        websetting.setBuiltInZoomControls(true);
        websetting.setTextSize(WebSettings.TextSize.NORMAL);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        CBH = intent.getStringExtra("CBH");
        // An accepted mark for this CBH earlier in the process shows its selected icon again.
        Integer integer = oprCbms.get(CBH);
        if (integer != null) {
            if (integer == 1) {
                mLaugh.setImageResource(R.drawable.praise_new_1);
            } else if (integer == 2) {
                mCry.setImageResource(R.drawable.step_new_1);
            }
        }
        Record.trackAccessEvent(this.mContext, "1002", "02", "CBH:" + this.CBH,
                "", "2");
        praise = intent.getStringExtra("praise");
        step = intent.getStringExtra("step");
        // Kept as raw strings; the mark listener parses them to add one, so an extra of "12" is
        // shown as 13 after a mark.
        mPraiseCount.setText(praise);
        mStepCount.setText(step);

        count = intent.getStringExtra("count");
        mSubmit.setText("评论(" + count + ")");
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        tab = intent.getIntExtra("tab", 0);
        mHeader.setText("新闻详细");
        // Moving focus to the header keeps it off the comment box when the screen opens.
        mHeader.setFocusable(true);
        mHeader.setFocusableInTouchMode(true);
        mHeader.requestFocus();
        mHeader.requestFocusFromTouch();
        mWraper.addView(mWebview);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mWebview.setWebChromeClient(client);
        mWebview.setWebViewClient(viewClient);
        Log.i("url", url + "");
        // With no url extra the web view stays empty, but comments and marks still work.
        if (url != null) {
            mWebview.loadUrl(url);
        }
    }

    /**
     * Marks the item once. If oprCbms already holds CBH, it only shows a toast. Otherwise it swaps
     * the tapped icon at once, records which mark is pending, and sends type, CBH and a code (1
     * for praise, 0 for step) as PAR.3.
     */
    View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            if (oprCbms.containsKey(CBH)) {
                ToastShowUtil.showToast(mContext,
                        mContext.getString(R.string.marked));
            } else {
                String code = "";
                switch (v.getId()) {
                case R.id.laugh:
                    code = "1";
                    praiseCount = 1;
                    pendingMark = 1;
                    mLaugh.setImageResource(R.drawable.praise_new_1);
                    break;
                case R.id.cry:
                    code = "0";
                    pendingMark = 2;
                    mCry.setImageResource(R.drawable.step_new_1);
                    stepCount = 1;
                    break;

                default:
                    break;
                }
                HashMap<String, String> loadParams = new HashMap<String, String>();
                loadParams.put("PAR.3", type + "|" + CBH + "|" + code);
                new WSTask(mContext, mark, "KK20051|mark", loadParams, 2, true)
                        .execute();
            }

        }
    };
    /**
     * On success, adds one to the shown count taken from the intent string and records the mark in
     * oprCbms, which blocks later taps. A missing or non-numeric praise or step string throws
     * NumberFormatException; it is caught, and then both the shown count and oprCbms stay as they
     * were.
     */
    WSTask.TaskListener mark = new WSTask.TaskListener() {

        public void onSuccess(String action, Object result) {
            marked = true;
            try {
                // Any value other than pendingMark 1 is treated as a step mark.
                if (pendingMark == 1) {
                    mPraiseCount.setText((Integer.valueOf(praise) + 1) + "");
                    oprCbms.put(CBH, 1);
                } else {
                    mStepCount.setText((Integer.valueOf(step) + 1) + "");
                    oprCbms.put(CBH, 2);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A failed mark clears both flags, so goBack reports no mark.
        public void onError(String action, String errcode, Exception ex) {
            praiseCount = 0;
            stepCount = 0;
            ToastShowUtil.showToast(mContext,
                    getString(R.string.send_comment_error));

        }
    };

    /**
     * Handed to BaseWebView: message 1 hides the progress bar, 2 shows it, and other codes are
     * ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int tag = msg.what;
            switch (tag) {
            case 1:
                mProgressBar.setVisibility(View.GONE);
                break;
            case 2:
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Two exact addresses, trailing slash included, act as signals from the page: each sets its
     * flag and returns true, so the web view does not navigate. Every other URL returns false and
     * loads normally.
     */
    WebViewClient viewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String hosturl) {
            boolean result = true;
            if ("http://www.praise.test/".equals(hosturl)) {
                praiseCount = 1;
            } else if ("http://www.step.test/".equals(hosturl)) {
                stepCount = 1;
            } else {
                result = false;
            }
            return result;
        }
    };

    WebChromeClient client = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Shows the bar again on any progress update, since a message 1 may have hidden it.
            if (mProgressBar.getVisibility() == View.GONE)
                mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Back goes through these steps in order: the web view's page history first, then from the
     * comment list back to the web view, and only when neither applies does it finish with the
     * result. Opening the list and pressing back twice returns to the web view and then closes the
     * screen.
     */
    public void goBack(View v) {
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else if (mScroll.getVisibility() != View.VISIBLE) {
            changeState();
        }

        else {
            Intent it = new Intent();
            it.putExtra("praise", praiseCount);
            it.putExtra("step", stepCount);
            it.putExtra("count", replyCount);
            // type goes back as an int parsed from the string extra.
            it.putExtra("type", Integer.valueOf(type));
            it.putExtra("tab", tab);
            it.putExtra("CBH", CBH);
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is always consumed and routed through goBack, so it follows the same steps
        // as the header button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(null);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lists the rows in datas and reuses row views through a Holder kept as the view tag; getItem
     * returns null, so row data is reached only through datas.
     */
    class CommentAdapter extends BaseAdapter {

        public int getCount() {
            return datas.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(
                        R.layout.news_comment_layout, null);
                holder.mNickname = (TextView) convertView
                        .findViewById(R.id.nickname);
                holder.mDate = (TextView) convertView.findViewById(R.id.date);
                holder.mContent = (TextView) convertView
                        .findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (holder != null) {
                HashMap<String, String> data = datas.get(position);
                holder.mNickname.setText(data.get("CNC"));
                String DSJ = data.get("DSJ");
                // Values longer than 15 characters are cut to their first 16: a 19-character value
                // keeps 16, and one of exactly 16 is unchanged.
                if (DSJ != null && DSJ.length() > 15)
                    DSJ = DSJ.substring(0, 16);
                holder.mDate.setText(DSJ);
                holder.mContent.setText(data.get("CNR"));
            }
            return convertView;

        }

    }

    class Holder {
        TextView mNickname, mDate, mContent;
    }
}
