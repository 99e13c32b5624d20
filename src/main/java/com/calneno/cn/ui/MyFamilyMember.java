/*
 * Shows the signed-in user and their family members from the web service, and lets the user add,
 * open or delete a member or pick which member is the active patient. loadFamily fetches the list;
 * loadFamilyListener rebuilds familyDatas with the user's own row first, and the inner adapter
 * draws rows from that shared list. The editState, checkState and positions fields are shared
 * between the click handlers and the callbacks. Picking a member starts a chain of calls: the
 * switch request, then saving that member's details into Settings and SharedPreferences, then
 * loading their treatment cards, and finally dofinish.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.AvatarUtil;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.WSTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFamilyMember extends Activity {
	private Activity context;
	private familyMemberAdapter adapter;
	private List<HashMap<String, String>> familyDatas = new ArrayList<HashMap<String, String>>();
	private ListView listView;
	private LinearLayout back;
	private LinearLayout rightEdit;
	private ImageView addMember;
	/**
	 * When true, rows show delete buttons and hide the select control, and both adding and opening
	 * rows are ignored.
	 */
	private boolean editState = false;// 编辑状态-默认false
	private TextView titleHead;
	private SharedPreferences settings;
	private TextView editText;
	/**
	 * CBGLRID of the row drawn as selected. While it is empty, getView fills it from the stored
	 * treatment GRID, so the first draw marks the current patient.
	 */
	private String checkState = "";// 选中状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_family_member);
		setupView();
		loadFamily();

	}

	/**
	 * 初始化view视图
	 */
	private void setupView() {
		// The right-hand header button toggles delete mode. Its label reads "删除" while not editing
		// and "完成" while editing.
		rightEdit = (LinearLayout) findViewById(R.id.details);
		rightEdit.setVisibility(View.VISIBLE);
		editText = (TextView) findViewById(R.id.right_function);
		editText.setText("删除");
		listView = (ListView) findViewById(R.id.familylist);
		listView.setDivider(null);
		adapter = new familyMemberAdapter();
		listView.setAdapter(adapter);
		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText("就诊人管理");
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		addMember = (ImageView) findViewById(R.id.house);
		addMember.setBackgroundResource(R.drawable.add_family_member);
		addMember.setVisibility(View.GONE);
		LinearLayout addFamilyMember = (LinearLayout) findViewById(R.id.add_family_member);
		addFamilyMember.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!editState) {/* 非编辑状态才可以添加就诊人 */
					if (StringUtils.isNull(Settings.getGrid(context))) {
						ToastShowUtil.showToast(context, "请先完善个人信息");
					} else {

						// canAdd is set true by loadFamilyListener when the server list has five
						// or more entries. In that case only a warning dialog is shown and the add
						// screen is not opened.
						if (canAdd) {
							final CustomAlertDialog alert = new CustomAlertDialog(context,
									getString(R.string.add_warming_info));
							alert.setOnPositiveClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.getDialog().dismiss();
								}
							});
						} else {
							Intent intent = new Intent(context, FamilyMemberActivity.class);
							// Request code 0 is shared with the row clicks. onActivityResult
							// reloads the list on RESULT_OK, whatever the request code.
							context.startActivityForResult(intent, 0);
						}
					}
				}
			}
		});
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		rightEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editState) {// 编辑状态
					editState = false;
					editText.setText("删除");

				} else {
					editState = true;
					editText.setText("完成");
				}
				try {
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			loadFamily();
		}
	}

	/**
	 * Reads and writes the outer familyDatas field directly, so loadFamilyListener's changes show
	 * up after notifyDataSetChanged.
	 */
	class familyMemberAdapter extends BaseAdapter {

		/**
		 * 刷新就诊人列表
		 */
		public void setDeviceList(ArrayList<HashMap<String, String>> mList) {
			if (mList != null) {
				// Replaces the shared list with a shallow copy of mList, so later edits to mList
				// do not change the rows.
				familyDatas = (ArrayList<HashMap<String, String>>) mList
						.clone();
				notifyDataSetChanged();
			}
		}

		public void clearDeviceList() {
			if (familyDatas != null) {
				familyDatas.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return familyDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return familyDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if ("".equals(checkState)) {
				// 如果自定义选中的为空则默认选中登录照护的就诊人
				checkState = Settings.getTreatmentGRID(context);
			}
			// Only used as-is when a new row view is inflated; a recycled view gives back the
			// holder stored in its tag.
			HolderView holder = new HolderView();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.familymember_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.relation = (TextView) convertView.findViewById(R.id.relation);
				holder.delet = (RelativeLayout) convertView.findViewById(R.id.deletperson);
				holder.checkMember = (LinearLayout) convertView.findViewById(R.id.checked_member);
				holder.imgRing = (ImageView) convertView.findViewById(R.id.check_img);
				holder.rightRow = (ImageView) convertView.findViewById(R.id.right_row);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			if (holder != null) {
				// An empty CGX marks the user's own row, because addPersonInfo stores "" there.
				final String relation = familyDatas.get(position).get("CGX");
				if (editState) {/* 编辑状态 */
					holder.checkMember.setVisibility(View.INVISIBLE);
				} else {/* 非编辑状态 */
					holder.checkMember.setVisibility(View.VISIBLE);
				}
				// Only rows with a relation get a delete button in edit mode, so the user's own
				// row can never be deleted here.
				if (!TextUtils.isEmpty(relation)
						&& !"".equals(relation)) {
					holder.relation.setText("(" + relation + ")");
					if (editState) {
						holder.delet.setVisibility(View.VISIBLE);
						holder.rightRow.setVisibility(View.GONE);
					} else {
						holder.delet.setVisibility(View.GONE);
						holder.rightRow.setVisibility(View.VISIBLE);
					}
				} else {
					holder.relation.setText("(我)");
					holder.delet.setVisibility(View.GONE);
					if (editState) {
						holder.rightRow.setVisibility(View.GONE);
					} else {
						holder.rightRow.setVisibility(View.VISIBLE);
					}
				}
				holder.name.setText(familyDatas.get(position).get("CXM"));
				// The row whose CBGLRID equals checkState gets not_check_ring and every other row
				// gets check_ring.
				if (familyDatas.get(position)
						.get("CBGLRID").equals(checkState)) {
					holder.imgRing
							.setBackgroundResource(R.drawable.not_check_ring);
				} else {
					holder.imgRing
							.setBackgroundResource(R.drawable.check_ring);
				}
			}
			// Listeners are set again on every bind so that a recycled view captures the current
			// position.
			holder.checkMember.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// With a single row, which is only the user's own, tapping does nothing.
					// Otherwise the tap moves the selection before the server replies;
					// changeListener.onError puts it back.
					if (familyDatas.size() != 1) {
						// Remembered so changeListener.onSuccess knows which row's details to
						// save.
						positions = position;
						HashMap<String, String> hashMap = familyDatas.get(position);
						checkState = hashMap.get("CBGLRID");
						adapter.notifyDataSetChanged();
						String cgrid = hashMap.get("CBGLRID");
						String relation = hashMap.get("IGX");
						HashMap<String, String> maps = new HashMap<String, String>();
						maps.put("CGRID", cgrid);
						maps.put("IGX", relation);
						new WSTask(context, changeListener, "KK20002|changeFamily", maps,
								2).execute();
					}
				}
			});
			holder.delet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Passes the row's CBGLRID, CNC and IGX to showDeleteFamilyDialog.
					showDeleteFamilyDialog(
							familyDatas.get(position)
									.get("CBGLRID"),
							familyDatas.get(position)
									.get("CNC"),
							familyDatas.get(position)
									.get("IGX"));
				}
			});
			return convertView;
		}
	}

	class HolderView {

		TextView name;
		TextView relation;
		RelativeLayout delet;
		LinearLayout checkMember;
		ImageView imgRing;
		ImageView rightRow;
	}

	// 加载家庭成员
	private void loadFamily() {
		// The member list request sends no parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		WSTask getTask = new WSTask(context, loadFamilyListener,
				"KK20015|getFamilyMembers", params, 1);
		getTask.execute();
	}

	private boolean canAdd = false;

	/**
	 * Rebuilds familyDatas from the server reply and reinstalls the row click handler.
	 */
	WSTask.TaskListener loadFamilyListener = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			try {
				if (result != null) {
					familyDatas.clear();
					XMLObjectList lists = (XMLObjectList) result;
					if (lists.getContent().size() > 0) {
						rightEdit.setVisibility(View.VISIBLE);
					} else {
						// With no members returned, delete mode is forced off and the toggle is
						// hidden, so the own row can't be left in edit mode.
						editState = false;
						editText.setText("删除");
						rightEdit.setVisibility(View.GONE);
					}
					// For example, five server entries set canAdd to true, and the list then shows
					// six rows because the own row is added.
					if (lists.getContent().size() >= 5) {
						canAdd = true;
					} else {
						canAdd = false;
					}
					// The own row is added before the server rows, so it is always at position 0.
					addPersonInfo();
					familyDatas.addAll(lists.getContent());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(final AdapterView<?> parent,
								final View view, final int position, final long id) {
							if (!editState) {/* 成员信息 */
								Intent intent = null;

								String relation = familyDatas.get(position).get("CGX");

								// Rows with no relation or with "本人" open the personal profile
								// editor. Other rows open the member screen in view mode with
								// their fields passed as extras.
								if (TextUtils.isEmpty(relation)
										|| "".equals(relation)
										|| "本人".equals(relation)) {
									intent = new Intent(context, EditPersonInfoActivity.class);
								} else {
									intent = new Intent(context,
											FamilyMemberActivity.class);
									intent.putExtra("memberID", familyDatas
											.get(position)
											.get("CBGLRID"));
									intent.putExtra("CGX", familyDatas
											.get(position).get("CGX"));
									intent.putExtra("IGX", familyDatas
											.get(position).get("IGX"));
									intent.putExtra("CXM", familyDatas
											.get(position).get("CXM"));
									intent.putExtra("CNC", familyDatas
											.get(position).get("CNC"));
									intent.putExtra("CXB", familyDatas
											.get(position).get("CXB"));
									intent.putExtra("CSFZH", familyDatas
											.get(position).get("CSFZH"));
									intent.putExtra("AVATAR", familyDatas
											.get(position).get("AVATAR"));
									intent.putExtra("FILENAME", familyDatas
											.get(position).get("CDAQYMC"));
									intent.putExtra("FILENABM", familyDatas
											.get(position).get("CDAQYBM"));
									intent.putExtra("FILENAURL", familyDatas
											.get(position).get("CJKDAURL"));
									intent.putExtra("add", "see");
								}

								context.startActivityForResult(intent, 0);
							}
						}
					});
				}
			} catch (Exception e) {
				// Any failure while parsing is logged and then shown with the same toast as a
				// network error.
				Record.trackErrorEvent(context, "2", "9999", "02", e,
						"加载家庭成员", null);
				e.printStackTrace();
				onError(null, null, null);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(context,
					context.getString(R.string.e_load),
					Toast.LENGTH_LONG).show();
		}

		// Builds display names: each member's CNC in order, then the user's own name with "(我)"
		// last. For example, 3 members give 4 entries, with the user's own name at index 3.
		private String[] toArray(List<HashMap<String, String>> datas) {
			String[] names = new String[datas.size() + 1];
			for (int i = 0; i < datas.size(); i++) {
				names[i] = datas.get(i).get("CNC");
			}
			names[datas.size()] = Settings.getMyName(context) + "(我)";
			return names;
		}
	};

	/**
	 * 添加自己的信息
	 */
	private void addPersonInfo() {
		// Builds the user's own row from stored Settings so it has the same keys as server rows.
		// The empty CGX is what getView and the click handler use to spot it, and IGX is fixed at
		// "9".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CSFZH", Settings.getSFZH(context));
		map.put("CGX", "");
		map.put("CBGLRID", Settings.getGrid(context));
		map.put("CGLRID", Settings.getGrid(context));
		map.put("CNC", Settings.getMyNickName(context));
		map.put("CXM", Settings.getMyName(context));
		map.put("IGX", "9");
		map.put("CXB", Settings.getMySex(context));
		map.put("CDAQYBM", Settings.getMyFileBM(context));
		map.put("CDAQYMC", Settings.getMyFileName(context));
		map.put("CJKDAURL", Settings.getMyFileURL(context));
		familyDatas.add(map);
	}

	AlertDialog dialog;

	private void showDeleteFamilyDialog(final String cgrid,
			final String nickName, final String relation) {
		final CustomAlertDialog deleteDialog;
		// A nickname equal to the stored nickname means the chosen patient. For that row the
		// dialog has no cancel button, and confirming only leaves delete mode without deleting.
		if (nickName.equals(Settings
				.getNickName(context))) {
			deleteDialog = new CustomAlertDialog(context, context
					.getString(R.string.familymember_info_sure_delete));
			deleteDialog.hiddenCancel();
		} else {
			deleteDialog = new CustomAlertDialog(context, context
					.getString(R.string.family_info_sure_delete));
		}
		dialog = deleteDialog.getDialog();
		final AlertDialog window = deleteDialog.getDialog();
		deleteDialog.setOnPositiveClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				if (nickName.equals(Settings
						.getNickName(context))) {
					editState = false;
					editText.setText("删除");
					window.dismiss();
					adapter.notifyDataSetChanged();
				} else {
					// For any other row, this sends a delete request for the member's id with the
					// user's own GRID and the relation code. deleteFamilyTask reloads the list if
					// it succeeds.
					params.put("CBGLRID", cgrid);
					params.put("CGLRID", Settings.getGrid(context));
					params.put("IGX", relation);
					new WSTask(context, deleteFamilyTask,
							"KK20015|deleteFamilyRelation",
							params, 0).execute();
					window.dismiss();
				}
			}
		});
		deleteDialog.setOnNegativeBtnClick(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				window.dismiss();
			}
		});
	}

	/**
	 * On success the list is fetched again rather than edited in place.
	 */
	WSTask.TaskListener deleteFamilyTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			loadFamily();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			ToastShowUtil.showToast(context,
					R.string.e_operation);
		}
	};
	/**
	 * Index of the row last tapped in the select control.
	 */
	private int positions = 0;
	WSTask.TaskListener changeListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// The guard stops get(positions) from failing when the list was cleared.
			if (familyDatas.size() != 0) {
				HashMap<String, String> hashMap = familyDatas.get(positions);
				String cgrid = hashMap.get("CBGLRID");
				String cnc = hashMap.get("CNC");
				String cxm = hashMap.get("CXM");
				String cgx = hashMap.get("CGX");
				String idcard = hashMap.get("CSFZH");
				String sex = hashMap.get("CXB");
				String fileName = hashMap.get("CDAQYMC");
				String fileURL = hashMap.get("CJKDAURL");
				String fileBM = hashMap.get("CDAQYBM");
				Settings.setTreatmentGrid(context, cgrid);
				try {
					// Deletes every file in the person avatar folder, then decodes the Base64
					// avatar from the reply and stores it under the member's id. Errors here are
					// only printed, so the profile fields below are still saved.
					File uploadPicture = new File(IOUtils.KK_DIR + "/person");
					File[] oldFiles = uploadPicture.listFiles();
					for (File file : oldFiles != null ? oldFiles : new File[0]) {
						if (file.exists()) {
							file.delete();
						}
					}
					if (result != null) {
						String avatarDataWithHead = ((XMLDataObject) result).getData();
						byte[] avatarData = Base64.decode(avatarDataWithHead, Base64.DEFAULT);
						AvatarUtil.store(avatarData, cgrid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The member's details go into Settings and also, under fixed keys, into the
				// "settings" preferences. commit writes them before the next steps run.
				Settings.setTreatmentCNC(context, cnc);
				Settings.setNickName(context, cnc);
				Settings.setName(context, cxm);
				Settings.setRelationShip(context, cgx);
				Settings.setIDCard(context, idcard);
				Editor edit = settings.edit();
				edit.putString("treatment_cnc", cnc);
				edit.putString("nickname", cnc);
				edit.putString("name", cxm);
				edit.putString("relation", cgx);
				edit.putString("igx", hashMap.get("IGX"));
				edit.putString("idcard", idcard);
				edit.putString("sex", sex);
				edit.putString("fileName", fileName);
				edit.putString("fileBM", fileBM);
				edit.putString("fileUrl", fileURL);
				edit.commit();
				Toast.makeText(
						context,
						context.getString(R.string.select_family_s) + cxm,
						Toast.LENGTH_LONG).show();
				YiXinApp.message = context.getString(R.string.user_must_content);
				// The card query's callbacks both end in dofinish, so a successful switch always
				// navigates away.
				loadTreatmentCard();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(context,
					context.getString(R.string.select_family_f),
					Toast.LENGTH_LONG).show();
			// 切换失败时恢复为当前就诊人的选中状态
			checkState = Settings.getTreatmentGRID(context);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 加载医疗卡号
	 */
	private void loadTreatmentCard() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses the treatment GRID that changeListener has just saved, so the cards belong to the
		// newly chosen member.
		map.put("GRID", Settings.getTreatmentGRID(context));
		WSTask task = new WSTask(context, loadTreatmentListener,
				"KK20111|queryTreatmentCard", map, 1, false);
		task.execute();
	}

	WSTask.TaskListener loadTreatmentListener = new WSTask.TaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLObjectList list = (XMLObjectList) result;
				ArrayList<HashMap<String, String>> content = list.getContent();
				List<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
				arrayList.addAll(content);

				HashMap<String, String> cardMap = new HashMap<String, String>();
				// Keeps only cards whose BENABLE is "1", keyed by CJGBM. Two enabled cards with
				// the same CJGBM leave only the later card number.
				for (int i = 0; i < content.size(); i++) {
					HashMap<String, String> hashMap = arrayList.get(i);
					if (hashMap.get("BENABLE").equals("1")) {
						cardMap.put(hashMap.get("CJGBM"),
								hashMap.get("CYLKH"));
					}
				}
				TreatmentCardDBUtils.setCard(context, cardMap);
			}
			// Runs even when the reply is null, and onError also calls it.
			dofinish();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Log.i("bbb", "----登录查询医疗卡号出错了-------");
			dofinish();
		}

	};

	private void dofinish() {
		Intent i = getIntent();
		// When opened with the appointment extra, this asks the caller to refresh user data and
		// closes. Otherwise it opens the main screen on the person centre tab with refresh extras,
		// and this activity stays on the back stack.
		if (i.getBooleanExtra("appointment", false)) {
			Settings.setRefreshUser(context, true);
			context.finish();
		} else {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("to", "TAG_PERSON_CENTER");
			intent.putExtra("paySucess", true);
			intent.putExtra("refresh", true);
			startActivity(intent);
		}
	}
}
