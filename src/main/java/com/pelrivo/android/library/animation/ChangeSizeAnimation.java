/*
 * Grows or shrinks a view by rewriting its layout width or height on each animation frame, moving
 * linearly between zero and a target size.
 */
package com.pelrivo.android.library.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ChangeSizeAnimation extends Animation {

    private View view;
    private int targetHeight;
    private boolean orientationHorizontal;
    private boolean expand;

    public ChangeSizeAnimation(View view, boolean orientationHorizontal, boolean expand,
                               int targetHeight, long duration) {
        this.view = view;
        this.orientationHorizontal = orientationHorizontal;
        this.expand = expand;
        this.targetHeight = targetHeight;

        setDuration(duration);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Size is the target scaled by the elapsed fraction, or by its remainder when collapsing:
        // a target of 200 at time 0.25 gives 50 when expanding and 150 when shrinking, and the
        // cast truncates. The same target is used as a width when horizontal.
        int size = (int) (expand ? (targetHeight * interpolatedTime) : (targetHeight * (1 - interpolatedTime)));
        if (orientationHorizontal) {
            this.view.getLayoutParams().width = size;
        } else {
            this.view.getLayoutParams().height = size;
        }
        // Changing the layout params alone does not resize the view on screen; the layout pass
        // applies the new size.
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
