package com.pelrivo.android.saw;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrivo.android.saw.library.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentDebugTest extends ContentTestBase {
    static Object field(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o);
    }
    @Test
    public void swipe() throws Exception {
        MainActivity activity = startApp();
        sync("socialv2", "socialhead");
        Fragment social = openTab(activity, "Social");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) social.getView();
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 900; y += 40) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        View circle = swipe.getChildAt(0);
        System.out.println("DBG refreshing=" + swipe.isRefreshing() + " notify=" + field(swipe, SwipeRefreshLayout.class, "mNotify") + " listener=" + field(swipe, SwipeRefreshLayout.class, "mListener")
            + " circle=" + circle.getClass() + " refreshListener=" + field(swipe, SwipeRefreshLayout.class, "mRefreshListener"));
        java.lang.reflect.Method m = View.class.getDeclaredMethod("onAnimationEnd"); m.setAccessible(true); m.invoke(circle);
        System.out.println("DBG after end refreshing=" + swipe.isRefreshing());
        settle(200);
        System.out.println("DBG after settle refreshing=" + swipe.isRefreshing());
    }
}
