/*
 * Logs messages when enabled is true. Each level method writes to the console through LogWrapper
 * and, once init has turned on file logging and the level passes the threshold, appends a
 * formatted entry to a file for the current day under callDir/log/. fileLogging stays false until
 * init runs, so no file write happens before logDir is set. A shared lock serializes file writes
 * so that entries from different threads do not interleave.
 */
package com.jd.im.seller.utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class Logger
{

	public static boolean enabled = false;

	private static boolean fileLogging = false;

	private static String logDir = null;

	private static Lock lock = new ReentrantLock();

	// 写入文件的最低级别：1=V 2=D 3=I 4=W 5=E
	public static int level = 2;
    
	public static void init(boolean fileLogging, String callDir, boolean clear)
	{

		Logger.fileLogging = fileLogging;
		// With clear set, the whole log directory is removed by a shell command started in a
		// separate process that init does not wait for; the next file write recreates the
		// directory.
		Logger.logDir = callDir + "/log/";
		if (clear)
		{
			try
			{
				Runtime.getRuntime().exec("rm -rf " + logDir);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String logFileName()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The name follows the local date, so each day's messages go to a new file named in the
		// form log-jdseller-yyyy-MM-dd.log.
		return String.format("log-jdseller-%s.log", dateFormat.format(new Date()));
	}

	@SuppressLint("SimpleDateFormat")
	private static String timestamp()
	{
		// The pattern ends in ": ", so the level letter follows the time directly.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	private static String formatLine(String logLevel, String tag, String msg)
	{

		return formatLog(logLevel, tag, msg, null);
	}

	private static String formatLog(String logLevel, String tag, String msg, Throwable t)
	{
		StringBuilder sb = new StringBuilder();
		// Example: a debug entry with tag "Chat" from thread 12 becomes "<time>:
		// D/Chat(12):hello".
		sb.append(timestamp()).append(logLevel).append('/').append(tag).append("(").
				append(Thread.currentThread().getId()).append("):");   // 附加当前线程id
		if (t != null)
		{
			// With a throwable, its toString and the message share the first line, followed by one
			// "Class.method(line)" line per stack frame.
			sb.append(t).append(":").append(msg).append("\n");
			sb.append(formatStackTrace(t));
		} else
		{
			sb.append(msg);
		}
		// writeToFile adds one more newline, so entries in the file are separated by a blank line.
		sb.append("\n");
		return sb.toString();
	}

	private static StringBuilder formatStackTrace(Throwable t)
	{
		StringBuilder sb = new StringBuilder();
		if (t != null)
		{
			StackTraceElement[] stack = t.getStackTrace();
			for (StackTraceElement elem : stack)
			{
				sb.append(elem.getClassName()).append(".")
						.append(elem.getMethodName()).append("(").append(elem.getLineNumber()).append(")");
				sb.append("\n");
			}
		}
		return sb;
	}

	private static void writeToFile(String message)
	{
		// The directory check and the file creation run under the lock so that concurrent first
		// writes of a day do not race; the finally block releases the lock.
		lock.lock();
		File logDirFile = new File(logDir);
		if (!logDirFile.exists())
		{
			logDirFile.mkdirs();
		}
		File logFile = new File(logDirFile, logFileName());
		FileWriter fw = null;
		try
		{
			if (!logFile.exists())
			{
				logFile.createNewFile();
			}
			// Append mode keeps the day's earlier entries.
			fw = new FileWriter(logFile, true);
			fw.append(message + "\n");
			fw.flush();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			lock.unlock();
		}
	}
	public static void verbose(String tag, String msg) {
		if (Logger.enabled) {
			if (fileLogging && level <= 1) {
				writeToFile(Logger.formatLine("V", tag, msg));
			}
			LogWrapper.verbose(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (Logger.enabled) {
			if (fileLogging && level <= 2) {
				writeToFile(Logger.formatLine("D", tag, msg));
			}
			LogWrapper.debug(tag, msg);
		}
	}

    public static void debug(String tag,String msg,Throwable t){

        if (Logger.enabled){
            if (fileLogging && level <= 2){
                // Unlike the info and error overloads, the file entry here carries only the
                // message. The throwable reaches only the console, wrapped in a new Exception
                // whose toString includes the cause.
                writeToFile(Logger.formatLine("D",tag,msg));
            }
            LogWrapper.debug(tag,msg,new Exception(t));
        }

    }

	public static void info(String tag, String msg) {
		if (Logger.enabled) {
			if (fileLogging && level <= 3) {
				writeToFile(Logger.formatLine("I", tag, msg));
			}
			LogWrapper.info(tag, msg);
		}
	}

    public static void info(String tag, String msg,Throwable t){

        if (Logger.enabled){
            if (fileLogging && level <= 3){
                writeToFile(Logger.formatLog("I", tag, msg,t));
            }
            LogWrapper.info(tag, msg, new Exception(t));
        }

    }
	public static void warn(String tag, String msg) {
		if (Logger.enabled) {
			if (fileLogging && level <= 4) {
				writeToFile(Logger.formatLine("W", tag, msg));
			}
			LogWrapper.warn(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (Logger.enabled) {
			if (fileLogging && level <= 5) {
				writeToFile(Logger.formatLine("E", tag, msg));
			}
			LogWrapper.error(tag, msg);
		}
	}

    public static void error(String tag, String msg,Throwable t){

        if (Logger.enabled){
            if (fileLogging && level <= 5){
                writeToFile(Logger.formatLog("E", tag, msg,t));
            }
            // An Exception is passed as is. Other throwables are wrapped to fit LogWrapper's
            // parameter, so the stack printed to the console is that of this call rather than the
            // original.
            LogWrapper.errorWithStack(tag, msg, t instanceof Exception ? (Exception) t : new Exception(t));
        }

    }

}
