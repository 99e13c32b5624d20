/*
 * Lets the user view and edit two numeric personal parameters kept on a server for the account
 * identified by grid. init reads grid from the settings preferences, binds the two inputs, and
 * wires a header that expands or collapses the input panel. Expanding calls loadParamtetersData,
 * whose callback fills the inputs through loadParameters. The save button checks both inputs and
 * sends them with grid as one pipe-joined value, and the save callback only shows a success or
 * failure toast.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class PersonParameterBusy extends AbsBusy {

	private Activity mContext;
	private View rootView;

	private boolean paramsIsShow = false;
	private EditText mEtPerTime, mEtPerDay;
	/**
	 * perTime and perDay hold the latest values and are written both by a load response and by a
	 * save click.
	 */
	private String perTime, perDay, grid;


	WSTask.TaskListener paramsSaveTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			Toast.makeText(mContext, mContext.getString(R.string.add_success),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, mContext.getString(R.string.add_failed),
					Toast.LENGTH_LONG).show();
		}
	};

	WSTask.TaskListener loadTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				// CPAR11 goes to the first input and CPAR12 to the second.
				XMLObject o = (XMLObject) result;
				perTime = o.getContent().get("CPAR11");
				perDay = o.getContent().get("CPAR12");
				loadParameters();
			}
		}

		// A failed load is ignored, and the inputs keep whatever they showed before.
		@Override
		public void onError(String action, String errcode, Exception ex) {

		}
	};

	public PersonParameterBusy(Activity context, View view) {
		super(context, view);
	}

	@Override
	public void init() {
		// Context and view are taken from the base class rather than from the constructor
		// arguments.
		mContext = getContext();
		rootView = getView();
		// grid is read only once here, so a grid stored later is not used until init runs again.
		grid = mContext.getSharedPreferences(Settings.SETTINGS, Context.MODE_PRIVATE).getString("grid", "");

		mEtPerTime = (EditText) rootView.findViewById(R.id.et_per_time);
		mEtPerDay = (EditText) rootView.findViewById(R.id.et_per_day);
		RelativeLayout rlParams = (RelativeLayout) rootView
				.findViewById(R.id.rl_params);
		final RelativeLayout rlParamsInput = (RelativeLayout) rlParams
				.findViewById(R.id.rl_person_params);
		final ImageView ivToLeft = (ImageView) rootView
				.findViewById(R.id.iv_toleft_4);
		rlParams.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// paramsIsShow tracks the panel state. Each expand fetches fresh values from the
				// server before showing the panel, while collapsing only hides it and swaps the
				// arrow icon back.
				if (!paramsIsShow) {
					loadParamtetersData();
					rlParamsInput.setVisibility(View.VISIBLE);
					ivToLeft.setImageResource(R.drawable.expandable_tag_s);
					paramsIsShow = true;
				} else {
					rlParamsInput.setVisibility(View.GONE);
					ivToLeft.setImageResource(R.drawable.right_logo);
					paramsIsShow = false;
				}
			}
		});

		Button saveParameter = (Button) rootView
				.findViewById(R.id.btn_save_params);
		saveParameter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etPerTime = (EditText) rootView
						.findViewById(R.id.et_per_time);
				EditText etPerDay = (EditText) rootView
						.findViewById(R.id.et_per_day);
				perTime = etPerTime.getText().toString();
				perDay = etPerDay.getText().toString();
				// \d+ needs at least one digit and nothing else, so empty input, signs, spaces and
				// decimals such as "1.5" are rejected with the number error toast.
				if (perTime.matches("\\d+") && perDay.matches("\\d+")) {
					HashMap<String, String> params = new HashMap<String, String>();
					// For inputs 30 and 5 with grid g1, the server receives the single value
					// "30|5|g1".
					params.put("PAR.3", perTime + "|" + perDay + "|" + grid);
					new WSTask(mContext, paramsSaveTask, "KK20016|setPersonPar",
							params, 0).execute();
				} else {
					Toast.makeText(mContext,
							"" + mContext.getString(R.string.e_number),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Nothing to set up here; all wiring happens in init.
	 */
	@Override
	public void setUpControl() {
	}

	public void loadParamtetersData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PAR.3", grid);
		new WSTask(mContext, loadTask, "KK20016|loadPersonPar", params,
				0).execute();
	}

	private void loadParameters() {
		// Blank values from the server are shown as "0", and the substituted "0" is also kept in
		// perTime and perDay.
		if (Tools.isEmpty(perTime)) {
			perTime = "0";
		}
		mEtPerTime.setText(perTime);
		if (Tools.isEmpty(perDay)) {
			perDay = "0";
		}
		mEtPerDay.setText(perDay);
	}

}
