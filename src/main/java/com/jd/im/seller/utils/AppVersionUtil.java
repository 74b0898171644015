/*
 * Reads the app's own version name from the package manager. When the lookup throws
 * NameNotFoundException, it logs the error through Logger and returns the fallback "1.0.0".
 */
package com.jd.im.seller.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    private static final String TAG = AppVersionUtil.class.getSimpleName();

    public static String getVersionName(Context context){

        String versionName = "1.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG,e.toString());
        }
        return  versionName;
    }
}
