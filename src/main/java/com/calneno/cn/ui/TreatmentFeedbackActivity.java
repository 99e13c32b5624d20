/*
 * Shows a treatment feedback form with a four-way overall choice, five star-rating bars with value
 * labels and two free-text comments, and exchanges it with a web service. onCreate reads the
 * hospital, treatment and time extras, wires up the views, then queries any earlier feedback for
 * the treatment. The task listener fills the radio group, bars, labels and comment fields from the
 * returned map. Submitting packs the choice and ratings into a pipe-separated string and sends it
 * with both comments through the same service action, closing the screen on success. Two header
 * rows open a centred popup of preset phrases that fill a comment field when tapped, while the
 * window behind is dimmed.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.MoveRatingBar;
import com.calneno.cn.widget.MoveRatingBar.OnRatingBarChanging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreatmentFeedbackActivity extends Activity {

  /**
   * Holds this activity so the anonymous listeners can reach it for strings, toasts, setResult and
   * finish.
   */
  Activity mContext;
  private TextView titleHead;
  private LinearLayout back;
  private final static String TAG = "TreatmentFeedbackActivity";
  /**
   * The three intent extras below are null when the caller did not supply them; loadData skips its
   * query only when treatmentID is null or empty.
   */
  private String hospitalID;
  private String treatmentID;
  /**
   * Sent only by the initial query; a submission sends the current date-time instead.
   */
  private String time;
  private EditText hospitalComm;
  private EditText persionComm;
  private Button submit;

  private RadioGroup warehouseManagementWarehouseQuerySummaryType;
  private RadioButton rbFeedbackBest;
  private RadioButton rbFeedbackBetter;
  private RadioButton rbFeedbackNo;
  private RadioButton rbFeedbackBand;

  private MoveRatingBar gradeBar1;
  private MoveRatingBar gradeBar2;
  private MoveRatingBar gradeBar3;
  private MoveRatingBar gradeBar4;
  private MoveRatingBar gradeBar5;

  private TextView hardware_value;
  private TextView money_worker_value;
  private TextView worker_value;
  private TextView hushi_value;
  private TextView worker_skill_value;
  private TextView feedbackLabel;
  private TextView labelEvalution;

  private LinearLayout sail_to_doctor_text;
  private LinearLayout sail_to_hospital_text;

  private PopupWindow popupWindow;
  private View view;
  private ListView lv_group;
  /**
   * Phrase list for the popup that is currently open, replaced on every header tap and read by
   * both the adapter and the item click listener.
   */
  private List<String> groups;

  /**
   * Codes passed to Record.trackErrorEvent when parsing a load or submit reply throws.
   */
  private static final String CCDBM = "2003";
  private static final String CGNBM = "05";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = TreatmentFeedbackActivity.this;
    setContentView(R.layout.treatment_feedback_view);
    initData();
    setupView();
    loadData();

  }

  private void initData() {
    Intent intent = getIntent();
    hospitalID = intent.getStringExtra("hospitalID");
    treatmentID = intent.getStringExtra("TreatmentID");
    time = intent.getStringExtra("time");

  }

  /**
   * Finds and wires every view: the header rows and back button, the radio group, the five rating
   * bars with their labels, the submit button, and the initial focus.
   */
  private void setupView() {

    sail_to_doctor_text = (LinearLayout) findViewById(R.id.sail_to_doctor_text);
    sail_to_hospital_text = (LinearLayout) findViewById(R.id.sail_to_hospital_text);
    sail_to_doctor_text.setOnClickListener(click);
    sail_to_hospital_text.setOnClickListener(click);
    titleHead = (TextView) findViewById(R.id.title);
    titleHead.setText(mContext.getString(R.string.treament_feedback_title));
    back = (LinearLayout) findViewById(R.id.back);
    back.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        mContext.finish();
      }
    });

    hospitalComm = (EditText) findViewById(R.id.hospital_comm);
    warehouseManagementWarehouseQuerySummaryType = (RadioGroup) findViewById(R.id.warehouse_management_warehouse_query_summary_type);
    rbFeedbackBest = (RadioButton) findViewById(R.id.rb_feedback_best);
    rbFeedbackBetter = (RadioButton) findViewById(R.id.rb_feedback_better);
    rbFeedbackNo = (RadioButton) findViewById(R.id.rb_feedback_no);
    rbFeedbackBand = (RadioButton) findViewById(R.id.rb_feedback_band);

    gradeBar1 = (MoveRatingBar) findViewById(R.id.grade_bar1);
    // Each bar gets two listeners: the standard one fires when the rating is set, and the
    // MoveRatingBar one fires while it is changing, which reads the bar's current rating instead
    // of its argument; both write the same label.
    gradeBar1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        worker_skill_value.setText(rating + mContext.getString(R.string.feedback_unit));

      }
    });
    gradeBar1.setOnRatingBarChange(new OnRatingBarChanging() {

      @Override
      public void onRatingChanging(float rating) {
        worker_skill_value
            .setText(gradeBar1.getRating() + mContext.getString(R.string.feedback_unit));
      }
    });
    gradeBar2 = (MoveRatingBar) findViewById(R.id.grade_bar2);
    gradeBar2.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        hushi_value.setText(rating + mContext.getString(R.string.feedback_unit));

      }
    });
    gradeBar2.setOnRatingBarChange(new OnRatingBarChanging() {

      @Override
      public void onRatingChanging(float rating) {
        hushi_value.setText(gradeBar2.getRating() + mContext.getString(R.string.feedback_unit));
      }
    });
    gradeBar3 = (MoveRatingBar) findViewById(R.id.grade_bar3);
    gradeBar3.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        worker_value.setText(rating + mContext.getString(R.string.feedback_unit));

      }
    });
    gradeBar3.setOnRatingBarChange(new OnRatingBarChanging() {

      @Override
      public void onRatingChanging(float rating) {
        worker_value.setText(gradeBar3.getRating() + mContext.getString(R.string.feedback_unit));
      }
    });
    gradeBar4 = (MoveRatingBar) findViewById(R.id.grade_bar4);
    gradeBar4.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        hardware_value.setText(rating + mContext.getString(R.string.feedback_unit));

      }
    });
    gradeBar4.setOnRatingBarChange(new OnRatingBarChanging() {

      @Override
      public void onRatingChanging(float rating) {
        hardware_value.setText(gradeBar4.getRating() + mContext.getString(R.string.feedback_unit));
      }
    });
    gradeBar5 = (MoveRatingBar) findViewById(R.id.grade_bar5);
    gradeBar5.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        money_worker_value.setText(rating + mContext.getString(R.string.feedback_unit));

      }
    });
    gradeBar5.setOnRatingBarChange(new OnRatingBarChanging() {

      @Override
      public void onRatingChanging(float rating) {
        money_worker_value
            .setText(gradeBar5.getRating() + mContext.getString(R.string.feedback_unit));
      }
    });

    // Each label starts at "5.0" plus the unit string, because a double concatenated with a String
    // prints one decimal place.
    hardware_value = (TextView) findViewById(R.id.hardware_value);
    money_worker_value = (TextView) findViewById(R.id.money_worker_value);
    worker_value = (TextView) findViewById(R.id.worker_value);
    hushi_value = (TextView) findViewById(R.id.hushi_value);
    worker_skill_value = (TextView) findViewById(R.id.worker_skill_value);
    feedbackLabel = (TextView) findViewById(R.id.fb_evalution);//设置界面加载后第一个获取到焦点的控件。
    hardware_value.setText(5.0 + mContext.getString(R.string.feedback_unit));
    money_worker_value.setText(5.0 + mContext.getString(R.string.feedback_unit));
    worker_value.setText(5.0 + mContext.getString(R.string.feedback_unit));
    hushi_value.setText(5.0 + mContext.getString(R.string.feedback_unit));
    worker_skill_value.setText(5.0 + mContext.getString(R.string.feedback_unit));
    persionComm = (EditText) findViewById(R.id.persion_comm);
    submit = (Button) findViewById(R.id.btn_submmit);
    submit.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Maps the checked radio button to a code from 1 to 4; when no button is checked the id is
        // -1, so choose stays 0.
        int radioButtonId = warehouseManagementWarehouseQuerySummaryType.getCheckedRadioButtonId();
        int choose = 0;
        if (radioButtonId == R.id.rb_feedback_best) {
          choose = 1;
        } else if (radioButtonId == R.id.rb_feedback_better) {
          choose = 2;
        } else if (radioButtonId == R.id.rb_feedback_no) {
          choose = 3;

        } else if (radioButtonId == R.id.rb_feedback_band) {
          choose = 4;

        }

        // With no overall choice selected, only a toast is shown and nothing is sent.
        if (choose == 0) {
          Toast.makeText(mContext, mContext.getString(R.string.result_recomm), Toast.LENGTH_LONG)
              .show();
        } else {
          // The fields are choose, a literal 5, then bars 1, 2, 3, 5, 4; for example choice 2 with
          // bars 1 to 5 at 4.5, 5.0, 3.0, 4.0 and 2.5 gives "2|5|4.5|5.0|3.0|2.5|4.0". The initial
          // load reads NPJDF2 to NPJDF6 back into bars in this same sequence.
          String data = choose + "" + "|" + 5 + "|" + gradeBar1.getRating() + "|"
              + gradeBar2.getRating() + "|" + gradeBar3.getRating() + "|" + gradeBar5.getRating()
              + "|" + gradeBar4.getRating();

          submitData(data, persionComm.getText().toString(), hospitalComm.getText().toString());

        }

      }
    });

    // Moving focus to this label at startup keeps either comment box from starting focused.
    feedbackLabel.setFocusable(true);
    feedbackLabel.setFocusableInTouchMode(true);
    feedbackLabel.requestFocus();
    feedbackLabel.requestFocusFromTouch();


  }

  /**
   * Queries any existing feedback for this treatment, with PAR.2 set to "1"; submitData uses the
   * same action with PAR.2 set to "2". The reply goes to the task listener.
   */
  public void loadData() {
    if (!TextUtils.isEmpty(treatmentID)) {
      HashMap<String, String> param_department = new HashMap<String, String>();
      param_department.put("PAR.2", "1");
      param_department.put("PAR.3", treatmentID);
      param_department.put("PAR.4", time);
      param_department.put("PAR.5", "");
      param_department.put("PAR.6", hospitalID);
      new WSTask(mContext, task, "KK20074|Query", param_department, 0)
          .execute();
    }
  }

  /**
   * Applies the same non-empty check as initFeedbackObject, then hands the result to it.
   */
  public void show(Object result, String request) {
    XMLObject serverResult = (XMLObject) result;
    if (serverResult != null && serverResult.getContent() != null
        && serverResult.getContent().size() != 0) {
      initFeedbackObject(serverResult);
    }
  }

  /**
   * Handles the initial feedback query; on error the form keeps its defaults and only a generic
   * toast is shown.
   */
  WSTask.TaskListener task = new WSTask.TaskListener() {

    @Override
    public void onSuccess(String action, Object result) {
      initFeedbackObject(result);
    }

    @Override
    public void onError(String action, String errcode, Exception ex) {
      Toast.makeText(mContext, mContext.getString(R.string.info_without), Toast.LENGTH_SHORT)
          .show();
    }
  };

  /**
   * Copies a query reply into the form. Each key is applied only when present and non-empty, so
   * missing values leave the defaults in place.
   */
  private void initFeedbackObject(Object result) {
    try {
      XMLObject serverResult = (XMLObject) result;
      Map<String, String> map = new HashMap<String, String>();
      if (serverResult != null) {
        map = serverResult.getContent();
        if (map != null && !map.isEmpty()) {
          // ILX values "1" to "4" check the matching radio button; any other value leaves the
          // group unchanged.
          String isgood = map.get("ILX");
          if (!TextUtils.isEmpty(isgood) && isgood.equals("1")) {
            warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_best);
          } else if (!TextUtils.isEmpty(isgood) && isgood.equals("2")) {
            warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_better);
          } else if (!TextUtils.isEmpty(isgood) && isgood.equals("3")) {
            warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_no);
          } else if (!TextUtils.isEmpty(isgood) && isgood.equals("4")) {
            warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_band);
          }
          // The label always shows the parsed value, but the bar is moved only when it is above
          // zero, so "0" shows "0.0" while the bar keeps its earlier rating. A non-numeric value
          // throws here and skips all the remaining keys.
          if (!TextUtils.isEmpty(map.get("NPJDF2"))) {
            Float doctorSkill = Float.valueOf(map.get("NPJDF2"));
            if (doctorSkill > 0) {
              gradeBar1.setRating(doctorSkill);
            }
            worker_skill_value.setText(doctorSkill + mContext.getString(R.string.feedback_unit));
          }
          if (!TextUtils.isEmpty(map.get("NPJDF3"))) {
            Float nurseSkill = Float.valueOf(map.get("NPJDF3"));
            if (nurseSkill > 0) {
              gradeBar2.setRating(nurseSkill);
            }
            hushi_value.setText(nurseSkill + mContext.getString(R.string.feedback_unit));
          }
          if (!TextUtils.isEmpty(map.get("NPJDF4"))) {
            Float getMoney = Float.valueOf(map.get("NPJDF4"));
            if (getMoney > 0) {
              gradeBar3.setRating(getMoney);
            }
            worker_value.setText(getMoney + mContext.getString(R.string.feedback_unit));
          }
          if (!TextUtils.isEmpty(map.get("NPJDF5"))) {
            Float getHard = Float.valueOf(map.get("NPJDF5"));
            if (getHard > 0) {
              gradeBar5.setRating(getHard);
            }
            money_worker_value.setText(getHard + mContext.getString(R.string.feedback_unit));
          }
          if (!TextUtils.isEmpty(map.get("NPJDF6"))) {
            Float getCha = Float.valueOf(map.get("NPJDF6"));
            if (getCha > 0) {
              gradeBar4.setRating(getCha);
            }
            hardware_value.setText(getCha + mContext.getString(R.string.feedback_unit));
          }
          // CJY fills the personal comment box and CJY2 fills the hospital comment box.
          if (!TextUtils.isEmpty(map.get("CJY"))) {
            persionComm.setText(map.get("CJY"));
          }
          if (!TextUtils.isEmpty(map.get("CJY2"))) {
            hospitalComm.setText(map.get("CJY2"));
          }

        }
      }
    } catch (Exception e) {
      // Errors from a cast or number parse are logged rather than shown, and the form keeps
      // whatever was applied before the failure.
      Record.trackErrorEvent(mContext, "2", CCDBM, "05", e,
          "TreatmentFeedbackActivity->loading", null);
    }

  }

  /**
   * Handles a submission reply. Unlike the load reply, it is cast to XMLElement and checked for
   * RES.2 equal to "1".
   */
  WSTask.TaskListener submitTask = new WSTask.TaskListener() {

    @Override
    public void onSuccess(String action, Object result) {
      try {
        XMLElement serverResult = (XMLElement) result;
        String res2 = serverResult.getContent().elementText("RES.2");
        if (res2 != null && res2.equals("1")) {
          Toast.makeText(mContext, mContext.getString(R.string.treament_feedback_sucess),
              Toast.LENGTH_SHORT).show();
          // On success, the caller receives result code 0 with an extra "type" of 0 before this
          // screen closes.
          Intent data = new Intent();
          data.putExtra("type", 0);
          mContext.setResult(0, data);
          mContext.finish();
        } else {
          // Any RES.2 value other than "1", including a missing one, counts as a failure and
          // leaves the form open for another try.
          Toast.makeText(mContext, mContext.getString(R.string.treament_feedback_fails),
              Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {
        Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e,
            "TreatmentFeedbackActivity->loading", null);
      }
    }

    @Override
    public void onError(String action, String errcode, Exception ex) {
      // Shows the raw error code from WSTask rather than a translated message.
      Toast.makeText(mContext, errcode, Toast.LENGTH_LONG).show();
    }
  };

  /**
   * Builds the submit request: PAR.5 carries the pipe-separated ratings string, PAR.7 the personal
   * comment and PAR.8 the hospital comment.
   */
  private void submitData(String data, String com1, String com2) {
    HashMap<String, String> param_department = new HashMap<String, String>();
    param_department.put("PAR.2", "2");
    param_department.put("PAR.3", treatmentID);
    // Stamps the submission with the current date-time from DateUtils rather than the time extra
    // used by the query.
    param_department.put("PAR.4", DateUtils.getDateTime());
    param_department.put("PAR.5", data);
    param_department.put("PAR.6", hospitalID);
    param_department.put("PAR.7", com1);
    param_department.put("PAR.8", com2);
    new WSTask(mContext, submitTask, "KK20074|Query", param_department, 3)
        .execute();
  }

  /**
   * Fills groups with seven doctor phrases or five hospital phrases depending on the tapped row,
   * then opens the popup anchored to that row.
   */
  OnClickListener click = new OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.sail_to_doctor_text:
          groups = new ArrayList<String>();
          groups.add(getString(R.string.evaluation_of_doctor1));
          groups.add(getString(R.string.evaluation_of_doctor2));
          groups.add(getString(R.string.evaluation_of_doctor3));
          groups.add(getString(R.string.evaluation_of_doctor4));
          groups.add(getString(R.string.evaluation_of_doctor5));
          groups.add(getString(R.string.evaluation_of_doctor6));
          groups.add(getString(R.string.evaluation_of_doctor7));
          showWindow(view);

          break;
        case R.id.sail_to_hospital_text:
          groups = new ArrayList<String>();
          groups.add(getString(R.string.evaluation_of_hospital1));
          groups.add(getString(R.string.evaluation_of_hospital2));
          groups.add(getString(R.string.evaluation_of_hospital3));
          groups.add(getString(R.string.evaluation_of_hospital4));
          groups.add(getString(R.string.evaluation_of_hospital5));
          showWindow(view);
          break;

      }
    }
  };

  /**
   * Minimal list adapter over the phrase list, one text row per phrase, with the position used as
   * the id.
   */
  class GroupAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public GroupAdapter(Context context, List<String> list) {
      this.context = context;
      this.list = list;
    }

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      // Reuses recycled rows through a ViewHolder kept in the view tag, so findViewById runs only
      // when a row is first inflated.
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.treatment_feedback_item_view, null);
        holder = new ViewHolder();
        convertView.setTag(holder);
        holder.groupItem = (TextView) convertView.findViewById(R.id.groupItem);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Sets the colour on every bind, so a recycled row always shows black text.
      holder.groupItem.setTextColor(Color.BLACK);
      holder.groupItem.setText(list.get(position));
      return convertView;
    }

    class ViewHolder {
      TextView groupItem;
    }

  }

  /**
   * Builds a new popup list on each call and sizes it from the screen metrics. It centres the
   * popup over the window, dims the background and routes a tapped phrase into a comment box.
   */
  private void showWindow(View parent) {
    DisplayMetrics dm = new DisplayMetrics();

    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    view = layoutInflater.inflate(R.layout.treatment_feedback_list, null);
    lv_group = (ListView) view.findViewById(R.id.lvGroup);
    GroupAdapter adapter = new GroupAdapter(this, groups);
    lv_group.setAdapter(adapter);
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;
    // Five or fewer phrases wrap their height; six or more are capped at 60% of the screen. On a
    // 1080x1920 screen, the seven doctor phrases give an 864x1152 popup and the five hospital
    // phrases give 864 wide with wrapped height.
    if (groups.size() < 6) {
      popupWindow = new PopupWindow(view, (int) (screenWidth * 0.8), LayoutParams.WRAP_CONTENT);
    } else {
      popupWindow = new PopupWindow(view, (int) (screenWidth * 0.8), (int) (screenHeight * 0.6));
    }
    // Makes the popup focusable with an empty background, so that outside touches and the back key
    // can dismiss it; each dismissal restores the background through poponDismissListener.
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    popupWindow.setOnDismissListener(new poponDismissListener());
    // Dims the activity window only after the popup is shown; the dismiss listener returns it to
    // full opacity.
    backgroundAlpha(0.5f);

    lv_group.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // parent is the view that opened the popup
        if (parent.getId() == R.id.sail_to_doctor_text) {
          hospitalComm.setText(groups.get(position));
        }
        if (parent.getId() == R.id.sail_to_hospital_text) {
          persionComm.setText(groups.get(position));
        }
        // Dismissing here also fires the dismiss listener, which undims the window.
        if (popupWindow != null) {
          popupWindow.dismiss();
        }
      }
    });

  }

  /**
   * Restores full window opacity whenever the popup closes, whether through an item tap, an
   * outside touch or the back key.
   */
  class poponDismissListener implements OnDismissListener {
    @Override
    public void onDismiss() {
      backgroundAlpha(1f);
    }
  }

  /**
   * Changes the alpha of the activity's own window attributes: 0.5 dims everything behind the
   * popup and 1 returns it to opaque.
   */
  public void backgroundAlpha(float bgAlpha) {
    Log.i("ddd", "ssssssssssssss");
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.alpha = bgAlpha;
    getWindow().setAttributes(lp);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    Log.d("ddd", "TreatmentFeedbackActivity is destroy");
  }

  @Override
  public void onBackPressed() {
    finish();
  }

}
