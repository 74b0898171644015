/*
 * Runnable that starts an AnimationDrawable when posted. The drawable must be an
 * AnimationDrawable, or run throws ClassCastException.
 */
package com.jd.im.seller.widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class AnimationDrawableStarter implements Runnable {

	private Drawable drawable;

	public AnimationDrawableStarter(AnimationTextView tv, Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void run() {
		final AnimationDrawable animation = (AnimationDrawable) drawable;
		animation.start();
	}
}
