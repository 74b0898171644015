/*
 * Vibrates the device for the given number of milliseconds through the system Vibrator service.
 */
package com.jd.im.seller.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils
{
	public static void vibrate(Context context,long millis){
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(millis );
	}
}
