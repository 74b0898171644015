package com.jd.im.seller.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器
 */
public final class TaskExecutor {

	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable task) {
		if (task != null) {
			executor.execute(task);
		}
	}
}
