/*
 * A horizontal scroll view whose touch scrolling can be switched off by an attribute, and which
 * reports when a drag or fling has fully stopped. On each finger lift the touch listener samples
 * the scroll position and posts scrollerTask. scrollerTask re-samples every 100 ms until two
 * consecutive samples match. In grid mode, a slow scroll is first snapped to the nearest item
 * before the stop is reported with that item's index. Every scroll change is also forwarded to the
 * listener.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.util.LayoutHelper;

public class ConfigurableHorizontalScrollView extends HorizontalScrollView {

	/**
	 * onScrollStopped receives the final offsets and the grid item index, or -1 when not in grid
	 * mode.
	 */
	public interface ConfigurableHorizontalScrollViewListener {
		public void onScrollChanged(ConfigurableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
		public void onScrollStopped(int x, int y, int index);
	}
	
	/**
	 * Value of the mode attribute that enables snapping; any other value, including the default 0,
	 * scrolls freely.
	 */
	private static final int MODE_GRID = 1;
	
	/**
	 * Polling interval in milliseconds between scroll position samples.
	 */
	private static final int SCROLLER_TASK_DELAY = 100;
	
	private int mode = 0;
	
	private boolean scrollEnabled = true;
	private ConfigurableHorizontalScrollViewListener configurableHorizontalScrollViewListener = null;
	private int gridItemWidth = 0;
	/**
	 * Movement per interval at or below which grid mode snaps: 5 dp, converted to pixels in the
	 * constructor.
	 */
	private int gridScrollMinDistance = 0;
	
	/**
	 * Scroll offsets at the previous sample, which scrollerTask compares against the current
	 * offsets.
	 */
	private int initialPositionX;
	private int initialPositionY;
	private Runnable scrollerTask;
	
	public ConfigurableHorizontalScrollView(Context context) {
		this(context, null);
	}

	public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableHorizontalScrollView);
		mode = a.getInt(R.styleable.ConfigurableHorizontalScrollView_mode, 0);
		scrollEnabled = a.getBoolean(R.styleable.ConfigurableHorizontalScrollView_scrollEnabled, true);
		gridScrollMinDistance = LayoutHelper.getPixelsFromDp(context, 5.0f);
		
		init(context, attrs);
	}

	/**
	 * With scrolling disabled, no task or touch listener is installed, so onScrollStopped never
	 * fires; onScrollChanged still does.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (!scrollEnabled)
			return;
		
		scrollerTask = new Runnable() {
            public void run() {
            	int currentPositionX = getScrollX();
                int currentPositionY = getScrollY();
                int deltaX = initialPositionX - currentPositionX;
                boolean settled = false;
                int index;
                // The snap index rounds the previous sample to the nearest item, which needs a
                // positive gridItemWidth. Example: with width 200, previous 330 and current 332,
                // delta -2 is within range and index = (330+100)/200 = 2. The view then
                // smooth-scrolls to 400 and keeps polling until it rests there and reports index
                // 2.
                if (mode == MODE_GRID && Math.abs(deltaX) <= gridScrollMinDistance) {
                	// snap to the nearest grid item
                	index = (initialPositionX + (gridItemWidth / 2)) / gridItemWidth;
                	int snapPositionX = gridItemWidth * index;
                	if (snapPositionX != currentPositionX)
                		smoothScrollTo(snapPositionX, 0);
                	else
                		settled = true;
                } else {
                	index = -1;
                	settled = true;
                }
                
                if (settled && deltaX == 0 && initialPositionY - currentPositionY == 0) {
                	//we have stopped the scrolling completely and we are
                	//now at our destination point.
                	if (configurableHorizontalScrollViewListener != null)
                		configurableHorizontalScrollViewListener.onScrollStopped(currentPositionX, currentPositionY, index);
                	return;
                }
                	
                // Still moving or snapping, so take a new sample and check again after the delay.
                initialPositionX = getScrollX();
                initialPositionY = getScrollY();
                postDelayed(scrollerTask, SCROLLER_TASK_DELAY);
            }
        };
        
        // Returning false leaves the event to the scroll view's own handling; only ACTION_UP
        // starts polling, so programmatic scrolls are not tracked.
        setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					initialPositionX = getScrollX();;
                	initialPositionY = getScrollY();
                	// one polling loop at a time: a check still pending from an earlier lift is dropped
                	removeCallbacks(scrollerTask);
                    postDelayed(scrollerTask, SCROLLER_TASK_DELAY);
                }
                return false;
			}
		});
	}
	
	public int getGridItemWidth() {
		return gridItemWidth;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the view neither intercepts nor handles touches, so children still
		// receive them and dragging does not scroll.
		if (scrollEnabled)
			return super.onInterceptTouchEvent(ev);
		else 
			return false;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (configurableHorizontalScrollViewListener != null)
			configurableHorizontalScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollEnabled)
			return super.onTouchEvent(ev);
		else 
			return false;
	}
	
	public void setConfigurableHorizontalScrollViewListener(ConfigurableHorizontalScrollViewListener configurableHorizontalScrollViewListener) {
		this.configurableHorizontalScrollViewListener = configurableHorizontalScrollViewListener;
	}

	public void setGridItemWidth(int gridItemWidth) {
		this.gridItemWidth = gridItemWidth;
	}
}
