/*
 * A contract for looking up display resources. Two methods return a Drawable for a player control,
 * keyed by a type string. The other nineteen return an int, keyed in places by a flavor or tab
 * name string, and some of them take a Context.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ResourceHelper
{
    public Drawable getPopupPlayerMainControlDrawable(Context aContext, String aType);

    public int getNotificationSmallIcon();

    public int getNotificationLargeIcon();

    public int getHelpCloseImage();

    public int getHelpSkipImage();

    public int getShareIcon();

    public int getFallbackProfilePic(Context aContext);

    public int getFallbackPostPic(Context aContext);

    public int getFallbackStreamIcon(Context aContext);

    public int getFallbackStreamCover(Context aContext);

    public int getFallbackPodcastCover(Context aContext);

    public int getForegroundColor(Context aContext, String aFlavor);

    public int getHeaderBackground(String aFlavor);

    public int getPlayerHeaderBackground(String aFlavor);

    public int getPlayerForegroundColor(Context aContext, String aFlavor);

    public Drawable getMiniPlayerMainControlDrawable(Context aContext, String aType);

    public int getBackground(String aFlavor);

    public int getPlayerBackground(String aFlavor);

    /**
     * Selected and unselected variants are looked up separately for the same tab name.
     */
    public int getTabSelectedIcon(String aTabName);

    public int getTabUnselectedIcon(String aTabName);

    public int getDateTimeIcon();
}
