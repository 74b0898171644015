/*
 * Uncaught-exception handler that turns any crash into an ErrorActivity screen and then ends the
 * process. getStackTraceString prepends stackTraceLog, then appendThrowable recursively walks the
 * cause chain into a shortened trace capped below 2048 characters. showErrorActivity passes that
 * text as EXTRA_TEXT and calls killApp, which releases the session, stops the service and kills
 * the process. Because showErrorActivity returns true for any non-null throwable, the saved
 * default handler or the delayed kill only runs when the throwable is null.
 */
package com.jd.im.seller;

import android.content.Context;
import android.content.Intent;

import com.jd.im.seller.activity.ErrorActivity;
import com.jd.im.seller.server.JDSellerService;
import com.jd.im.seller.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static String TAG = CrashHandler.class.getSimpleName();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	/**
	 * Prepended to every formatted trace; nothing in this class appends to it.
	 */
	private static StringBuffer stackTraceLog = new StringBuffer();

	/**
	 * Number of leading frames always kept for each exception that is printed.
	 */
	private static int maxStackDepth = 3;
	private static String packagePrefix = "com.jd.im.seller";

	public CrashHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * If formatting itself throws, the stack trace of that formatting exception is returned
	 * instead.
	 */
	public static String getStackTraceString(Throwable tr) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(stackTraceLog.toString());
			appendThrowable(tr, sb, true);
			Logger.error(TAG, "size = " + sb.length());
			Logger.error(TAG, sb.toString());
			return sb.toString();
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return sw.toString();
		}
	}

	private void killApp() {
		// The session is released and the service stopped before the process is killed;
		// System.exit runs only if killProcess returns.
		SessionManager.getInstance().release();
		context.stopService(new Intent(context, JDSellerService.class));
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.warn(TAG, ex.toString());
		if (!showErrorActivity(ex)) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				try {
					// With no earlier handler to chain to, the process waits three seconds and
					// then kills itself.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Logger.info(TAG, "Error : ", e);
				}
				killApp();
			}
		}
	}

	private static void appendStackElement(int index, StackTraceElement[] stackElements, StringBuffer sb) {
		sb.append(stackElements[index].getClassName())
				.append(".").append(stackElements[index].getMethodName())
				.append("(").append(stackElements[index].getLineNumber())
				.append(")").append("\n");
	}

	// Appends a shortened stack trace: the first frames, then frames from the app's own package on
	private static void appendThrowable(Throwable tr, StringBuffer sb,
			boolean haveAppendExcption) {
		if (tr == null) {
			return;
		}

		StringBuffer tempSb = new StringBuffer();
		// Worked example: the top call (true) prints the exception and its first three frames. If
		// it has a cause, the loop breaks and the cause is followed with false. A middle exception
		// with its own cause is skipped and only its cause is followed. For the innermost
		// exception, frames after the first three are skipped until one whose class contains
		// packagePrefix, then everything from there is kept. If one of the first three frames
		// matched, temp becomes 3 and every frame from index 3 is kept.
		if (haveAppendExcption || tr.getCause() == null) {
			tempSb.append(String.valueOf(tr)).append("-");
			StackTraceElement[] stackElements = tr.getStackTrace();

			int temp = -1;
			for (int i = 0; i < stackElements.length; i++) {
				if (i < maxStackDepth) {
					appendStackElement(i, stackElements, tempSb);

					if (stackElements[i].getClassName().contains(
							packagePrefix)) {
						temp = maxStackDepth;
					}
				} else {
					if (tr.getCause() == null) {
						if (temp == -1) {
							if (stackElements[i].getClassName().contains(
									packagePrefix)) {
								appendStackElement(i, stackElements, tempSb);
								temp = i;
							}
						} else if (tr.getCause() == null) {
							if (i >= temp) {
								appendStackElement(i, stackElements, tempSb);
							}
						}
					} else {
						break;
					}
				}
			}

			if (tr.getCause() != null) {
				appendThrowable(tr.getCause(), tempSb, false);
			} else {

				// If no frame belonged to the package, all frames from index 3 on are added so the
				// innermost trace is still complete.
				if (temp == -1) {
					Logger.verbose(TAG, "recordLine == -1"
							+ "recordLine == -1");
					for (int i = maxStackDepth; i < stackElements.length; i++) {
						appendStackElement(i, stackElements, tempSb);
					}
				}
			}
		} else {
			appendThrowable(tr.getCause(), tempSb, false);
		}

		// Keeps sb under 2048 characters by keeping the tail of tempSb. With sb at 2000
		// characters, needSize is 47, so a 100-character tempSb adds only its last 47. If sb
		// already holds 2047 or more, nothing is added.
		int needSize = 2048 - sb.length() - 1;

		if (needSize < 1) {
			return;
		}

		if (tempSb.length() > needSize) {
			sb.append(tempSb.substring(tempSb.length() - needSize,
					tempSb.length()));
		} else {
			sb.append(tempSb);
		}
	}

	private boolean showErrorActivity(Throwable tr) {
		if (tr == null) {
			return false;
		}
		// Always shows the activity and kills the process for a non-null throwable;
		// FLAG_ACTIVITY_NEW_TASK is needed because the context is not an Activity.
		String errorInformation = getStackTraceString(tr);
		Intent intent = new Intent(context, ErrorActivity.class);
		intent.putExtra(Intent.EXTRA_TEXT, errorInformation);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		killApp();
		return true;
	}
}
