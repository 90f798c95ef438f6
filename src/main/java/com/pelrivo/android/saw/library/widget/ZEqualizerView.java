package com.pelrivo.android.saw.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelrivo.android.saw.library.R;

/**
 * A few vertical bars that move up and down like an equalizer while something plays
 * (animateBars) and rest low when it stops (stopBars).
 */
public class ZEqualizerView extends View {

    private static final int BARS = 4;
    private static final long FRAME_MILLIS = 40;
    /** Height of the bars at rest, as a part of the view height. */
    private static final float REST_HEIGHT = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating = false;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (animating) {
                invalidate();
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public ZEqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.main_color));
    }

    public void animateBars() {
        if (!animating) {
            animating = true;
            removeCallbacks(nextFrame);
            post(nextFrame);
        }
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(nextFrame);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            post(nextFrame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // bars and gaps share the width: BARS bars with a gap of half a bar between them
        float barWidth = width / (BARS + (BARS - 1) * 0.5f);
        double time = SystemClock.uptimeMillis() / 1000.0;
        float bottom = getPaddingTop() + height;

        for (int i = 0; i < BARS; i++) {
            float level = REST_HEIGHT;
            if (animating) {
                // each bar swings at its own speed and phase between the rest height and the top
                double wave = Math.sin(time * (5 + 1.7 * i) + i * 1.3) * Math.sin(time * (2.3 + 0.6 * i));
                level = REST_HEIGHT + (1 - REST_HEIGHT) * (float) Math.abs(wave);
            }
            float left = getPaddingLeft() + i * barWidth * 1.5f;
            canvas.drawRect(left, bottom - level * height, left + barWidth, bottom, paint);
        }
    }
}
