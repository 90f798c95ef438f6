/*
 * A TabWidget that can size each tab to a fixed share of the screen and can block selection of
 * chosen tab indices. The visibleTabs attribute divides the display width among tabs, and
 * ConfigurableTabHost fills the blocked list through addOnlyClickableIndex.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

import com.pelrivo.android.library.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigurableTabWidget extends TabWidget {

	private List<Integer> onlyClickableTabs = null;
	private int tabWidth = 0;
	
	public ConfigurableTabWidget(Context context) {
		this(context, null, 0);
	}

	public ConfigurableTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConfigurableTabWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		onlyClickableTabs = new ArrayList<Integer>();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableTabWidget);
		int visibleTabs = a.getInt(R.styleable.ConfigurableTabWidget_visibleTabs, -1);
		
		// -1 means the attribute is absent and leaves child sizes alone. Example: a 1080 px wide
		// display with visibleTabs 3 gives 360 px per tab.
		if (visibleTabs == -1)
			tabWidth = -1;
		else {
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			tabWidth = screenWidth / visibleTabs;
		}
	}
	
	public void addOnlyClickableIndex(int index) {
		onlyClickableTabs.add(index);
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
		if (tabWidth != -1) {
			LayoutParams lp = (LayoutParams)child.getLayoutParams();
			// Width and height both become tabWidth, giving square tabs; only this single-argument
			// addView overload applies the size.
			lp.width = lp.height = tabWidth;
		}
	}

	@Override
    public void setCurrentTab(int index) {
		// contains boxes the int and matches by value, so a blocked index leaves the current tab
		// unchanged.
		if (!onlyClickableTabs.contains(index))
			super.setCurrentTab(index);
    }
}
