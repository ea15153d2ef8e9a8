/*
 * Draws a loading ring: a faint full circle with a 100-degree white arc that starts at startAngle.
 * startAnim runs a one-second linear ValueAnimator from 0 to 1 that repeats until it is stopped.
 * Its listeners, LVCircularRingClosure and LVCircularRingClosure2, set startAngle through the
 * static setStartAngle.
 */
package com.example.duang_duang.test.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 等待框中转动的圆环
 */
public class LVCircularRing extends View {
    private float startAngle = 0f;
    private Paint mPaint;
    private ValueAnimator valueAnimator;

    public LVCircularRing(Context context) {
        this(context, null);
    }

    public LVCircularRing(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
    }

    public static float setStartAngle(LVCircularRing ring, float angle) {
        ring.startAngle = angle;
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 8 px stroke is centred on the oval, so 4 px of it lies outside the path; a 5 px
        // inset keeps the whole ring inside the view.
        float padding = 5;
        RectF rectF = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        mPaint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawArc(rectF, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // Angles start at 3 o'clock and grow clockwise, so a startAngle of 0 draws the arc from 3
        // o'clock to just past 6 o'clock.
        canvas.drawArc(rectF, startAngle, 100, false, mPaint);
    }

    public void startAnim() {
        // Stopping first keeps repeated calls from leaving an older animator running.
        stopAnim();
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new LVCircularRingClosure(this));
        valueAnimator.addListener(new LVCircularRingClosure2(this));
        valueAnimator.start();
    }

    public void stopAnim() {
        if (valueAnimator != null) {
            valueAnimator.setRepeatCount(0);
            valueAnimator.cancel();
            valueAnimator = null;
            // The angle returns to 0, and postInvalidate, which can be called from any thread,
            // redraws the ring at rest.
            startAngle = 0f;
            postInvalidate();
        }
    }
}
