package com.pelrivo.android.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * The LayoutHelper is for general layout dimension and calculation helper.
 */
public class LayoutHelper {
    /**
     * Replaces all four paddings, so any existing left, top or right padding becomes 0. Turning
     * off clip-to-padding lets scrolling content draw into the bottom padding area.
     */
    public static void addBottomPaddingToViewGroup(ViewGroup viewGroup, int paddingBottom) {
        viewGroup.setPadding(0, 0, 0, paddingBottom);
        viewGroup.setClipToPadding(false);
    }

    public static float getDpFromPixels(Context context, float pixels) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so a 480 dpi screen gives scale 3.0 and 90 px becomes 30 dp.
        float scale = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return pixels / scale;
    }

    /**
     * returns the resource id for a drawable by it's name
     *
     * @param name in drawable folder e.g. 'trashcan_image'
     * @return Integer value to be used with e.g. setImageResource()
     */
    public static int getDrawableByName(Context context, final String name) {
        Resources res = context.getResources();
        final String packageName = context.getPackageName();
        // Returns 0 when no drawable with that name exists in this package.
        return res.getIdentifier(name, "drawable", packageName);
    }

    public static int getPixelsFromDp(Context context, float dpi) {
        int px;
        Resources r = context.getResources();
        // The cast truncates toward zero: 10.5 dp at density 1.5 gives 15.75, which becomes 15 px.
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpi,
                r.getDisplayMetrics());

        return px;
    }

    /**
     * get scale factor depending on the given width and an initial width from 320HDPI (Android Layout Development Base)
     *
     * @param context the app context
     * @return scale factor
     */
    public static float getScaleFactor(Context context) {
        // Uses 320 px as the base width, so a 1080 px wide display gives a factor of 3.375.
        return LayoutHelper.getScaleFactor(context, 320);
    }

    /***
     * Detecting a tablet by screen-size
     *
     * @param context
     * @return integer value of the determined tablet size
     */
    public static int getTabletSize(Context context) {
        // Compute screen size
        DisplayMetrics dm = new DisplayMetrics();
        // The freshly created DisplayMetrics is discarded here; the resource metrics object is
        // used instead.
        dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Find screen size
        float screenWidth1 = screenWidth / dm.xdpi;
        float screenHeight1 = screenHeight / dm.ydpi;
        // Diagonal in inches from physical dpi: 1080x1920 px at 440 dpi gives about 2.45 by 4.36
        // inches, a diagonal near 5.0, so the result is 5.
        double size = Math.sqrt(screenWidth1 * screenWidth1 + screenHeight1 * screenHeight1);

        // Tell the rest of your app true size, range
        if (size >= 9) {
            return 10;   // @all Device above 9 inch is 10 inch tab
        } else if (size >= 6.5) {
            return 7;   // @all Device 6.5 to 9 inch is 7 inch tab
        } else {
            return 5;   // @all Device below 6.5 inch is seen as phone
        }
    }

    public static int getHeightForMatchParentWidth(Context context, Bitmap bitmap) {
        return getHeightForMatchParentWidth(context, bitmap, 0);
    }

    /***
     * get resource height using match_parent as width for a view
     *
     * @param context    Context
     * @param bitmap     Bitmap
     * @param viewMargin integer
     * @return int
     */
    public static int getHeightForMatchParentWidth(Context context, Bitmap bitmap, int viewMargin) {
        // Uses the bitmap's pixel size as is, without density scaling.
        return getHeightForMatchParentWidth(context,
                bitmap.getWidth(),
                bitmap.getHeight(),
                viewMargin);
    }

    /**
     * get scale factor depending on the given width and an initial width
     *
     * @param context
     * @param initialWidth the initial width
     * @return scale factor
     */
    public static float getScaleFactor(Context context, float initialWidth) {
        return getScaleFactor(context.getResources().getDisplayMetrics().widthPixels, initialWidth);
    }

    /**
     * get resource height using match_parent as width for a view (using the actual displayMetrics from the context)
     *
     * @param context     Context
     * @param resourceWidthInPixels    A float value to calculate the aspect ratio and got the resource width
     * @param resourceHeightInPixels    A float value to calculate the aspect ratio and got the resource height
     * @param viewMargin  An integer value if there is some margin e.g.
     * @return value of the calculated height
     */
    public static int getHeightForMatchParentWidth(Context context, float resourceWidthInPixels, float resourceHeightInPixels, int viewMargin) {
       // Uses the full display width, not the real width of the parent view.
       return getHeightForMatchParentWidth(context.getResources().getDisplayMetrics().widthPixels, resourceWidthInPixels, resourceHeightInPixels, viewMargin);
    }

    /**
     * get resource height using match_parent as width for a view (using the parentWidthInPixels width)
     *
     * @param parentWidthInPixels Your wanted width to calculate/use in pixels
     * @param resourceWidthInPixels    A float value to calculate the aspect ratio and got the resource width
     * @param resourceHeightInPixels    A float value to calculate the aspect ratio and got the resource height
     * @param viewMargin  An integer value if there is some margin e.g.
     * @return value of the calculated height
     */
    public static int getHeightForMatchParentWidth(int parentWidthInPixels, float resourceWidthInPixels, float resourceHeightInPixels, int viewMargin) {
        // A zero resource width gives an infinite or NaN ratio, and the int cast then yields
        // Integer.MAX_VALUE or 0.
        float aspectRatio = resourceHeightInPixels / resourceWidthInPixels;
        // Example: parent 1080, margin 40 and a 1600x900 image give 1040 * 0.5625 = 585.
        return (int) ((parentWidthInPixels - viewMargin) * aspectRatio);
    }

    /**
     * get scale factor depending on the given width and an initial width
     *
     * @return scale factor
     */
    public static float getScaleFactor(int displayMetricsWidthPixels, float initialWidth) {
        // An initialWidth of 0 yields an infinite factor instead of throwing.
        return (float) displayMetricsWidthPixels / initialWidth;
    }

    /**
     * checks the layout if it is a layout for tablet like 7" or 10" tablet
     *
     * @param context from activity or fragment
     * @return true if it is a tablet
     */
    public static boolean isTablet(Context context) {
        // Masked size values are ordered, so both LARGE and XLARGE count as tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /***
     * show different display informations
     *
     * @param activity Activity
     * @param TAG String
     */
    public static void showDisplayInfo(Activity activity, String TAG) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads metrics from the window's default display, which can differ from the resource
        // metrics used by the other methods.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These go through the library Log wrapper, so nothing is printed unless logOnOff is set.
        Log.i(TAG, "density: " + dm.density);
        Log.i(TAG, "densityDpi: " + dm.densityDpi);
        Log.i(TAG, "scaledDensity: " + dm.scaledDensity);
        Log.i(TAG, "xdpi: " + dm.xdpi);
        Log.i(TAG, "ydpi: " + dm.ydpi);
        Log.i(TAG, "widthPixels: " + dm.widthPixels);
        Log.i(TAG, "heightPixels: " + dm.heightPixels);
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String screenSizeText = "unknown";
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                screenSizeText = "undefined";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenSizeText = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenSizeText = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenSizeText = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                screenSizeText = "xlarge";
                break;
        }
        Log.i(TAG, "screenLayout: " + screenSizeText + " (" + screenSize + ")");
    }
}
