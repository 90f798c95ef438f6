/*
 * Enlarges the touchable area of a view by giving its parent a TouchDelegate. The delegate's
 * rectangle is the view's hit rectangle grown by the given dp amounts on each side. The work is
 * posted to the parent so it runs later on the UI thread, after the hit rectangle has been
 * measured.
 */
package com.pelrivo.android.library.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * This class provides a helper method to extend the hitRect of a
 * touchable view by the given amounts of dp.
 */
public class TouchDelegateHelper {
    private static final String TAG = TouchDelegateHelper.class.getSimpleName();

    public static void extendHitRect (final Context context, final View view, final float VerticalMoredp, final float HorizontalMoredp) {
        final View parent = (View) view.getParent();
        // A view with no parent fails this check, so only the log line runs.
        if (View.class.isInstance(parent)) {
            parent.post(new Runnable() {
                @Override
                public void run() {
                    final Rect hitRect = new Rect();
                    view.getHitRect(hitRect);
                    final int verticalMore = LayoutHelper.getPixelsFromDp(context, VerticalMoredp);
                    final int horizontalMore = LayoutHelper.getPixelsFromDp(context, HorizontalMoredp);
                    Log.d(TAG, "hitRect before: " + hitRect);
                    // Each side moves out by the full amount, so the rectangle grows by twice the
                    // amount on each axis: a 40-pixel-tall rectangle with verticalMore 20 becomes
                    // 80 tall.
                    hitRect.top = hitRect.top - verticalMore;
                    hitRect.bottom = hitRect.bottom + verticalMore;
                    hitRect.left = hitRect.left - horizontalMore;
                    hitRect.right = hitRect.right + horizontalMore;
                    Log.d(TAG, "hitRect after: " + hitRect);

                    TouchDelegate touchDelegate = new TouchDelegate(hitRect, view);
                    // The parent holds a single delegate, so a later call for another child of the
                    // same parent replaces this one.
                    parent.setTouchDelegate(touchDelegate);
                }
            });
        } else {
            Log.d(TAG, parent + " not instance of view");
        }
    }
}
