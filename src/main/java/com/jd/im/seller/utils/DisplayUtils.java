/*
 * Fills point with the display's size by calling getSize through reflection. If that lookup or
 * call throws, it falls back to getWidth and getHeight.
 */
package com.jd.im.seller.utils;

import android.graphics.Point;
import android.view.Display;

import java.lang.reflect.Method;

public class DisplayUtils {

    public static void getDisplaySize(Display display, Point point) {
        try {
            Method method = Display.class.getMethod("getSize",
                    Class.forName("android.graphics.Point"));
            method.invoke(display, point);
            return;
        } catch (Exception e) {
        }

        point.x = display.getWidth();
        point.y = display.getHeight();
    }
}
