/*
 * Wraps native routines whose three shared libraries are loaded in a static block, so they load
 * once on first use of the class and a missing library fails class initialization. encryptString
 * turns the string's default-charset bytes into encrypted bytes with encryptTea and returns them
 * as Base64. decryptString reverses those steps. Both return null for null or empty input.
 */
package com.jd.im.seller.utils;

import android.text.TextUtils;
import android.util.Base64;

public class JDToolkit {
    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("jdcode");
        System.loadLibrary("encypt");
    }

    public static String encryptString(String str) {
        String response = null;

        if (!TextUtils.isEmpty(str)) {
            byte[] data = encryptTea(str.getBytes());
            response = Base64.encodeToString(data, Base64.DEFAULT);
        }

        return response;
    }

    public static String decryptString(String str) {
        String ret = null;

        if (!TextUtils.isEmpty(str)) {
            byte[] dat = Base64.decode(str, Base64.DEFAULT);
            byte[] object = JDToolkit.decryptTea(dat);
            // The default charset is used here as in encryptString's getBytes, so a round trip on
            // the same device returns the original text.
            ret = new String(object);
        }

        return ret;
    }

    public static native String getKey();
    // TEA encryption
    public static native byte[] encryptTea(byte[] data);
    // TEA decryption
    public static native byte[] decryptTea(byte[] data);
    public static native byte[] zlibUncompress(byte[] data);

    public static native String getJosAppKey();
    public static native String getJosAppSecreatKey();
}
