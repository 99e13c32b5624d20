/*
 * Shows a dialog with a rating bar preset to the rating given at construction and reports the
 * chosen rating. The button wiring lives in setController, which createView calls, while initData
 * does nothing.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.calneno.cn.R;

/**
 * <br/>Title 情绪控制view
 *
 */
public class HealthDiaryMoodDialogView extends AbsView {

	private CustomViewDialog dialog;
	private RatingBar bar;
	private View pMoodView;
	private float rating;
	public HealthDiaryMoodDialogView(Activity context, int requestCode, OnCompleteListener listener, float rating) {
		super(context, requestCode, listener);
		this.rating = rating;
	}

	@Override
	public View createView() {
		pMoodView = mContext.getLayoutInflater().inflate(R.layout.health_add_mood, null);
		dialog = new CustomViewDialog(mContext, pMoodView);
		bar = (RatingBar) pMoodView.findViewById(R.id.ratingBar1);
		// Starts the bar at the rating passed to the constructor.
		bar.setRating(rating);
		setController();
		return null;
	}
	
	
	private void setController(){
		Button btnSave = (Button)pMoodView.findViewById(R.id.save_mood);
		Button btnCacle = (Button)pMoodView.findViewById(R.id.cancle);
		btnCacle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float rating = bar.getRating();
				// The rating is sent as its float text under the key NXQ, e.g. 3.5 as "3.5".
				// Cancel closes the dialog without calling the listener.
				listener.onComplete(REQUEST_CODE, "NXQ", String.valueOf(rating));
				dialog.close();
				
			}
		});
	}

	@Override
	public void initData() {

	}

}
