/*
 * Builds a rating form with three rating bars and a text box, meant to be shown inside a Dialog
 * supplied through setDialog. Saving sends the ratings and text as one pipe-joined parameter
 * through WSTask; loadTask then reports the outcome with a toast. On success it calls the listener
 * with 0 and dismisses the dialog; on error the dialog stays open. Both handlers check for a null
 * dialog and listener, so those setters are optional.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.OnCompleteListener;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class CommentMedicineView {

	public CommentMedicineView(Activity activity){
		context = activity;
	}
	
	private Activity context;
	
	private Dialog dialog;
	private View view;
	private RatingBar bar1,bar2,bar3;
	private EditText mContent;
	private Button save;
	
	private OnCompleteListener listener;
	
	public View createView(final String cbm){
		// Inflated with no parent; the caller places the returned view in its dialog.
		view = context.getLayoutInflater().inflate(R.layout.comment_medicine_layout, null);
		bar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
		bar2 = (RatingBar) view.findViewById(R.id.ratingBar2);
		bar3 = (RatingBar) view.findViewById(R.id.ratingBar3);
		mContent = (EditText) view.findViewById(R.id.comment_content);
		save = (Button) view.findViewById(R.id.save);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String cnt  = mContent.getText().toString();
				// Nothing is sent for blank text; the user only gets a prompt toast.
				if(!StringUtils.isNull(cnt)){
					float rating1 = bar1.getRating();
					float rating2 = bar2.getRating();
					float rating3 = bar3.getRating();
					HashMap<String,String> params = new HashMap<String, String>();
					// For cbm "A1", grid "G", ratings 4, 3.5 and 5 and text "good" this gives
					// "A1|G|4.0|3.5|5.0|good".
					String par3 = cbm + "|" +Settings.getGrid(context)+ "|" + rating1+"|"+ rating2+"|"+ rating3+"|" + cnt;
					params.put("PAR.3", par3);
					new WSTask(context, loadTask, "KK20073|commentMedicine", params, 2).execute();
				}else{
					Toast.makeText(context, "写点啥吧？", Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
	
	/**
	 * Receives the WSTask result for the save request.
	 */
	WSTask.TaskListener loadTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object data) {
			Toast.makeText(context, "评论成功!", Toast.LENGTH_LONG).show();
			if(listener != null){
        		listener.onComplete(0);
        	}
			// Skips the dismiss once the activity is finishing, since its window may already be
			// going away.
			if(dialog != null && !context.isFinishing()){
				dialog.dismiss();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception err) {
			// Leaves the dialog open and the listener uncalled, so the user can retry.
			Toast.makeText(context, "评论失败!", Toast.LENGTH_LONG).show();
		}
	};

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	public void setListener(OnCompleteListener commentListener) {
		listener = commentListener;
	}
	
}
