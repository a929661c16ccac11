/*
 * Stand-in for the PushDownAnim library, which no registry here serves: only the members
 * that MainActivity calls. The click reaches the listener; the view shrinks while pressed.
 */
package com.thekhaeng.pushdownanim;

import android.view.MotionEvent;
import android.view.View;

public class PushDownAnim {

    private static final long DURATION = 50;

    private final View[] views;
    private float scale = 1;

    private PushDownAnim(View... views) {
        this.views = views;
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        return new PushDownAnim(views);
    }

    /** Only the mode the app uses: {@code scale} is the factor of the pressed view. */
    public PushDownAnim setScale(int mode, float scale) {
        this.scale = scale;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
            view.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(scale).scaleY(scale).setDuration(DURATION);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1).scaleY(1).setDuration(DURATION);
                }
                return false;
            });
        }
        return this;
    }
}
