// Stand-in for androidx.percentlayout's PercentRelativeLayout, which the registry here does not
// serve. The app only subclasses it (PopupTimer) and its layouts use no percent attributes, so a
// plain RelativeLayout with the two constructors the subclass calls is enough.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * No Context-only constructor, unlike the library class.
 */
public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
