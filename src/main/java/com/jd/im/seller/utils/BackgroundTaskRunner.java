/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread created
 * on the first execute call. lastTask keeps the Future of the most recent submission; a null
 * runnable is skipped but still creates the executor.
 */
package com.jd.im.seller.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundTaskRunner
{
	private static ExecutorService executor = null;
	public static Future lastTask = null;

	public static void execute(Runnable runnable)
	{
		if (executor == null)
		{
			executor = Executors.newSingleThreadExecutor();
		}
		if (runnable != null){
			lastTask = executor.submit(runnable);
		}

	}

}
