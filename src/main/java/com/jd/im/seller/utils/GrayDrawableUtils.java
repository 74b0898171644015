/*
 * Loads a drawable resource and returns it desaturated to grayscale. mutate() gives it its own
 * state, so the color filter does not spread to other drawables loaded from the same resource.
 */
package com.jd.im.seller.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class GrayDrawableUtils {

	public static Drawable getGrayDrawable(Context context, int res){
		Resources r = context.getResources();
		Drawable draw = r.getDrawable(res);
		draw.mutate();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		draw.setColorFilter(colorFilter);
		return draw;
	}
}
