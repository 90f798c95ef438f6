package com.pelrivo.android.saw.library.podcast.download.downloadButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress bar for the DownloadButton: a grey track with the finished part drawn as an arc
 * clockwise from the top.
 */
public class ProgressBar extends View
{
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public ProgressBar(Context context)
    {
	this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	paint.setStyle(Paint.Style.STROKE);
    }

    public int getMax()
    {
	return MAX;
    }

    /**
     * @param progress clamped to 0..getMax()
     */
    public void setProgress(int progress)
    {
	this.progress = Math.max(0, Math.min(MAX, progress));
	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
	super.onDraw(canvas);
	float stroke = Math.max(1f, Math.min(getWidth(), getHeight()) / 10f);
	paint.setStrokeWidth(stroke);
	bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);

	paint.setColor(Color.rgb(204, 204, 204));
	canvas.drawArc(bounds, 0, 360, false, paint);
	paint.setColor(Color.BLACK);
	canvas.drawArc(bounds, -90, 360f * progress / MAX, false, paint);
    }
}
