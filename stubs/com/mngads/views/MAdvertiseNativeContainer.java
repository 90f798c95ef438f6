// Stand-in for the Bluestack (com.mngads) network's native-ad container view, which no registry
// serves: a plain FrameLayout that layouts can hold.
package com.mngads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MAdvertiseNativeContainer extends FrameLayout {
    public MAdvertiseNativeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
