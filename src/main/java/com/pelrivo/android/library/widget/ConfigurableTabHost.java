/*
 * A TabHost that can re-notify its tab-change listener when the already selected tab is selected
 * again, and that can register tabs which the tab widget refuses to switch to. Re-notification
 * depends on the reclickable attribute read in the constructor; only then does
 * setOnTabChangedListener keep its own reference to the listener.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TabHost;

import com.pelrivo.android.library.R;

public class ConfigurableTabHost extends TabHost {

	private boolean reclickable;
	private OnTabChangeListener onTabChangeListener;
	
	public ConfigurableTabHost(Context context) {
		this(context, null);
	}
	
	public ConfigurableTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableTabHost);
		reclickable = a.getBoolean(R.styleable.ConfigurableTabHost_reclickable, false);
	}
	
	public void addTab(TabHost.TabSpec tabSpec, boolean onlyClickable) {
		super.addTab(tabSpec);
		if (onlyClickable) {
			// The tab just added is the last one, so its index is the count minus 1. The layout's
			// tab widget must be a ConfigurableTabWidget, or the cast throws.
			int index = getTabWidget().getTabCount() - 1;
            ((ConfigurableTabWidget) getTabWidget()).addOnlyClickableIndex(index);
		}
	}
	
	public boolean isReclickable() {
		return reclickable;
	}
	
	@Override
	public void setCurrentTab(int index) {
		// Reselecting skips super, so the framework does not fire the listener; the stored
		// listener, if any, is called with the current tag instead.
		if (index == getCurrentTab()) {
			if (reclickable && onTabChangeListener != null)
				onTabChangeListener.onTabChanged(getCurrentTabTag());
		} else
			super.setCurrentTab(index);
	}
	
	@Override
	public void setOnTabChangedListener(OnTabChangeListener listener) {
		super.setOnTabChangedListener(listener);
		if (reclickable)
			this.onTabChangeListener = listener;
	}
}
