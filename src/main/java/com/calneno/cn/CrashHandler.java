/*
 * Installs one process-wide handler for uncaught exceptions and remembers whichever default
 * handler was set before it. When a thread dies, it logs the throwable, turns the message and
 * stack frames into one RecordNode tagged "system" and "crash", stores it through RecordADO, and
 * then passes the same thread and throwable on to the remembered handler. init must run with a
 * Context before any crash, because the record is saved with the Context given there.
 */
package com.calneno.cn;

import android.content.Context;
import android.util.Log;

import com.calneno.cn.log.RecordADO;
import com.calneno.cn.log.RecordNode;
import com.calneno.cn.util.DateUtils;

/**
 * 未捕获异常处理：把崩溃写入日志和本地错误记录（下次 Record.sendLog 时上传），
 * 然后交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashHandler() {
	}

	/**
	 * Creates the one instance on first call; synchronized so two threads calling at once cannot
	 * build two.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不把自己当作原来的处理器
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			StringBuilder buff = new StringBuilder();
			buff.append(ex.getMessage());
			for (StackTraceElement el : ex.getStackTrace()) {
				// Frames are appended with no separator between them or after the message.
				buff.append(el.toString());
			}
			RecordNode item = new RecordNode();
			item.setNowTime(DateUtils.getDateTime());
			item.setModuleID("system");
			item.setFunctionID("system");
			item.setRecordMX(buff.toString());
			item.setRecordName(ex.getClass().getName());
			item.setElseValue1("1");
			item.setElseValue2("crash");
			item.setType("1");
			new RecordADO().add(mContext, item);
		} catch (Throwable e) {
			Log.e(TAG, "save crash record failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
