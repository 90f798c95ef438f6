/*
 * Builds fade animations from XML animation resources. The plain fades use the platform's fade
 * resources with a fixed half-second duration, and the vertical fades use this library's own
 * resources with a duration chosen by the caller. Each call loads a fresh Animation, so setting
 * its duration does not touch animations returned earlier.
 */
package com.pelrivo.android.library.animation;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelrivo.android.library.R;

public class AnimationHelper {

    /**
     * Duration in milliseconds for the two plain fades; the vertical variants ignore it and take
     * the caller's value.
     */
    private static final int ANIMATION_DURATION = 500;
    private static final String TAG = AnimationHelper.class.getSimpleName();

    public static Animation fadeInAnimation(Context context) {
        Log.d(TAG, "fade in");
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    public static Animation fadeOutAnimation(Context context) {
        Log.d(TAG, "fade out");
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    public static Animation getFadeInVerticalAnimation(Context context, long duration) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_vertical);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation getFadeOutVerticalAnimation(Context context, long duration) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_vertical);
        animation.setDuration(duration);
        return animation;
    }
}
