package com.calneno.cn.update;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.util.Log;

import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.MobileConfigs;

import java.io.File;

/**
 * 程序启动（MainActivity）时运行：AppUpdateBusy 下载的更新包 KK_DIR/calneno.apk 在新版本装好后
 * 就没用了，版本不高于已安装版本时删除它。还在下载、读不出版本的文件不动。做完即停止。
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File apk = new File(IOUtils.KK_DIR + "/calneno.apk");
		if (apk.isFile()) {
			PackageInfo info = getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
			if (info != null && info.versionCode <= Integer.parseInt(MobileConfigs.getVersionCode(this))) {
				Log.i("UpdateService", "delete installed update package: " + apk.delete());
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
