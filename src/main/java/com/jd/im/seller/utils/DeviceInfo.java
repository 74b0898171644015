/*
 * Collects device facts from Build, the display metrics, ActivityManager and TelephonyManager.
 * init caches a one-line summary in a static field, and release clears it. getDeviceInfo returns
 * the cached text, or before init and after release builds a new one on each call without storing
 * it. The other getters read their values fresh on every call.
 */
package com.jd.im.seller.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

/**
 * Device facts for logs and feedback. init builds the device summary once; release drops it.
 */
public final class DeviceInfo {
    private static String deviceInfo;

    private DeviceInfo() {
    }

    public static void init(Context context) {
        deviceInfo = buildDeviceInfo(context);
    }

    public static void release() {
        deviceInfo = null;
    }

    public static String getDeviceInfo(Context context) {
        String info = deviceInfo;
        // The field is read once into a local, so a concurrent release cannot make it null between
        // the check and the return.
        return info != null ? info : buildDeviceInfo(context);
    }

    private static String buildDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Produces text shaped like "manufacturer model, Android release (SDK n), widthxheight,
        // density d".
        return Build.MANUFACTURER + " " + getModel() + ", Android " + getSystemVersion() + " (SDK "
                + getSdkVersion() + "), " + dm.widthPixels + "x" + dm.heightPixels + ", density "
                + dm.density;
    }

    /** The hardware name. */
    public static String getCpuInfo() {
        return Build.HARDWARE;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public static String getTotalMemory(Context context) {
        // formatFileSize turns the byte count into a short readable size for the context's locale.
        return Formatter.formatFileSize(context, memoryInfo(context).totalMem);
    }

    public static String getAvailableMemory(Context context) {
        return Formatter.formatFileSize(context, memoryInfo(context).availMem);
    }

    /** The line number the SIM reports; empty when unknown or not permitted. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm != null ? tm.getLine1Number() : null;
            // A missing service and a null number both give "", so callers never receive null.
            return number != null ? number : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
