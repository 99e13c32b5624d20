/*
 * Shows a dialog with two seek bars for entering a blood pressure pair: the first value on
 * ratingBar1, the second on ratingBar2. The result is reported as "first/second". Callers
 * construct it, set the request code and listener, and call showView to inflate the layout and
 * build the dialog. They can then call setValue to preload a reading. Both bars feed one shared
 * listener that turns raw progress into min-offset values in progress and progress2. On save, a
 * pair whose first value is below the second is refused and the dialog stays open.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;

import java.util.HashMap;

public class PersonHealthAddBPView {
    private Activity context;
    private SeekBar bar;
    private SeekBar bar2;
    private String unit;
    private String title;
    private String column;
    private HashMap<String, String> params;
    private TextView mValue;
    private AbsView.OnCompleteListener completeListener;
    private int max;
    private int min;
    private float step;
    private int requestCode;
    private EditText editText;
    /**
     * First bar's value, min plus raw progress; written by the seek listener and read when Save is
     * clicked.
     */
    private int progress;
    /**
     * Second bar's value, offset by the same min as the first bar.
     */
    private int progress2;
    private float floatValue;
    /**
     * When true, save reports floatValue (tenths) instead of the whole-number progress.
     */
    private boolean needDot = false;
    private CustomViewDialog dialog;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel only closes the dialog; params, editText and the listener are left untouched.
            if (v.getId() == R.id.cancle) {
                dialog.close();
            } else {
                // params and editText receive only the first bar's value, even when the column is
                // the blood pressure pair.
                if (params != null) {
                    params.put(column, progress + "");
                }

                if (editText != null) {
                    editText.setText(progress + "");
                }

                if (completeListener != null) {
                    if ("NXY".equals(column)) {//血压
                        // This check returns before dialog.close, so the user stays in the dialog
                        // after the toast. params and editText have already been given the first
                        // value by this point.
                        if (progress < progress2) {
                            Toast.makeText(context, "收缩压不能小于舒张压", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // With progress 120 and progress2 80 the listener receives "120/80".
                        completeListener.onComplete(requestCode, column, progress + "" + "/" + progress2 + "");
                    } else {
                        if (needDot) {
                            completeListener.onComplete(requestCode, column, floatValue + "");
                        } else {
                            completeListener.onComplete(requestCode, column, progress + "");
                        }
                    }
                }
                dialog.close();
            }
        }
    };

    public PersonHealthAddBPView(Activity context,
                                 HashMap<String, String> params, String title,
                                 String unit, String key, int max, int min) {
        super();
        this.context = context;
        this.params = params;
        this.unit = unit;
        this.title = title;
        this.column = key;
        this.max = max;
        this.min = min;
    }

    public PersonHealthAddBPView(Activity context,
                                 HashMap<String, String> params, String title,
                                 String unit, String key, int max, int min, float step) {
        super();
        this.context = context;
        this.params = params;
        this.unit = unit;
        this.title = title;
        this.column = key;
        this.max = max;
        this.min = min;
        this.step = step;
    }

    public PersonHealthAddBPView(Activity context,
                                 HashMap<String, String> params, String title,
                                 String unit, String key, int max, int min, float step, boolean needDot) {
        super();
        this.context = context;
        this.params = params;
        this.unit = unit;
        this.title = title;
        this.column = key;
        this.max = max;
        this.min = min;
        this.step = step;
        this.needDot = needDot;
    }

    SeekBar.OnSeekBarChangeListener changed = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
            // Both bars share this listener, so the bar id decides which field to update. With min
            // 60, raw 20 on ratingBar2 gives progress2 80.
            if (seekBar.getId() == R.id.ratingBar2) {
                progress2 = p;
                progress2 = min + p;
            } else {
                progress = min + p;
                // Division happens before addition, so raw 25 with min 60 gives 62.5, not 8.5.
                floatValue = min + p / 10.0f;
            }

            // The label format follows requestCode rather than column: only R.id.add_bp shows the
            // pair. The unit text is always mmHg here.
            if (requestCode == R.id.add_bp) {
                mValue.setText(progress + "" + "/" + progress2 + "(mmHg)");
            } else {
                if (needDot) {
                    mValue.setText(floatValue + "" + "(mmHg)");
                } else {
                    mValue.setText(progress + "" + "(mmHg)");
                }
            }
        }
    };

    public void showView(EditText editText) {
        this.editText = editText;
        View view = LayoutInflater.from(context).inflate(
                R.layout.person_health_add_bp_view, null);
        TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTitle.setText(title);
        // mValue must be assigned before the bars' setProgress calls below, because setProgress
        // fires onProgressChanged, which writes to mValue.
        mValue = (TextView) view.findViewById(R.id.value);
        Button mSave = (Button) view.findViewById(R.id.save);
        Button mCacle = (Button) view.findViewById(R.id.cancle);
        mCacle.setOnClickListener(onClick);
        mSave.setOnClickListener(onClick);
        bar = (SeekBar) view.findViewById(R.id.ratingBar1);
        bar.setOnSeekBarChangeListener(changed);

        // These ranges are fixed and ignore max. With min 60, progress 60 starts the first value
        // at 120, and bar2's 20 starts the second at 80.
        bar.setMax(180);
        bar.setProgress(60);

        bar2 = (SeekBar) view.findViewById(R.id.ratingBar2);
        bar2.setOnSeekBarChangeListener(changed);
        bar2.setMax(60);
        bar2.setProgress(20);

        dialog = new CustomViewDialog(context, view);
    }

    public void setOnCompleteListener(AbsView.OnCompleteListener dialogViewListener) {
        completeListener = dialogViewListener;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setValue(String value) {
        try {
            // Needs showView to have run, since bar and bar2 are only assigned there. For "120/80"
            // with min 60, the bars move to 60 and 20. A missing slash, a non-number or a null bar
            // throws, and the exception is swallowed, leaving the bars where they were.
            String val1 = value.split("/")[0];
            String val2 = value.split("/")[1];
            bar.setProgress(Integer.valueOf(val1) - min);
            bar2.setProgress(Integer.valueOf(val2) - min);
        } catch (Exception e) {

        }

    }
}
