/*
 * Shows a dialog with one seek bar, plus a second for the NXY column, to pick a health measurement
 * between min and max. The result goes to params, an EditText and an OnCompleteListener. Callers
 * must call setRequestCode before showView, because showView picks the bar's scale and starting
 * point from the request code. The shared seek listener keeps progress, progress2 and floatValue
 * current and redraws the value label with the given unit. setValue moves the bar to a stored
 * reading after showView has created it.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calneno.cn.R;

import java.util.HashMap;

public class PersonHealthAddView {
    private Activity context;
    private SeekBar bar;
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
     * Whole-number reading, min plus raw progress, refreshed on every bar change.
     */
    private int progress;
    private int progress2;
    /**
     * Reading in tenths, used when needDot is set. Matches the add_tw scale, where each tick is
     * 0.1.
     */
    private float floatValue;
    private boolean needDot = false;
    private CustomViewDialog dialog;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel closes the dialog without storing anything.
            if (v.getId() == R.id.cancle) {
                dialog.close();
            } else {
                // params and editText always get the whole-number progress, even when the listener
                // is given floatValue or a pair.
                if (params != null) {
                    params.put(column, progress + "");
                }

                if (editText != null) {
                    editText.setText(progress + "");
                }

                if (completeListener != null) {
                    // For NXY both bars are reported as "first/second". Unlike the blood pressure
                    // dialog, no ordering check is made here.
                    if ("NXY".equals(column)) {//血压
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

    public PersonHealthAddView(Activity context,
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

    public PersonHealthAddView(Activity context,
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

    public PersonHealthAddView(Activity context,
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
            // Both bars share this listener, so the id selects the field to update. Each value is
            // min plus raw progress.
            if (seekBar.getId() == R.id.ratingBar2) {
                progress2 = p;
                progress2 = min + p;
            } else {
                progress = min + p;
                // Division happens before addition: raw 20 with min 35 gives 37.0.
                floatValue = min + p / 10.0f;
            }

            // Only R.id.add_bp shows a pair; other request codes show a single value followed by
            // the unit in brackets.
            if (requestCode == R.id.add_bp) {
                mValue.setText(progress + "" + "/" + progress2 + "(" + unit + ")");
            } else {
                if (needDot) {
                    mValue.setText(floatValue + "" + "(" + unit + ")");
                } else {
                    mValue.setText(progress + "" + "(" + unit + ")");
                }
            }
        }
    };

    public void showView(EditText editText) {
        this.editText = editText;
        View view = LayoutInflater.from(context).inflate(
                R.layout.person_health_add_view, null);
        TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTitle.setText(title);
        // mValue is assigned before any setProgress call, because setProgress runs
        // onProgressChanged, which writes to it.
        mValue = (TextView) view.findViewById(R.id.value);
        Button mSave = (Button) view.findViewById(R.id.save);
        Button mCacle = (Button) view.findViewById(R.id.cancle);
        mCacle.setOnClickListener(onClick);
        mSave.setOnClickListener(onClick);
        bar = (SeekBar) view.findViewById(R.id.ratingBar1);
        bar.setOnSeekBarChangeListener(changed);
        // Temperature uses tenths. For example, max 42 and min 35 give 70 ticks, and progress 20
        // starts at 37.0. max is overwritten with the tick count.
        if (requestCode == R.id.add_tw) {
            max = (max - min) * 10;
            bar.setMax(max);
            bar.setProgress(20);
        } else if (requestCode == R.id.add_bs) {
            bar.setMax(max - min);
            bar.setProgress(40);
        } else if (requestCode == R.id.add_xl) {
            bar.setMax(max - min);
            bar.setProgress(10);
        } else {
            bar.setMax(max - min);
            // Default start is a third of max, so with max 300 and min 0 the bar starts at 100.
            bar.setProgress(max / 3);
        }

        SeekBar bar2 = (SeekBar) view.findViewById(R.id.ratingBar2);
        bar2.setOnSeekBarChangeListener(changed);
        // The second bar is only made visible and positioned for NXY; other columns leave it as
        // the layout defines it.
        if ("NXY".equals(column)) {
            bar2.setVisibility(View.VISIBLE);

            bar2.setProgress(max / 2);
        }
        dialog = new CustomViewDialog(context, view);
    }

    public void setOnCompleteListener(AbsView.OnCompleteListener dialogViewListener) {
        completeListener = dialogViewListener;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Integer text maps straight to a tick: "80" with min 40 gives 40. A value needs showView to
     * have run first.
     */
    public void setValue(String value) {
        try {
            if (value != null) {
                bar.setProgress(Integer.valueOf(value) - min);
            }
        } catch (NumberFormatException e) {
            if (value != null) {
                try {
                    // Decimal text is scaled to tenths: "37.5" with min 35 gives 375 - 350 = 25.
                    // Non-numeric text without a dot leaves the bar where it was.
                    if (value.indexOf(".") > -1) {
                        bar.setProgress((int) (Float.valueOf(value) * 10) - min * 10);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }

            e.printStackTrace();
        }

    }
}
