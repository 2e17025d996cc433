/*
 * A list-item layout that shows touch feedback: on press a translucent circle grows from the touch
 * point until it covers the view, then fades out.
 */
package com.valrorio.meridian.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    /**
     * Length of one ripple in milliseconds.
     */
    private static final int DURATION = 300;
    /**
     * Starting alpha out of 255; it falls linearly to 0 as the ripple grows.
     */
    private static final int ALPHA = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;
    private ValueAnimator animator;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press on a clickable view starts a ripple. The event is still passed on, so
        // clicks work as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isClickable()) {
            startRipple(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        centerX = x;
        centerY = y;
        // The circle must reach the farthest corner from the touch point.
        final float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        // A new press cancels the running ripple, so only one circle grows at a time.
        if (animator != null) animator.cancel();
        // The fraction runs from 0 to 1. For example, a touch at (10,10) in a 100x40 view gives
        // maxRadius = hypot(90,30) ≈ 94.9, so halfway through the radius is ≈ 47.4 and the alpha
        // is 30.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                radius = maxRadius * fraction;
                paint.setAlpha((int) (ALPHA * (1f - fraction)));
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The circle is drawn over the children after they have painted. It is skipped before any
        // press, while the radius is 0, and at the end of the ripple, when the alpha has reached
        // 0.
        if (radius > 0 && paint.getAlpha() > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
