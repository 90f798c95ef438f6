/*
 * Maps a station or screen name (simpleName) to resource ids, colours and drawables for tabs,
 * fallback images, backgrounds, notifications and player controls. Name-dependent lookups build a
 * resource name from a prefix plus simpleName, find it by name in the app package through
 * Application.getInstance(), and fall back to the fixed "saw" variant when it is absent. Several
 * methods ignore their argument and return one fixed resource. No state is kept between calls, so
 * every lookup runs again on each call.
 */
package com.pelrivo.android.saw.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.saw.R;
import com.pelrivo.android.saw.library.Application;

public class ResourceHelper implements com.pelrivo.android.saw.library.util.ResourceHelper {

    /**
     * Log tag for failed drawable lookups in the player control methods.
     */
    private static final String TAG = ResourceHelper.class.getSimpleName();

    @Override
    public int getTabSelectedIcon(String simpleName) {
        // Resources.getIdentifier returns 0 when no drawable has that name, and this method
        // returns that 0 unchanged. For example, simpleName "news" looks up tabicon_news_selected.
        return Application.getInstance().getResources().getIdentifier("tabicon_" + simpleName + "_selected", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getTabUnselectedIcon(String simpleName) {
        // Same lookup and same 0-on-missing rule as the selected icon, with the _unselected
        // suffix.
        return Application.getInstance().getResources().getIdentifier("tabicon_" + simpleName + "_unselected", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getFallbackStreamCover(Context context) {
        return LayoutHelper.isTablet(context) ? R.drawable.fallback_stream_cover : R.drawable.fallback_stream_cover;
    }

    @Override
    public int getFallbackPostPic(Context context) {
        return LayoutHelper.isTablet(context) ? R.drawable.fallback_post_pic : R.drawable.fallback_post_pic;
    }

    @Override
    public int getFallbackProfilePic(Context context) {
        return LayoutHelper.isTablet(context) ? R.drawable.fallback_profile_pic : R.drawable.fallback_profile_pic;
    }

    @Override
    public int getFallbackPodcastCover(Context context) {
        return LayoutHelper.isTablet(context) ? R.drawable.fallback_podcast_cover : R.drawable.fallback_podcast_cover;
    }

    @Override
    public int getFallbackStreamIcon(Context context) {
        // Only this fallback picks a different drawable for tablets and phones.
        return LayoutHelper.isTablet(context) ? R.drawable.icon_stream_tablet_default : R.drawable.icon_stream_default;
    }

    @Override
    public int getBackground(String simpleName) {
        return R.drawable.bg_saw;
    }

    @Override
    public int getPlayerBackground(String simpleName) {
        // For example, simpleName "news" looks up bg_news.
        int identifier = Application.getInstance().getResources().getIdentifier("bg_" + simpleName, "drawable", Application.getInstance().getPackageName());
        // A result of 0 means the name was not found, so the fixed bg_saw is used instead. If
        // bg_saw is also missing, 0 is returned.
        return identifier > 0 ? identifier : Application.getInstance().getResources().getIdentifier("bg_saw", "drawable", Application.getInstance().getPackageName());
    }
    @Override
    public int getPlayerHeaderBackground(String simpleName) {
        int identifier = Application.getInstance().getResources().getIdentifier("header_bg_" + simpleName, "drawable", Application.getInstance().getPackageName());
        // Same fallback pattern as the player background, using header_bg_ names and
        // header_bg_saw.
        return identifier > 0 ? identifier : Application.getInstance().getResources().getIdentifier("header_bg_saw", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.ic_notification;
    }

    @Override
    public int getShareIcon() {
        return R.drawable.share_saw;
    }

    @Override
    public int getNotificationLargeIcon() {
        return R.drawable.ic_notification_large;
    }

    @Override
    public int getHelpSkipImage() {
        // Returns 0, which Android never assigns to a real resource.
        return 0;
    }

    @Override
    public int getHelpCloseImage() {
        return 0;
    }


    @Override
    public int getHeaderBackground(String simpleName) {
        return R.drawable.header_bg_saw;
    }

    @Override
    public int getPlayerForegroundColor(Context context, String simpleName) {
        int identifier = Application.getInstance().getResources().getIdentifier("foreground_color_" + simpleName, "color", Application.getInstance().getPackageName());
        // A missing colour resource gives id 0, which would throw in getColor, so
        // foreground_color_saw is used instead.
        return identifier != 0 ? ContextCompat.getColor(context, identifier) : ContextCompat.getColor(context, R.color.foreground_color_saw);
    }

    @Override
    public int getForegroundColor(Context context, String simpleName) {
        // simpleName is ignored, so every name gets the same colour.
        return ContextCompat.getColor(context, R.color.foreground_color_saw);
    }

    @Override
    public int getDateTimeIcon() {
        return R.drawable.date_time_saw;
    }

    @Override
    public Drawable getMiniPlayerMainControlDrawable(Context context, String simpleName) {
        // StateListDrawable uses the first added state that matches. The activated entry must
        // therefore be added before the wildcard, or the wildcard would always win.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable playDrawable = null;
        try {
            // When no such drawable exists, getIdentifier gives 0 and getDrawable throws. The
            // catch logs this and loads mini_player_play_saw. If that resource is also missing,
            // the exception leaves the method.
            playDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("mini_player_play_" + simpleName, "drawable", Application.getInstance().getPackageName()));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            playDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("mini_player_play_saw", "drawable", Application.getInstance().getPackageName()));
        }
        // Shows the play image while the view is activated.
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, playDrawable);

        Drawable stopDrawable = null;
        try {
            stopDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("mini_player_stop_" + simpleName, "drawable", Application.getInstance().getPackageName()));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            stopDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("mini_player_stop_saw", "drawable", Application.getInstance().getPackageName()));
        }
        // The wildcard matches any state, so the stop image shows whenever the view is not
        // activated.
        stateListDrawable.addState(StateSet.WILD_CARD, stopDrawable);

        return stateListDrawable;
    }

    @Override
    public Drawable getPopupPlayerMainControlDrawable(Context context, String simpleName) {
        // Works like the mini player method, but with player_icon_play_ and player_icon_stop_
        // resources and the same _saw fallbacks.
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable playDrawable = null;
        try {
            playDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("player_icon_play_" + simpleName, "drawable", Application.getInstance().getPackageName()));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            playDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("player_icon_play_saw", "drawable", Application.getInstance().getPackageName()));
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, playDrawable);

        Drawable stopDrawable = null;
        try {
            stopDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("player_icon_stop_" + simpleName, "drawable", Application.getInstance().getPackageName()));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            stopDrawable = ContextCompat.getDrawable(context, Application.getInstance().getResources().getIdentifier("player_icon_stop_saw", "drawable", Application.getInstance().getPackageName()));
        }
        stateListDrawable.addState(StateSet.WILD_CARD, stopDrawable);

        return stateListDrawable;
    }
}
