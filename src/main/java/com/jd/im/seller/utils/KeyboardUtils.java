/*
 * Hides the soft keyboard through the activity's InputMethodManager.
 */
package com.jd.im.seller.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helper.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** Hides the soft keyboard shown for view's window. */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard even if the user opened it explicitly, not only when it was
        // shown implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
