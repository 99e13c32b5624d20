/*
 * Shows a tip popup two seconds after notifyTip, from a worker thread that posts the action code
 * to a Handler. NOTIFY_MANAGER_DETAIL centres the tip, NOTIFY_DETAIL_PUSH_MORE places it at the
 * right edge, and any other code, NOTIFY_MAIN_TIP included, drops it below the parent view.
 * Tapping the tip sends NOTIFY_POPWINDOW_DISMISS, which calls the listener and then dismisses the
 * window. Static helpers keep per-key counters in a private preferences file so callers can tell
 * whether a tip was already shown.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.webservice.WSTask;

/**
 * 
 * <p>
 * Title: Tips
 * </p>
 * <p>
 * Description: 可以在 notifyTip() 传入弹出初始位置的提示弹窗
 * </p>
 */
public class TipsView implements View.OnClickListener {

	public static final String FILE_PREFERENCES_GUIDE = "fl_guide_preference";
	public static final String KEY_NOTIFY_MAIN_TIP = "fl.main.tip";
	public static final String KEY_NOTIFY_DETAIL_PUSH_MORE = "fl.detail.more";
	public static final String KEY_NOTIFY_MANAGER_DETAIL = "fl.manager.detail";
	/**
	 * Shares the handler switch with the action codes, so it must stay different from every value
	 * passed to notifyTip.
	 */
	public static final int NOTIFY_POPWINDOW_DISMISS = 23;
	public static final int NOTIFY_MAIN_TIP = 0;
	public static final int NOTIFY_DETAIL_PUSH_MORE = 1;
	public static final int NOTIFY_MANAGER_DETAIL = 8;

	private int mAction;
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopWin;
	private View mParentView;
	private WSTask.TaskListener listener;
	private String mText;

	public TipsView(Activity activity, WSTask.TaskListener taskListener) {
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		listener = taskListener;
	}

	/**
	 * Created without a Looper argument, so it binds to the constructing thread's looper;
	 * construct TipsView on the UI thread so popups open there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case NOTIFY_MANAGER_DETAIL:
					showNotifyAsCenter1();
					break;
				case NOTIFY_DETAIL_PUSH_MORE:
					showNotifyAsLeft();
					break;
				case NOTIFY_POPWINDOW_DISMISS:
					try {
						// The listener is called only if a popup is actually showing, and before
						// it is dismissed.
						if (mPopWin != null && mPopWin.isShowing()) {
							listener.onSuccess("", null);
							mPopWin.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default:
					showNotifyAsDrop();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 
	 * @param aParent
	 *            开始显示位置
	 * @param aText
	 *            Tip内容
	 * @param aAction
	 *            动作
	 */
	public void notifyTip(View aParent, String aText, int aAction) {
		// These fields are read when the delayed thread fires, so a second call within two seconds
		// makes both threads use the later parent, text and action.
		mParentView = aParent;
		mText = aText;
		mAction = aAction;
		new Thread() {
			@Override
			public void run() {
				try {
					// If the thread is interrupted, the message is sent at once instead of after
					// the full delay.
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(mAction);
			}
		}.start();
	}

	/**
	 * 
	 * <p>
	 * Title: showNotifyAsDrop 在parent 下边显示
	 * </p>
	 * 
	 * @return PopupWindow
	 */
	public PopupWindow showNotifyAsDrop() {
		try {
			// Each show builds a new window and stores it in mPopWin, which the dismiss branch
			// then closes.
			mPopWin = getPopWindow();
			mPopWin.showAsDropDown(mParentView);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return mPopWin;
	}

	/**
	 * 
	 * <p>
	 * Title: showNotifyAsLeft 在窗口右侧垂直居中显示
	 * </p>
	 * 
	 * @return
	 */
	public PopupWindow showNotifyAsLeft() {
		try {
			mPopWin = getPopWindow();
			mPopWin.showAtLocation(mParentView, Gravity.RIGHT | Gravity.CENTER_VERTICAL, -20, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return mPopWin;
	}

	/**
	 * 
	 * <p>
	 * Title: showNotifyAsBottom
	 * </p>
	 * <p>
	 * Description: 在底部显示
	 * </p>
	 * 
	 * @return
	 */
	public PopupWindow showNotifyAsBottom() {
		try {
			mPopWin = getPopWindow();
			mPopWin.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mPopWin;
	}

	/**
	 * 
	 * <p>
	 * Title: showNotifyAsCenter1
	 * </p>
	 * <p>
	 * Description: 在中间显示
	 * </p>
	 * 
	 * @return
	 */
	public PopupWindow showNotifyAsCenter1() {
		try {
			mPopWin = getPopWindow();
			mPopWin.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mPopWin;
	}

	/**
	 * 
	 * <p>
	 * Title: getPopWindow
	 * </p>
	 * 
	 * @return
	 */
	public PopupWindow getPopWindow() {
		// A new view is inflated for each popup, so it shows the current mText.
		View _tipView = getTipButton();
		mPopWin = new PopupWindow(_tipView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		mPopWin.setOutsideTouchable(true);
		return mPopWin;
	}

	/**
	 * 
	 * <p>
	 * Title: getTipButton tip 布局
	 * </p>
	 * <p>
	 * Description: 获取一个点击即关闭的提示布局对象
	 * </p>
	 * 
	 * @return View
	 */
	public View getTipButton() {
		View _view = mLayoutInflater.inflate(R.layout.treatment_tip_view, null);
		TextView view = (TextView) _view.findViewById(R.id.know);
		TextView tip_content = (TextView) _view.findViewById(R.id.tip_content);
		// The click listener is set on the whole inflated layout, so a tap anywhere on the tip
		// dismisses it.
		_view.setOnClickListener(this);
		tip_content.setText(mText);
		return _view;
	}

	@Override
	public void onClick(View v) {
		// Dismissal goes through the handler so it follows the same listener-then-dismiss path on
		// the handler's thread.
		mHandler.sendEmptyMessage(NOTIFY_POPWINDOW_DISMISS);
	}

	/**
	 * 设置提示
	 * 
	 * @param aActivity
	 * @param aKey
	 */
	public static void setNotifyFalseByKey(Activity aActivity, String aKey) {
		SharedPreferences.Editor editor = getShareUserPreferences(aActivity)
				.edit();
		// Replaces any stored count for the key with 100.
		editor.putInt(aKey, 100);
		// commit writes to disk synchronously before it returns.
		editor.commit();
	}

	/**
	 * 提示记录自加
	 * 
	 * @param aActivity
	 * @param aKey
	 */
	public static void addOpenCount(Activity aActivity, String aKey) {
		SharedPreferences.Editor editor = getShareUserPreferences(aActivity)
				.edit();
		// Reads the old count, which is 0 for an unset key, so the first call stores 1.
		int count = getOpenCount(aActivity, aKey);
		count++;
		editor.putInt(aKey, count);
		editor.commit();
	}

	/**
	 * 用于判断提示显示没
	 * 
	 * @param aActivity
	 * @param aKey
	 *            如未设置过返回 0
	 * @return
	 */
	public static int getOpenCount(Activity aActivity, String aKey) {
		// Returns 0 for a key that has never been written.
		return getShareUserPreferences(aActivity).getInt(aKey, 0);
	}

	/**
	 * 获取全局的SharedPreferences
	 * 
	 * @param aActivity
	 * @return
	 */
	public static SharedPreferences getShareUserPreferences(Activity aActivity) {
		return aActivity.getSharedPreferences(FILE_PREFERENCES_GUIDE,
				Context.MODE_PRIVATE);
	}

}
