/*
 * Animates a HorizontalScrollView from the left edge toward a fixed x offset, scrolling to the
 * target scaled by the interpolated time on each frame.
 */
package com.pelrivo.android.saw.library.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;

public class TabbarAnimation extends Animation {

    private HorizontalScrollView scrollView;

    private int targetPosition;

    public TabbarAnimation(HorizontalScrollView scrollView, int targetPosition) {
        this.scrollView = scrollView;
        this.targetPosition = targetPosition;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The offset grows with interpolated time; with target 300 the frame at time 0.5 scrolls
        // to x 150.
        scrollView.smoothScrollTo((int)(targetPosition * interpolatedTime), 0);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // Adds nothing to the base setup.
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
