/*
 * Lazily created singleton that runs tasks one at a time, in submission order, on a single
 * background thread. If the executor rejects a task, a new single-thread executor replaces it and
 * the task is submitted again.
 */
package com.jd.im.seller.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Task执行器
 */
public class TaskExecutor {
	private static TaskExecutor instance;
	private ExecutorService executor;

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}

		return instance;
	}

	public synchronized void execute(Runnable task) {
		if (task == null) {
			throw new NullPointerException();
		}

		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}

		try {
			executor.execute(task);
		} catch (RejectedExecutionException e) {
			executor = Executors.newSingleThreadExecutor();
			executor.execute(task);
		}

	}
}
