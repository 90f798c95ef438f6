/*
 * Builds the drawer menu and the tab manager's tabs from "tabconfig" data, and keeps the header
 * title and back button in step with fragment changes. Each config gets an inflated row with a
 * title and a selected/unselected icon, and its view type picks a fragment class or a custom click
 * action. Icons not yet cached are downloaded on background threads. A synchronized countdown of
 * pending downloads rebuilds the whole menu on the UI thread once every download has reported
 * back. The context must be a MainActivity.
 */
package com.pelrivo.android.saw.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.data.TabConfigDataObject;
import com.pelrivo.android.saw.library.events.view.EventsFragment;
import com.pelrivo.android.saw.library.fragment.ReporterFragment;
import com.pelrivo.android.saw.library.fragment.SettingsFragment;
import com.pelrivo.android.saw.library.fragment.WebviewWithControlsFragment;
import com.pelrivo.android.saw.library.news.view.NewsFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistChannelSelectionFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistFavouriteFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistFragment;
import com.pelrivo.android.saw.library.podcast.view.PodcastOverviewFragment;
import com.pelrivo.android.saw.library.radio.view.RadioFragment;
import com.pelrivo.android.saw.library.social.view.SocialFragment;
import com.pelrivo.android.saw.library.traffic.view.TrafficFragment;
import com.pelrivo.android.saw.library.weather.view.WeatherFragment;

import app.fragment.callback.FragmentChangeListener;
import app.fragment.callback.TabItem;
import app.fragment.tabs.manager.core.TabManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TabManagerHelper {
    private static final String TAG = TabManagerHelper.class.getSimpleName();

    public static final String FRAGMENT_TYPE_NEWS = "news";
    public static final String FRAGMENT_TYPE_SOCIAL = "social";
    public static final String FRAGMENT_TYPE_WEATHER = "weather";
    public static final String FRAGMENT_TYPE_TRAFFIC = "traffic";
    public static final String FRAGMENT_TYPE_STREAKER = "streaker";
    public static final String FRAGMENT_TYPE_EVENT = "events";
    public static final String FRAGMENT_TYPE_PLAYER = "player";
    public static final String FRAGMENT_TYPE_MUSICNEWS = "musicnews";
    public static final String FRAGMENT_TYPE_IMPRINT = "imprint";
    public static final String FRAGMENT_TYPE_WEBVIEW = "webview";
    public static final String FRAGMENT_TYPE_SETTINGS = "settings";
    public static final String FRAGMENT_TYPE_PLAYLIST = "playlist";
    public static final String FRAGMENT_TYPE_PODCAST = "podcast";
    public static final String FRAGMENT_TYPE_REPORTER = "reporter";
    private static final String FRAGMENT_TYPE_DATALIST = "datalist";
    private static final String FRAGMENT_TYPE_ALARM = "alarm";
    public static final String FRAGMENT_TYPE_FAVORITES = "favorites";


    public static final String FRAGMENT_KEY_WEBSITE = "homepage";
    public TabManager tabManager;
    /**
     * Icon URLs queued by getTabIcon during one setupTabs pass; it is emptied as soon as their
     * downloads start.
     */
    private List<String> tabIconsToLoad = new ArrayList<>();
    /**
     * Synchronized because loader threads add to it while getTabIcon reads it; URLs in it are
     * never queued again.
     */
    private final Set<String> failedTabIcons = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Rows handled outside the tab manager (the player toggle), kept so unselectCustomMenuItems
     * can reset their selection.
     */
    private List<View> customMenuItems = new ArrayList<>();
    /**
     * Downloads still pending in the current batch; checkNumberOfTabIcons counts it down.
     */
    private int numberOfTabIconsToLoad = 0;
    /**
     * True from the start of a download batch until its last callback, and while true setupTabs
     * does nothing.
     */
    private boolean currentlyLoadsTabIcons = false;
    /**
     * Set by the first setupTabs pass that finds at least one tab config, and it stays true.
     */
    private boolean isInitialized = false;

    private Context context;
    private LinearLayout menuContainer;

    public interface OnInitializedListener {
        void onInitilized();
    }

    /**
     * The listener given to the latest setupTabs call, reused by refreshTabManagerSetup until
     * initialization succeeds.
     */
    private OnInitializedListener listener = null;

    public TabManagerHelper(Context context, TabManager tabManager, LinearLayout menuContainer) {
        this.context = context;
        this.tabManager = tabManager;
        this.menuContainer = menuContainer;

        // Registers the header and back-button updates for every later fragment change.
        this.tabManager.setFragmentChangeListener(onFragmentChangeListener);
    }

    private FragmentChangeListener onFragmentChangeListener = new FragmentChangeListener() {
        @Override
        public void OnFragmentChanged(Class<? extends Fragment> oldFragmentClass, Class<? extends Fragment> newFragment) {
            ((MainActivity) context).closeDrawer();

            // update the header title from the tab config of the current tab
            if (!tabManager.isAtRoot()) {
                // Looks up the config row whose k1 equals the current tab name, doubling single
                // quotes so the name stays one SQL string literal; a name it's becomes 'it''s'.
                List<TabConfigDataObject> data = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ='tabconfig' AND k1='" + String.valueOf(tabManager.getCurrentTabName()).replace("'", "''") + "'", TabConfigDataObject.class);

                if (data != null && !data.isEmpty()) {
                    ((MainActivity) context).setHeaderTitle(data.get(0).getTitle());
                }

                // For channels other than SAW, the back button is hidden below the root and shown
                // at the root; SAW leaves it untouched.
                if (!ChannelHelper.isSAW(context.getApplicationContext())) {
                    ((MainActivity) context).hideBackButton();
                }
            } else {
                if (!ChannelHelper.isSAW(context.getApplicationContext())) {
                    ((MainActivity) context).showBackButton();
                }
            }
        }
    };

    /**
     * Success and failure both count down the batch. Failure also records the URL so later
     * rebuilds show the fallback instead of downloading again.
     */
    private ImageLoader.OnImageLoadedListener onImageLoadedListener = new ImageLoader.OnImageLoadedListener() {
        @Override
        public void onImageLoadError(String url) {
            failedTabIcons.add(url);
            checkNumberOfTabIcons();
        }

        @Override
        public void onImageLoaded(String url) {
            checkNumberOfTabIcons();
        }
    };

    private View.OnClickListener onPlayerMenuItemClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click toggles selection; only the click that selects the row opens the popup
            // player and closes the drawer.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                ((MainActivity) context).getPopupPlayer().show();
                ((MainActivity) context).closeDrawer();
            }
        }
    };

    /**
     * Returns k1 of the first reporter config object, or an empty string when there is none.
     */
    public String getK1() {
        List<TabConfigDataObject> tabConfig = Application.getDataManager().getData("tabconfig", "config_reporter_object", null, TabConfigDataObject.class);
        if (tabConfig != null && !tabConfig.isEmpty()) {
            return tabConfig.get(0).getValue("k1");
        }

        return "";
    }

    /**
     * Same lookup as the fragment-change listener; an empty string means no config row has that
     * key.
     */
    public String getTabTitle(String key) {
        List<TabConfigDataObject> data = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ='tabconfig' AND k1='" + String.valueOf(key).replace("'", "''") + "'", TabConfigDataObject.class);

        if (data != null && !data.isEmpty()) {
            return data.get(0).getTitle();
        }

        return "";
    }

    /**
     * Synchronized because every loader thread calls it. With three icons queued, the third
     * callback brings the count to 0, ends the batch and schedules the rebuild on the UI thread.
     */
    private synchronized void checkNumberOfTabIcons() {
        numberOfTabIconsToLoad -= 1;

        if (numberOfTabIconsToLoad == 0) {
            currentlyLoadsTabIcons = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTabManagerSetup();
                }
            });
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void refreshTabManagerSetup() {
        // The old rows are removed first because setupTabs adds a fresh row for every config.
        if (menuContainer.getChildCount() > 0) {
            menuContainer.removeAllViews();
        }

        // the initialization listener is only notified once
        setupTabs(isInitialized ? null : listener);
    }

    /**
     * StateListDrawable uses the first state that matches, and the empty state set matches
     * everything, so the selected state must be added first.
     */
    private static StateListDrawable createSelectorDrawable(Drawable selected, Drawable unselected) {
        StateListDrawable selector = new StateListDrawable();

        selector.addState(new int[] { android.R.attr.state_selected }, selected);
        selector.addState(new int[] {  }, unselected);

        return selector;
    }

    /**
     * Always returns a selector, but with built-in icons either drawable may be null when a
     * resource id cannot be found.
     */
    private StateListDrawable getTabIcon(TabConfigDataObject dataObject) {
        Drawable unselected = null;
        Drawable selected = null;

        String tabName = dataObject.getTag();

        if (dataObject.hasTabIcon()) {
            // Icons missing from the cache are queued for download, unless a download of them
            // already failed, and temporarily shown as ic_launcher.
            File unselectedIcon = ImageLoader.getFile(context, dataObject.getTabIconUnselected());
            File selectedIcon = ImageLoader.getFile(context, dataObject.getTabIconSelected());

            // Cached files are decoded directly from disk.
            if (unselectedIcon.exists()) {
                unselected = Drawable.createFromPath(unselectedIcon.getAbsolutePath());
            } else {
                if (!failedTabIcons.contains(dataObject.getTabIconUnselected())) {
                    tabIconsToLoad.add(dataObject.getTabIconUnselected());
                }
                // ic_launcher is looked up by name at runtime and serves as the placeholder until
                // the download finishes and the menu is rebuilt.
                int resourceId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
                unselected = androidx.core.content.ContextCompat.getDrawable(context, resourceId);
            }

            if (selectedIcon.exists()) {
                selected = Drawable.createFromPath(selectedIcon.getAbsolutePath());
            } else {
                if (!failedTabIcons.contains(dataObject.getTabIconSelected())) {
                    tabIconsToLoad.add(dataObject.getTabIconSelected());
                }
                int resourceId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
                selected = androidx.core.content.ContextCompat.getDrawable(context, resourceId);
            }
        } else {
            // Configs without their own icons use built-in resources chosen by the tab tag, and
            // both ids must be non-zero to be used.
            int selectedRessourceId = Application.getResourceHelper().getTabSelectedIcon(tabName);
            int unselectedRessourceId = Application.getResourceHelper().getTabUnselectedIcon(tabName);

            if (selectedRessourceId != 0 && unselectedRessourceId != 0) {
                selected = androidx.core.content.ContextCompat.getDrawable(context, selectedRessourceId);
                unselected = androidx.core.content.ContextCompat.getDrawable(context, unselectedRessourceId);
            } else {
                Log.w(TAG, "can't determine tab icon resource id for " + tabName + ": " + selectedRessourceId + "/" + unselectedRessourceId);
            }
        }

        return createSelectorDrawable(selected, unselected);
    }

    private void loadTabIcons(List<String> imageLoadList) {
        // The counter is set before any thread starts, so an early callback cannot reach zero
        // while other downloads are still pending.
        numberOfTabIconsToLoad = imageLoadList.size();
        currentlyLoadsTabIcons = true;

        for (String image : imageLoadList) {
            // One thread per icon; the same listener receives each result on that thread.
            Thread thread = new Thread(new ImageLoader(context, image, false, onImageLoadedListener));
            thread.start();
        }
    }

    /**
     * Returns at once while a download batch is running; the rebuild after the batch is done
     * re-runs it through refreshTabManagerSetup.
     */
    public void setupTabs(OnInitializedListener listener) {
        this.listener = listener;

        if (currentlyLoadsTabIcons) {
            return;
        }

        // The result is read without a null check, so the data manager must return a list.
        List<TabConfigDataObject> tabConfigs = Application.getDataManager().getData("tabconfig", "tabconfig", null, TabConfigDataObject.class);

        LayoutInflater inflater = LayoutInflater.from(context);

        Log.i(TAG, "setupTab: " + tabConfigs.size());
        // This channel check changes how playlist and player entries are handled.
        boolean isRbb = ChannelHelper.isRockland(context);
        for (TabConfigDataObject item : tabConfigs) {
            View view = inflater.inflate(R.layout.listitem_drawer, null, false);

            ImageView icon = view.findViewById(R.id.iv_iconDrawerItem);
            TextView title = view.findViewById(R.id.tv_textDrawerItem);

            title.setText(item.getTitle());
            StateListDrawable selectorDrawable = getTabIcon(item);
            if (selectorDrawable != null) {
                icon.setImageDrawable(selectorDrawable);
            }

            // The row joins the menu before the type is checked, so entries that skip tab creation
            // below (external links, the player toggle, unknown types) still appear.
            this.menuContainer.addView(view);

            String data_type = item.getTag();
            String view_type = item.getViewType();
            Log.i(TAG, "setupTab: " + data_type);

            TabItem tab;
            Class clazz = null;
            Object tag = null;

            // select appropriate tab bar items
            if (TabManagerHelper.FRAGMENT_TYPE_PLAYLIST.equals(view_type)) {
                // On that channel the playlist opens directly; otherwise a channel-selection
                // screen comes first.
                clazz = isRbb ? PlaylistFragment.class : PlaylistChannelSelectionFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_FAVORITES.equals(view_type)) {
                // if it's the favorites
                clazz = PlaylistFavouriteFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_DATALIST.equals(view_type)) {
                // if it's news
                clazz = NewsFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_EVENT.equals(view_type)) {
                // if it's events
                clazz = EventsFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_WEATHER.equals(view_type)) {
                // if its weather
                clazz = WeatherFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_WEBVIEW.equals(view_type)) {
                // if it's a webview
                if (item.openExtern()) {
                    // External web entries open their data type value as a URL in another app, and
                    // no tab is created for them.
                    view.setOnClickListener(externalWebLinkClickLister(item.getDataType()));
                    continue;
                } else {
                    clazz = WebviewWithControlsFragment.class;
                    // The config object rides along as the tab tag so the web view fragment gets
                    // its settings.
                    tag = item;
                }
            } else if (TabManagerHelper.FRAGMENT_TYPE_REPORTER.equals(view_type)) {
                clazz = ReporterFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_PODCAST.equals(view_type)) {
                clazz = PodcastOverviewFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_SOCIAL.equals(view_type)) {
                clazz = SocialFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_SETTINGS.equals(view_type)) {
                clazz = SettingsFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_STREAKER.equals(view_type)) {
                // Streaker and traffic entries both open the traffic screen.
                clazz = TrafficFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_TRAFFIC.equals(view_type)) {
                clazz = TrafficFragment.class;
            } else if (TabManagerHelper.FRAGMENT_TYPE_PLAYER.equals(view_type)) {
                if (isRbb) {
                    // On that channel the player entry only toggles the popup player and is
                    // tracked for later deselection.
                    view.setOnClickListener(onPlayerMenuItemClickedListener);
                    customMenuItems.add(view);
                    continue;
                } else {
                    clazz = RadioFragment.class;
                }
            } else {
                // Unknown types are logged; their row stays in the menu without a tab.
                Log.w(TAG, "read tab config " + data_type + " with no known view type (k2) => " + view_type);
                continue;
            }

            tab = new TabItem(clazz, view);
            // The config tag becomes the tab name.
            tab.setTabName(data_type);
            tab.makePersistent();

            if (tag != null) {
                tab.setTag(tag);
            }

            tabManager.addTab(tab);
        }

        // The queue is emptied once its loads are started, so the rebuild after the last download
        // only queues icons that are still missing and whose download has not failed.
        if (tabIconsToLoad.size() > 0) {
            // loadTabIcons walks the list before returning, so clearing it right after does not
            // affect the started downloads.
            loadTabIcons(tabIconsToLoad);
            tabIconsToLoad.clear();
        }

        // With no configs the helper stays uninitialized, so a later refresh still passes the
        // stored listener along.
        if (tabConfigs.size() > 0) {
            isInitialized = true;
            if (listener != null) {
                listener.onInitilized();
            }
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the given URL on each click and starts it from the stored
     * context.
     */
    View.OnClickListener externalWebLinkClickLister(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }
        };
    }

    /**
     * Clears the toggle state of the player rows, so the next click on one opens the popup again.
     */
    public void unselectCustomMenuItems() {
        for (View item : customMenuItems) {
            item.setSelected(false);
        }
    }

}
