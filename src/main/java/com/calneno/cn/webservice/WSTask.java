/*
 * Runs one web-service request on a background thread and reports the outcome to a TaskListener.
 * onPreExecute may show a loading dialog. doInBackground chooses a NetAPI factory from
 * mRequestType, and for most types from whether URL is set. onPostExecute dismisses the dialog and
 * reads the result as an XMLErrorInfo. Code "400" shows a poor-network toast, code "202" queues a
 * fresh copy of the task on YiXinApp.pendingTaskQueue and starts a login, and any other result
 * goes to onError or onSuccess depending on hasError.
 */
package com.calneno.cn.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.model.XMLErrorInfo;
import com.calneno.cn.util.LogUtils;
import com.calneno.cn.util.NetworkUtil;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.UserTask;
import com.calneno.cn.view.CustomViewDialog;

import java.util.HashMap;

public class WSTask extends UserTask<Void, Void, Object> {

	public static final int REQUEST_OBJECT = 0;

	public static final int REQUEST_LIST_OBJECT = 1;

	public static final int REQUEST_DATA_OBJECT = 2;

	public static final int REQUEST_ELEMENT_OBJECT = 3;

	public static final int REQUEST_IMAGE_OBJECT = 4;

	public static final int REQUEST_SUMMARY_OBJECT = 5;

	public static final int REQUEST_PAY_OBJECT = 6;

	public static final int REQUEST_PAY_TREATMENT = 7;

	public static final int REQUEST_SERVICE = 8;

	public static final int REQUEST_GUIDANCE_OBJECT = 100;

	public static final int REQUEST_HOSPITAL_INFO = 101;

	/**
	 * In onError, the first argument is the server's error code instead of the action when the
	 * server sent a non-empty message.
	 */
	public interface TaskListener {
		void onSuccess(String action, Object result);

		void onError(String action, String errorMessage, Exception reason);
	}

	/**
	 * Null when a constructor without a URL is used. For most request types a null or empty URL
	 * selects the factory's default endpoint.
	 */
	private String URL;

	private final LogUtils mLog = LogUtils.getLog(WSTask.class);

	private Activity mContext;

	private TaskListener mTaskListener;

	private CustomViewDialog mProgressDialog;

	private String mAction;

	private String mErrorCode;

	private WSTask mTask;

	/**
	 * Set only when doInBackground throws; otherwise it is null. It is handed to every onError
	 * call.
	 */
	private Exception mReason;

	/**
	 * Read by every request type except REQUEST_PAY_OBJECT, which reads mParameterObject instead.
	 */
	private HashMap<String, String> mParameter;

	private HashMap<String, Object> mParameterObject;

	private int mRequestType;

	private boolean needLoadingDialog = true;

	public WSTask(Activity ctx, TaskListener listener, String action, HashMap<String, String> param, int requestType,
			String URL) {
		mContext = ctx;
		this.mTaskListener = listener;
		this.mParameter = param;
		this.mAction = action;
		this.mTask = this;
		this.mRequestType = requestType;
		this.URL = URL;
	}

	public WSTask(Activity ctx, TaskListener listener, String action, HashMap<String, String> param, int requestType) {
		mContext = ctx;
		this.mTaskListener = listener;
		this.mParameter = param;
		this.mAction = action;
		this.mTask = this;
		this.mRequestType = requestType;
	}

	public WSTask(Activity ctx, TaskListener listener, String action, HashMap<String, String> param, int requestType,
			boolean needLoadingDialog) {
		mContext = ctx;
		this.mTaskListener = listener;
		this.mParameter = param;
		this.mAction = action;
		this.mTask = this;
		this.mRequestType = requestType;
		this.needLoadingDialog = needLoadingDialog;
	}

	public WSTask(Activity ctx, TaskListener listener, String action, HashMap<String, String> param, int requestType,
			String URL, boolean needLoadingDialog) {
		mContext = ctx;
		this.mTaskListener = listener;
		this.mParameter = param;
		this.mAction = action;
		this.mTask = this;
		this.mRequestType = requestType;
		this.URL = URL;
		this.needLoadingDialog = needLoadingDialog;
	}

	/**
	 * This is the only constructor that fills mParameterObject, so it is the one to use for
	 * REQUEST_PAY_OBJECT. It leaves needLoadingDialog at true.
	 */
	public WSTask(Activity ctx, TaskListener listener, String action, HashMap<String, Object> param, int requestType,
			Object obj, String URL) {
		mContext = ctx;
		this.mTaskListener = listener;
		this.mParameterObject = param;
		this.mAction = action;
		this.mTask = this;
		this.mRequestType = requestType;
		this.URL = URL;
	}

	@Override
	protected void onPreExecute() {
		if (mContext != null) {

			View loading = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);

			// No dialog is attached to an Activity that is already finishing; in that case
			// mProgressDialog stays null.
			if (needLoadingDialog && !mContext.isFinishing()) {
				mProgressDialog = new CustomViewDialog(mContext, loading);
				mProgressDialog.getDialog().show();

			}
		}
	}

	@Override
	public Object doInBackground(Void... params) {

		try {

			Object obj = null;

			// When there is no context or this check fails, no request is made and the result is
			// an XMLErrorInfo with code "400", which onPostExecute turns into the poor-network
			// toast.
			if (mContext != null && NetworkUtil.isNetworkRoaming(mContext)) {

				if (mRequestType == REQUEST_OBJECT) {
					obj = NetAPI.RequestFactory(mContext, mAction, mParameter);
				} else if (mRequestType == REQUEST_LIST_OBJECT) {
					// If the URL-specific list call throws, the request is retried once through
					// the default list factory. A second failure reaches the outer catch.
					try {
						if (URL != null && !"".equals(URL)) {
							obj = NetAPI.RequestHospitalListFactory(mContext, mAction, mParameter, URL);
						} else {
							obj = NetAPI.RequestListFactory(mContext, mAction, mParameter);
						}
					} catch (Exception e) {
						obj = NetAPI.RequestListFactory(mContext, mAction, mParameter);
					}
				} else if (mRequestType == REQUEST_DATA_OBJECT) {

					obj = NetAPI.RequestDataFactory(mContext, mAction, mParameter);

				} else if (mRequestType == REQUEST_ELEMENT_OBJECT) {

					try {

						if (URL != null && !"".equals(URL)) {
							obj = NetAPI.RequestHosElementFactory(mContext, mAction, mParameter, URL);
						} else {
							obj = NetAPI.RequestElementFactory(mContext, mAction, mParameter);
						}

					} catch (Exception e) {

						obj = NetAPI.RequestElementFactory(mContext, mAction, mParameter);
					}

				} else if (mRequestType == REQUEST_IMAGE_OBJECT) {
					if (StringUtils.isNull(URL) || "".equals(URL)) {
						obj = NetAPI.RequestImageFactory(mContext, mAction, mParameter, null);
					} else {
						obj = NetAPI.RequestImageFactory(mContext, mAction, mParameter, URL);
					}

				} else if (mRequestType == REQUEST_SUMMARY_OBJECT) {
					if (StringUtils.isNull(URL) || "".equals(URL)) {
						obj = NetAPI.RequestSummaryFactory(mContext, mAction, mParameter, null);
					} else {
						obj = NetAPI.RequestSummaryFactory(mContext, mAction, mParameter, URL);
					}

				} else if (mRequestType == REQUEST_PAY_OBJECT) {
					if (StringUtils.isNull(URL)) {
						obj = NetAPI.RequestPayFactory(mContext, mAction, mParameterObject);
					} else {
						obj = NetAPI.RequestPayFactoryURL(mContext, mAction, mParameterObject, URL);
					}
				} else if (mRequestType == REQUEST_PAY_TREATMENT) {
					if (StringUtils.isNull(URL) || "".equals(URL)) {
						obj = NetAPI.RequestPayTreatmentFactory(mContext, mAction, mParameter, null);
					} else {
						obj = NetAPI.RequestPayTreatmentFactory(mContext, mAction, mParameter, URL);
					}

				} else if (mRequestType == REQUEST_SERVICE) {
					obj = NetAPI.RequestService(mContext, mAction, mParameter);
				} else if (mRequestType == REQUEST_GUIDANCE_OBJECT) {
					if (StringUtils.isNull(URL) || "".equals(URL)) {
						obj = NetAPI.RequestGuidanceFactory(mContext, mAction, mParameter, null);
					} else {
						obj = NetAPI.RequestGuidanceFactory(mContext, mAction, mParameter, URL);
					}
				} else if (mRequestType == REQUEST_HOSPITAL_INFO) {

					// The URL field is ignored for this type; the factory always receives null.
					obj = NetAPI.RequestHospitalInfoFactory(mContext, mAction, mParameter, null);

				}
			} else {
				// A request type that matches no branch leaves obj null, and that ends in onError
				// with a null message.
				obj = new XMLErrorInfo("400"); 
			}

			return obj;

		} catch (Exception e) {
			// The exception is kept so that onPostExecute can pass it on. Returning null sends
			// onPostExecute to its final onError branch.
			mReason = e;
			e.printStackTrace();

			try {
				return null;
			} catch (Exception e2) {
				mReason = e;
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(Object result) {

		// Dismissal is wrapped in a try because the dialog's window may already be gone. Any
		// failure is ignored.
		if (mProgressDialog != null) {
			try {
				mProgressDialog.getDialog().dismiss();
			} catch (Exception e) {
			}
		}

		// When the Activity is gone or finishing, the method returns without calling the listener
		// at all.
		if (mContext == null
				|| (mContext instanceof Activity && (mContext != null && mContext.isFinishing() == true))) {
			return;
		}

		if (mTaskListener == null) {
			return;
		}

		if (result != null) {

			SharedPreferences sp = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);

			// Every non-null result is cast to XMLErrorInfo, so a factory that returns any other
			// type throws ClassCastException here.
			XMLErrorInfo error = (XMLErrorInfo) result;

			if ("400".equals(error.getCode())) { 

				ToastShowUtil.showToast(mContext, mContext.getString(R.string.net_is_poor));

				mTaskListener.onError(mAction, null, mReason);

				return;
			}

			// On "202", the request is reported as failed and the pending queue is emptied so that
			// only this request is retried. A copy of the task is queued, and then a login starts.
			// Auto-login runs only when "remember" and "auto_login" are both true and both stored
			// credentials are non-empty; otherwise the login dialog is shown.
			if ("202".equals(error.getCode())) {

				mTaskListener.onError(mAction, null, mReason);

				if (mContext != null) {

					if (!sp.getBoolean("remember", false)) {
						Toast.makeText(mContext, mContext.getString(R.string.session_old), Toast.LENGTH_LONG).show();
					}

					if (YiXinApp.pendingTaskQueue.size() > 0) {
						YiXinApp.pendingTaskQueue.clear();
					}

					// This action carries object parameters, so it is copied through the
					// object-parameter constructor. Both copies are built with no URL and with the
					// default loading-dialog setting.
					if ("KK10002|JZPayBefore".equals(mAction)) { 
						YiXinApp.pendingTaskQueue.add(new WSTask(mContext, mTaskListener, mAction, mParameterObject,
								mRequestType, null, null));
					} else {
						YiXinApp.pendingTaskQueue.add(new WSTask(mContext, mTaskListener, mAction, mParameter,
								mRequestType));
					}

					CommonsLogin commonsLogin = new CommonsLogin(mContext);
					if (sp.getBoolean("remember", false) && sp.getBoolean("auto_login", false)) {
						String username = sp.getString("mobile", "");
						String password = sp.getString("password", "");

						if (StringUtils.isNull(password) || StringUtils.isNull(username)) {
							commonsLogin.showLoginDialog();
						} else {
							commonsLogin.autoLogin(username, password);
						}
					} else {
						commonsLogin.showLoginDialog();
					}

				}
				// Returns without calling clearTask, so the task keeps its references.
				return;
			}

		}

		if (mContext != null && result != null) {

			XMLErrorInfo error = (XMLErrorInfo) result;

			// Example: code "500" with an empty message gives onError(mAction, "500" followed by
			// the unknown-error string, mReason).
			if (error.hasError()) {
				if (error != null && !TextUtils.isEmpty(error.getMsg())) {
					mTaskListener.onError(error.getCode(), error.getMsg(), mReason);
				} else {
					mTaskListener.onError(mAction, error.getCode() + mContext.getString(R.string.unknow_error),
							mReason);
				}

			} else {
				mTaskListener.onSuccess(mAction, result);
			}

			// clearTask runs only on this path. The "400", "202" and null-result paths keep their
			// references.
			clearTask();

		} else {
			mTaskListener.onError(mAction, null, mReason);
		}
	}

	/**
	 * Drops the listener, parameters, context and dialog so that the finished task no longer holds
	 * the Activity.
	 */
	private void clearTask() {
		this.mTaskListener = null;
		this.mParameter = null;
		this.mContext = null;
		this.mTask = null;
		this.mProgressDialog = null;
	}

}
