/*
 * Shows a doctor's schedule as a grid of up to seven days, each cell marking whether the morning,
 * the afternoon or both slots are open, and turns a tap on a slot into a registration request.
 * CreateView must run before refreshUI, because refreshUI uses the no-data text, content layout
 * and adapter that CreateView looks up and creates. The caller sets the public hospital,
 * department, doctor and card fields before any slot is tapped, since the click path copies them
 * into the launch intent. A tap passes through a login check and then a profile-name check before
 * it opens RegistrationInfoActivity.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.busy.OnCompleteListener;
import com.calneno.cn.model.DoctorWorkInfo;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.RegistrationInfoActivity;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DoctorDetailsRigisterView {

	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Schedule records read by the adapter; refreshUI swaps in the caller's list as is, so it may
	 * become null, and getCount then reports zero cells.
	 */
	private List<DoctorWorkInfo> dateWorkInfo = new ArrayList<DoctorWorkInfo>();
	private GridView gridView;
	private TextView noData;
	private LinearLayout content;
	private TableAdapter adapter;
	public String doctorName;
	public String hospitalName;
	public String departName;
	public String CYSBM;
	public String departID;
	public String hospitalID;
	public boolean needCard;
	public String timeType;

	public DoctorDetailsRigisterView(Activity cxt) {
		mContext = cxt;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Inflates with no parent, keeps the views that refreshUI needs and attaches one adapter that
	 * reads dateWorkInfo on every refresh.
	 */
	public View CreateView() {

		View view = mInflater.inflate(
				R.layout.doctor_details_register_info, null);
		gridView = (GridView) view.findViewById(R.id.gridview);
		noData = (TextView) view.findViewById(R.id.nodata);
		content = (LinearLayout) view.findViewById(R.id.content);
		adapter = new TableAdapter(mContext);
		gridView.setAdapter(adapter);
		return view;
	}

	/**
	 * A null or empty list switches to the no-data text, but the name, type and list are still
	 * stored and the grid is still told to redraw.
	 */
	public void refreshUI(List<DoctorWorkInfo> list, String name, String type) {

		if (list == null || list.size() == 0) {
			noData.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
		}
		this.doctorName = name;
		this.timeType = type;
		this.dateWorkInfo = list;

		adapter.notifyDataSetChanged();
	}

	public class TableAdapter extends BaseAdapter {

		Activity context;

		public TableAdapter(Activity c) {
			context = c;
		}

		/**
		 * Caps the grid at seven cells: ten records give 7, three records give 3, and a null list
		 * gives 0.
		 */
		@Override
		public int getCount() {

			// at most seven days are shown
			return (dateWorkInfo == null) ? 0
					: ((dateWorkInfo.size() <= 7) ? dateWorkInfo.size() : 7);
		}

		@Override
		public Object getItem(int position) {
			return dateWorkInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view tag. Any exception while
		 * binding is printed and the row is still returned, possibly only partly filled.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			try {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.doctor_table_item, null);

					holder = new ViewHolder();

					holder.scheculeDate = (TextView) convertView
							.findViewById(R.id.scheculeDate);
					holder.morning = (RelativeLayout) convertView
							.findViewById(R.id.morning);
					holder.noon = (RelativeLayout) convertView
							.findViewById(R.id.noon);
					holder.morning_tv = (TextView) convertView
							.findViewById(R.id.morning_tv);
					holder.morning_im = (ImageView) convertView
							.findViewById(R.id.morning_im);
					holder.noon_tv = (TextView) convertView
							.findViewById(R.id.noon_tv);
					holder.noon_im = (ImageView) convertView
							.findViewById(R.id.noon_im);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (holder != null) {
					DoctorWorkInfo item = dateWorkInfo.get(position);

					// Drops the first five characters of the date and puts the week text on a
					// second line. A date shorter than five characters throws and is caught below.
					holder.scheculeDate.setText(item.getDate().substring(5)
							+ "\n" + item.getWeek());

					// Morning code "1" shows only the morning slot, "2" only the afternoon slot
					// and "3" both. Any other code leaves the visibility a recycled row already
					// had. Listeners are attached whenever the code is non-null, including on
					// hidden views.
					if (item.getMorning() != null) {

						if (item.getMorning().equals("1")) {
							holder.morning_tv.setVisibility(View.VISIBLE);
							holder.morning_im.setVisibility(View.VISIBLE);
							holder.noon_tv.setVisibility(View.GONE);
							holder.noon_im.setVisibility(View.GONE);
						} else if (item.getMorning().equals("2")) {
							holder.morning_tv.setVisibility(View.GONE);
							holder.morning_im.setVisibility(View.GONE);
							holder.noon_tv.setVisibility(View.VISIBLE);
							holder.noon_im.setVisibility(View.VISIBLE);
						}

						else if (item.getMorning().equals("3")) {
							holder.morning_tv.setVisibility(View.VISIBLE);
							holder.morning_im.setVisibility(View.VISIBLE);
							holder.noon_tv.setVisibility(View.VISIBLE);
							holder.noon_im.setVisibility(View.VISIBLE);
						}

						// The morning text passes slot 1 and the afternoon text passes slot 2,
						// matching the 1/2 meaning documented on click.
						holder.morning_tv
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										click(position, 1);
									}
								});
						holder.noon_tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								click(position, 2);
							}
						});
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	
		/**
		 * 
		 * @param position
		 * @param morning_noon
		 *            1.上午 2.下午
		 */
		private void click(final int position, final int morning_noon) {

			// Each tap goes through three gates in order. Without a login it shows the login
			// dialog. With a blank or unset name it prompts to edit the profile. Otherwise it
			// opens registration. Exceptions anywhere here are swallowed.
			try {
				// Taken on every call, so a retry after login records the time of the retry, not
				// of the first tap.
				final String clickTime = DateUtils.getDateTime();
				DoctorWorkInfo item = dateWorkInfo.get(position);

				// Both completion callbacks retry the same position and slot only when the status
				// is 1. Any other status ends the tap with nothing opened.
				if (!Settings.isLogined(mContext)) {
					CommonsLogin commonsLogin = new CommonsLogin(context);
					commonsLogin
							.setOnCompleteListener(new OnCompleteListener() {

								@Override
								public void onComplete(int statusCode,
										String result) {
									if (statusCode == 1) {
										click(position, morning_noon);

									}
								}

								@Override
								public void onComplete(int result) {
									if (result == 1) {
										click(position, morning_noon);
									}
								}
							});

					commonsLogin.showLoginDialog();
				}

				else {

					// A missing name or the literal "未设置" blocks registration. Instead an alert
					// asks the user to set their info, and its positive button dismisses the alert
					// and opens EditPersonInfoActivity.
					if (StringUtils.isNull(Settings.getName(context))
							|| ("未设置".equals(Settings.getName(context)))) {

						final CustomAlertDialog alert = new CustomAlertDialog(
								context,
								context.getString(R.string.set_info));

						alert.setOnPositiveClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								alert.getDialog().dismiss();

								Intent it = new Intent(context,
										EditPersonInfoActivity.class);
								mContext.startActivity(it);
							}
						});

					}

					else {

						// Registration opens only for days whose morning code is non-null, the
						// same condition under which getView wires the slot listeners.
						if (item.getMorning() != null) {

							Intent intent = new Intent(context,
									RegistrationInfoActivity.class);

							intent.putExtra("hospitalName", hospitalName);
							intent.putExtra("departName", departName);
							intent.putExtra("departID", departID);
							intent.putExtra("doctorName", doctorName);
							intent.putExtra("treatmentDay", item.getDate());
							intent.putExtra("morning_noon", morning_noon + "");
							intent.putExtra("timeType", timeType);

							// Only for time type "1", remaining places are the maximum count minus
							// the count already taken, for example 20 - 14 = 6. If either value
							// fails to parse, the extra is left out and the launch still goes
							// ahead.
							if ("1".equals(timeType)) {
								try {
									int maxCount = Integer.parseInt(item
											.getMaxCount());
									int currentIndex = Integer.parseInt(item
											.getHaveCount());
									int lastNumber = maxCount - currentIndex;
									intent.putExtra("lastNumber", lastNumber);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// Slot 1 sends the morning times; any other slot value sends the
							// afternoon times.
							if (morning_noon == 1) {
								intent.putExtra("startTime",
										item.getMorningStartTime());
								intent.putExtra("endTime",
										item.getMorningEndTime());
							} else {
								intent.putExtra("startTime",
										item.getNoonStartTime());
								intent.putExtra("endTime",
										item.getNoonEndTime());
							}

							intent.putExtra("doctorType", item.getTypeID());

							intent.putExtra("money", item.getMoney());

							intent.putExtra("TreatmentID", hospitalID);
							intent.putExtra("count", item.getMaxCount());
							intent.putExtra("clickTime", clickTime);
							intent.putExtra("DoctorID", CYSBM);

							intent.putExtra("doctorTypeName",
									item.getTypeName());

							// The schedule id follows the slot: 2 uses the afternoon id, and
							// anything else uses the general index id.
							if (morning_noon == 2) {
								intent.putExtra("doctorPaibanID",
										item.getIndexNoonID());
							} else {
								intent.putExtra("doctorPaibanID",
										item.getIndexID());
							}

							intent.putExtra("needTreatmentCard", needCard);

							intent.putExtra("IGHLX", "2");

							mContext.startActivity(intent);
						}

					}

				}

			} catch (Exception e) {

			}

		}
	}

	/**
	 * Caches the row views looked up once per inflated row so recycled rows skip findViewById.
	 */
	private static final class ViewHolder {

		public TextView doc_name;
		// 日期
		public TextView scheculeDate;
		// 早上
		public RelativeLayout morning;
		// 下午
		public RelativeLayout noon;
		public TextView morning_tv;
		public ImageView morning_im;

		public TextView noon_tv;
		public ImageView noon_im;

	}

}
