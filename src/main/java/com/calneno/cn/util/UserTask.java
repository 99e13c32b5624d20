/*
 * Work runs on one shared cached thread pool, so several tasks can run at once. Each execute call
 * starts a new run of the same instance.
 */
package com.calneno.cn.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类似 android.os.AsyncTask 的后台任务：execute() 在调用线程（主线程）执行 onPreExecute，
 * doInBackground 在后台线程执行，结果交回主线程的 onPostExecute。
 */
public abstract class UserTask<Params, Progress, Result> {

	/**
	 * Daemon threads do not keep the process alive. The shared counter numbers threads from 1
	 * across every task.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "UserTask #" + mCount.getAndIncrement());
			thread.setDaemon(true);
			return thread;
		}
	};

	private static final Executor sExecutor = Executors.newCachedThreadPool(sThreadFactory);

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		// The Handler is bound to the main looper, so onPostExecute runs on the main thread even
		// when execute is called from another thread. onPreExecute, by contrast, runs on whichever
		// thread calls execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		onPreExecute();
		sExecutor.execute(new Runnable() {
			public void run() {
				// If doInBackground throws, the exception ends this worker runnable and
				// onPostExecute is never posted.
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
