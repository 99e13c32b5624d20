/*
 * Asks the server for the newest app version and, if it is higher and the user accepts, downloads
 * the APK to a fixed file and launches the package installer. checkVersion inflates the progress
 * view and sends the query. listener compares version codes and shows a prompt whose positive
 * button starts DownloadTask. While bytes stream in, the task posts byte counts to handler, which
 * updates the dialog. A second thread polls current every 500 ms and sends it to mNotify, which
 * updates the notification. The static target marks a download in progress across instances, and
 * update=false stops both the read loop and the poller.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.MobileConfigs;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.Config;
import com.calneno.cn.webservice.WSTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.dom4j.Element;

public class AppUpdateBusy {

	/**
	 * Static, so they are shared by all instances and hold whatever the latest checkVersion or
	 * reply set.
	 */
	public static ProgressBar bar;
	public static TextView tips;
	public static String sys_version;
	
	/**
	 * Empty when idle. It holds the APK path while downloading and is cleared on cancel, on
	 * failure, or when progress reaches 100.
	 */
	private static String target = "";
	private NotificationManager nm;
	private Notification notification;
	private ProgressBar mNotifyBar;
	/**
	 * size comes from the response's content length. current is the byte count so far and starts
	 * at -1, so the poller's loop condition holds before the first chunk arrives.
	 */
	private int size = 0;
	private int current = -1;
	private Activity context;
	private CustomAlertDialog alert;
	private CustomViewDialog progress;
	private View view = null;
	private DownloadTask task;
	private String apk = IOUtils.KK_DIR + "/calneno.apk";
	/**
	 * True for a user-requested check. Only then does an up-to-date result show a dialog.
	 */
	private boolean isClick = false;
	private boolean isForceUpdate = false;
	private int notification_id = 19172439;
	private boolean update = true;
	
	public AppUpdateBusy(){
		
	}

	public AppUpdateBusy(Activity context) {
		this.context = context;
	}

	/**
	 * nm must be set here because the cancel button, the positive button and both handlers use it.
	 */
	public void checkVersion(boolean clinkOrSlientFlag) {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// While a download is running, a new check only logs and shows a toast instead of querying
		// again.
		if (!StringUtils.isNull(target)) {
			Record.trackAccessEvent(context, "9999", "09", "手动检测更新", "", "1");
			ToastShowUtil.showToast(context, R.string.downloading);
		} else {
			isClick = clinkOrSlientFlag;
			view = context.getLayoutInflater().inflate(R.layout.downloading_view, null);
			bar = (ProgressBar) view.findViewById(R.id.progress);
			
			
			// Hides the progress dialog without stopping the download, and the notification keeps
			// updating.
			Button btn = (Button) view.findViewById(R.id.b_update);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (progress != null && progress.getDialog().isShowing())
						progress.getDialog().hide();
				}
			});
			
			// Does nothing until a task exists. Otherwise it clears target so a later check can
			// query again, sets update to false so the loops exit, and cancels the task and
			// notifications.
			Button cancel = (Button) view.findViewById(R.id.b_cancel);
			cancel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if (task != null) {
						target = "";
						progress.close();
						update = false;
						task.cancel(true);
						nm.cancel(notification_id);
						nm.cancelAll();
					}
				}
			});
			
			tips = (TextView) view.findViewById(R.id.tips);
			HashMap<String, String> params = new HashMap<String, String>();
			new WSTask(context, listener, "KK20099|loadAppVersion", params,
					3, isClick).execute();
		}
	}

	WSTask.TaskListener listener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				try{
					XMLElement data = (XMLElement) result;
					Element content = data.getContent();
					// Kept in Config so DownloadTask can read it when it runs.
					Config.NEW_DOWNLOAD_URL = content.elementText("CURL");

					String version = content.elementText("APP_VERSION_CODE");
					String versionName = content
							.elementText("APP_VERSION_NAME");
					String versionContent = content
							.elementText("APP_VERSION_CONTENT");
					String versionMode = content.elementText("APP_VERSION_MODEL");
					// A mode of "1" makes the negative button finish all activities.
					isForceUpdate = ("1".equals(versionMode) ? true : false);
					
					StringBuffer sb = new StringBuffer();
					sb.append(context.getString(R.string.update_new)).append("<br/>")
						.append("最新版本：").append(versionName)
						.append("<br/>")
						.append("当前版本：")
						.append(MobileConfigs.getVersionName(context))
						.append("<br/>")
						.append("更新内容：")
						.append("<br/>").append(versionContent);
					
					sys_version = versionName;
					
					Log.i("response version", version);
					Log.i("localtion version", MobileConfigs.getVersionCode(context));

					// Compares the codes as floats, so a server "12" against a local "11" gives
					// 12.0 > 11.0 and prompts. A non-numeric code throws, and the catch below
					// swallows it, so no dialog appears.
					if (Float.valueOf(version) > Float.valueOf(MobileConfigs
							.getVersionCode(context))) {
						if(isForceUpdate){
							sb.append("\n");
							sb.append(context.getString(R.string.force_update_tips));
						}
						alert = new CustomAlertDialog(context, sb.toString());
						alert.setOnPositiveClickListener(positive);
						alert.setOnNegativeBtnClick(negative);
						// The prompt cannot be dismissed with back, so one of the two buttons must
						// be chosen.
						alert.getDialog().setCancelable(false);
					} else {
						if (isClick){
							alert = new CustomAlertDialog(context, context.getString(R.string.is_new_version));
							alert.hiddenCancel();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {

		}

	};

	View.OnClickListener positive = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The custom layout's progress bar is what mNotify later updates.
			notification = new Notification(R.drawable.logo_small,
					context.getString(R.string.downloading), System.currentTimeMillis());
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.contentIntent = contentIntent;
			notification.contentView = new RemoteViews(context.getPackageName(),
					R.layout.downloading_notify);
			nm.notify(notification_id, notification);
			// Reuses the view inflated in checkVersion, so the dialog shows the static bar and
			// tips.
			progress = new CustomViewDialog(context, view);
			alert.getDialog().dismiss();
			progress.getDialog().setCancelable(false);
			task = new DownloadTask();
			task.execute();
		}
	};
	
	
	View.OnClickListener negative = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (alert != null) {
				alert.getDialog().dismiss();
				if(isForceUpdate){
					ActivityStackManager.finish();
				}
			}
		}
	};
	
	
	class DownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection cn = null;
			InputStream is = null;
			FileOutputStream os = null;
			try {
				target = apk;
				File file = new File(target);

				// The old file is removed first, so the append-mode stream below starts from an
				// empty file.
				if (file.exists())
					file.delete();
				file.getParentFile().mkdirs();

				URL url = new URL(com.calneno.cn.util.Settings.route(Config.NEW_DOWNLOAD_URL));
				cn = (HttpURLConnection) url.openConnection();
				cn.setDoInput(true);
				cn.connect();

				is = cn.getInputStream();
				
				// getContentLength returns -1 when the server sends no length.
				size =cn.getContentLength();
				Log.i("size", size + "");
				Log.i("getContentLength", cn.getContentLength() + "");
				bar.setMax(size);
				os = new FileOutputStream(
						new File(apk), true);

				byte[] bytes = new byte[2048];
				int readed = 0;
				int tmp;

				// Started after size is known, so the poller compares current against the real
				// length.
				new Thread(run).start();

				while (true) {
					Message msg = new Message();
					if ((tmp = is.read(bytes)) != -1) {
						os.write(bytes, 0, tmp);

						readed += tmp;

						current = readed;

						// Each chunk posts the running total, which handler turns into a
						// percentage.
						msg.obj = readed;
						handler.sendMessage(msg);

					} else
						break;
					// The cancel flag is checked after every chunk.
					if(!update){
						break;
					}
				}
				is.close();
				os.flush();
				os.close();

			} catch (Exception e) {
				target = "";
				update = false;
				e.printStackTrace();
				return e.toString();
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (Exception ignored) {
				}
				try {
					if (os != null)
						os.close();
				} catch (Exception ignored) {
				}
				if (cn != null)
					cn.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				nm.cancel(notification_id);
				if (!context.isFinishing() && progress != null && progress.getDialog().isShowing())
					progress.getDialog().dismiss();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Percentage text cut to four characters. For example, 1000 of 3000 gives "33.333332",
			// which becomes "33.3". A full download gives "100.0", which becomes "100." and then
			// "100".
			String value = "" + 100.0f * (Integer.valueOf(String.valueOf(msg.obj)) / Float.valueOf(size));
			if(value.length() > 3){
				value = value.substring(0, 4);
			}
			if(value.startsWith("100")){
				value = value.substring(0, 3);
			}
			tips.setText("下载中(" + value + "%)...");
			bar.setProgress(Integer.valueOf(String.valueOf(msg.obj)));

			// Only exactly "100" triggers installation. A value such as "99.9" just updates the
			// text.
			if ("100".equals(value)) {
				nm.cancel(notification_id);
				install();
				if (!context.isFinishing() && progress != null && progress.getDialog().isShowing())
					progress.getDialog().dismiss();
				target = "";
			}
			super.handleMessage(msg);
		}

	};

	// 定时刷新通知栏中的下载进度
	Runnable run = new Runnable() {

		@Override
		public void run() {
			while (current < size && update) {
				Message msg = new Message();
				msg.obj = (Object) current;
				mNotify.sendMessage(msg);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	Handler mNotify = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Redraws the notification's bar using size as its maximum and re-sends the
			// notification.
			notification.contentView.setProgressBar(R.id.progress, size,
					Integer.valueOf(String.valueOf(msg.obj)), false);
			nm.notify(notification_id, notification);
			super.handleMessage(msg);
		}

	};
	/**
	 * Opens the package installer on the downloaded file through a file URI, then finishes the
	 * activities through ActivityStackManager.
	 */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
		context.startActivity(intent);
		ActivityStackManager.finish();
	}
}
