package com.pelrivo.android.library.widget;

import android.view.View;

import java.util.Map;

/**
 * returns the indicator view and the size of the indicator
 */
public interface IIndicatorFactory {

    /**
     * returns a view that displays the indicator
     * @param descriptors the descriptors that should be visualized
     * @return the view
     */
    public View getIndicatorView(Map<String, Object> descriptors);

    /**
     * returns the tab height in pixels
     */
    public int getTabHeight();

    /**
     * returns the tab width in pixels
     */
    public int getTabWidth();

}
