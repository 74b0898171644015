/*
 * TextView that animates AnimationDrawables shown through ImageSpans in its text. setText
 * registers the span drawables in drawables, makes this view their callback and starts any
 * AnimationDrawable among them. invalidateDrawable and verifyDrawable then treat registered
 * drawables as this view's own, so each frame redraws the view and its scheduled frames are
 * accepted. setCompoundDrawables and the next Spannable setText detach drawables that are no
 * longer shown.
 */
package com.jd.im.seller.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jd.im.seller.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationTextView extends TextView {

    private static final String TAG = AnimationTextView.class.getSimpleName();

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * register drawables
     */
    public ArrayList drawables = new ArrayList();

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // TextView does not track span drawables itself, so a frame change in one of them redraws
        // the whole view.
        if (drawables.contains(drawable)) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        super.scheduleDrawable(who, what, when);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Reset any callbacks tied to this view. null check
        for (Drawable drawable : getCompoundDrawables()) {
            Logger.debug(TAG, "drawable:=====>" + drawable);
            if (drawable != null) {
                // Clearing the callback and the pending frames stops old compound drawables from
                // redrawing or rescheduling through this view.
                drawable.setCallback(null);
                unscheduleDrawable(drawable);
            }
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Only Spannable text changes the registry; plain text leaves the earlier drawables
        // registered.
        if (text instanceof Spannable) {
            ImageSpan[] imageSpans = ((Spannable) text).getSpans(0,
                    text.length(), ImageSpan.class);

            // Drawables of the earlier text are let go, so only this text's stay registered and
            // animating.
            for (Object old : drawables) {
                ((Drawable) old).setCallback(null);
                unscheduleDrawable((Drawable) old);
            }
            drawables.clear();
            for (ImageSpan span : imageSpans) {
                drawables.add(span.getDrawable());
            }

            Iterator it = drawables.iterator();
            Logger.debug(TAG, "drawables size=" + drawables.size());
            while (it.hasNext()) {
                Drawable drawable = (Drawable) it.next();
                // The view must be the callback before start, so the animation's frame scheduling
                // reaches scheduleDrawable and verifyDrawable.
                drawable.setCallback(this);

                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) drawable;

                    // Before the view is attached, getHandler() is null, and a Handler on the
                    // calling thread's Looper then posts a second start for later. The direct
                    // start below runs in both cases.
                    if (getHandler() == null) {
                        new Handler().post(new AnimationDrawableStarter(this,
                                drawable));
                    }

                    // Not one-shot, so the animation loops.
                    animation.setOneShot(false);
                    animation.start();
                }
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        Logger.debug(TAG, "verifyDrawable   who=" + who);
        // View.scheduleDrawable only posts frames for drawables that pass this check, which lets
        // registered span drawables animate.
        return drawables.contains(who) || super.verifyDrawable(who);
    }
}
