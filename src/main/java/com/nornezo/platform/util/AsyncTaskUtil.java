package com.nornezo.platform.util;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the shared thread pool, so they run side by side.
 */
public class AsyncTaskUtil {

	public static <P> void startTask(AsyncTask<P, ?, ?> task, P[] params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static void startTaskWithString(AsyncTask<String, ?, ?> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void startTaskWithInt(AsyncTask<Integer, ?, ?> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
