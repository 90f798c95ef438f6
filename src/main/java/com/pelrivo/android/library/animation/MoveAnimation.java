/*
 * Slides a view by rewriting its left or top margin on each frame, with linear timing. The view's
 * layout params must be MarginLayoutParams, or the cast fails when the animation runs.
 */
package com.pelrivo.android.library.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class MoveAnimation extends Animation {

    private View view;
    private boolean toOrigin;
    private boolean orientationHorizontal;
    private int targetPosition;
    private int sourcePosition;

    public MoveAnimation(View view, boolean orientationHorizontal, boolean toOrigin, int sourcePosition,
                         int targetPosition, long duration) {
        this.view = view;
        this.orientationHorizontal = orientationHorizontal;
        this.toOrigin = toOrigin;
        this.sourcePosition = sourcePosition;
        this.targetPosition = targetPosition;

        setDuration(duration);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // targetPosition acts as a distance added to sourcePosition: with source 10 and target 100
        // at time 0.25 the margin is 35 going out and 85 when toOrigin is set, so toOrigin runs
        // from source plus target back to source.
        int offset = (int) (toOrigin ? (targetPosition * (1 - interpolatedTime)) : (targetPosition * interpolatedTime));
        int newPosition = sourcePosition + offset;
        if (orientationHorizontal) {
            ((ViewGroup.MarginLayoutParams) this.view.getLayoutParams()).leftMargin = newPosition;
        } else {
            ((ViewGroup.MarginLayoutParams) this.view.getLayoutParams()).topMargin = newPosition;
        }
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
