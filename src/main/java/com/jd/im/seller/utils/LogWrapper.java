/*
 * Forwards messages to android.util.Log at the matching priority, but only while Logger.enabled is
 * true, so clearing that flag silences all console output. The overloads that take an exception
 * print its toString before the bracketed message, as "ex:  [msg]". errorWithStack then logs each
 * stack frame as its own error line starting with "at".
 */
package com.jd.im.seller.utils;

import android.util.Log;

public class LogWrapper {

    public static void verbose(String tag,String msg){

        if (Logger.enabled){
            Log.v(tag, msg);
        }

    }

    public static void debug(String tag,String msg){

        if (Logger.enabled){
            Log.d(tag, msg);
        }

    }

    public static void debug(String tag,String msg,Exception e){

        if (Logger.enabled){
            Log.d(tag, e.toString()+":  ["+msg+"]");
        }

    }

    public static void info(String tag,String msg){

        if (Logger.enabled){
            Log.i(tag, msg);
        }

    }

    public static void info(String tag,String msg,Exception e){

        if (Logger.enabled){
            Log.i(tag, e.toString()+":  ["+msg+"]");
        }

    }

    public static void warn(String tag,String msg){

        if (Logger.enabled){
            Log.w(tag, msg);
        }

    }

    public static void error(String tag,String msg){

        if (Logger.enabled){
            Log.e(tag, msg);
        }

    }

    public static void errorWithStack(String tag,String msg,Exception e){

        if (Logger.enabled){
            Log.e(tag, e.toString()+":  ["+msg+"]");
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                Log.e(tag, "        at\t "+stackTraceElement.toString());
            }
        }

    }
}
