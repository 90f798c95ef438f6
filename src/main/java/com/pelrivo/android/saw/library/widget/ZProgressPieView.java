package com.pelrivo.android.saw.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelrivo.android.saw.library.R;

/**
 * Small pie showing a progress: a thin circle with the done part filled clockwise from the top
 * (e.g. how much of a podcast episode was listened to).
 */
public class ZProgressPieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private int progress = 0;

    public ZProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.main_color));
    }

    /**
     * @param max the progress that fills the whole pie (values below 1 are taken as 1)
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    /**
     * @param progress clamped to 0..max
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(1f, getResources().getDisplayMetrics().density);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 2 * stroke) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawOval(bounds, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(bounds, -90, 360f * progress / max, true, paint);
    }
}
