/*
 * Shows social posts in a ListView wrapped in a pull-to-refresh layout, building one row per
 * "socialv2" post and pairing each with the "socialhead" profile entry found under the post's head
 * key. onCreate creates the collections and the adapter, onCreateView wraps the inflated layout in
 * the custom refresh layout, and onViewCreated fills the list and hooks up pull-to-refresh. Data
 * manager callbacks reach onDataRefresh, which moves the work to the UI thread. onVisibilityChange
 * registers for both data types while the fragment is visible and unregisters when it is hidden.
 * listItems is handed to the adapter once and is then only cleared and refilled in place by
 * displayList, which ends by notifying the adapter.
 */
package com.pelrivo.android.saw.library.social.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.social.data.SocialDataObject;
import com.pelrivo.android.saw.library.social.data.SocialHeadDataObject;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialFragment
        extends
        Fragment
        implements
        DataManager.IDataListener<BaseDataObject>,
        app.fragment.callback.VisibilityListener {
    private static final String TAG = SocialFragment.class.getSimpleName();

    /**
     * Set in onCreateView and passed to every row item, so displayList must not build rows before
     * the view exists; each caller either runs after onCreateView or checks getView() first.
     */
    private LayoutInflater inflater = null;
    private ListView listView = null;
    /**
     * Replaced by the data manager result on every displayList call and may be null when no posts
     * are stored.
     */
    private List<SocialDataObject> socialList = null;
    /**
     * Maps a social key to its profile head. Entries are only added or overwritten, never removed,
     * so heads from earlier loads stay available.
     */
    private Map<String, SocialHeadDataObject> socialHeadList = null;
    private ViewTypesListAdapter listAdapter = null;
    /**
     * The same instance is given to the adapter in onCreate, which is why displayList clears and
     * refills it instead of assigning a new list.
     */
    private List<IListItem> listItems = null;

    /**
     * Assigned in onCreateView; displayList and onDataRefresh dereference it, so they rely on the
     * view having been created.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The collections are created before populateSocialHeadList runs, because that method
        // writes into socialHeadList.
        listItems = new ArrayList<IListItem>();
        socialList = new ArrayList<SocialDataObject>();
        socialHeadList = new HashMap<String, SocialHeadDataObject>();

        populateSocialHeadList();

        // The view type count is the number of SOCIAL_LIST constants, and each row item returns
        // one of their ordinals from getViewType, so every type falls within the range.
        listAdapter = new ViewTypesListAdapter(ListItemType.SOCIAL_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_social, container, false);

        listView = (ListView) rootView.findViewById(R.id.list_view);

        listView.setAdapter(listAdapter);
        listView.setDivider(null);

        // The inflated root is placed inside the custom refresh layout, and the wrapper is
        // returned, so getView() later returns this wrapper rather than the inflated layout.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());

        mSwipeRefreshLayout.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.main_color));
        mSwipeRefreshLayout.requestDisallowInterceptTouchEvent(false);

        return mSwipeRefreshLayout;
    }

    /**
     * Callbacks can arrive while the fragment is detached or its view is gone, and both cases are
     * checked before anything is touched.
     */
    @Override
    public void onDataRefresh(final String dataType, final DataContainer<BaseDataObject> dataContainer) {
        if (getActivity() == null) {
            Log.d(TAG, "DataRefresh Called but fragment is not attached to Activity");
            return;
        }

        // The list and adapter are changed only inside runOnUiThread, so a callback from another
        // thread never touches views directly.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view can be destroyed between posting the runnable and running it, and
                // displayList would then work on a stale layout.
                if (getView() == null) {
                    Log.d(TAG, "return in onDataRefresh as view is destroyed");
                    return;
                }

                if (dataType.equals("socialv2")) {
                    // Rebuilds only for NEW data or while no rows are shown. For example, a
                    // non-NEW refresh arriving while three rows are shown leaves them untouched.
                    // The spinner is switched on here and switched off again at the end of
                    // displayList.
                    if (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.size() == 0) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        displayList();
                    }
                }

                if (dataType.equals("socialhead")) {
                    // New head data is merged into the map but the rows are not rebuilt, so
                    // updated names and pictures appear on the next displayList.
                    if (DataContainer.DataState.NEW.equals(dataContainer.getDataState())) {
                        populateSocialHeadList();
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First fill of the list; if the data manager has nothing stored yet, the list stays empty
        // until onDataRefresh or a pull triggers another rebuild.
        displayList();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler uses the current thread's looper, so the rebuild runs after
                // onRefresh returns rather than inside the gesture callback.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayList();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds every row. One item is made per post of type Facebook, Instagram or Twitter, and
     * other types are skipped because the switch has no default. A post whose head key has no
     * entry gets a null head, and the shown item classes respond to that by hiding the profile
     * box.
     */
    protected void displayList() {
        socialList = Application.getDataManager().getData("socialv2", null, SocialDataObject.class);

        listItems.clear();

        // Rows are built only when there are both posts and heads. Example: five posts with an
        // empty head map give zero rows. The heads are reloaded, but rows appear only on a later
        // call.
        if (socialList == null || socialList.isEmpty() || socialHeadList.isEmpty()) {
            if (socialHeadList.isEmpty()) {
                populateSocialHeadList();
            }
        } else {
            for (SocialDataObject data : socialList) {
                switch (data.getType()) {
                    case Facebook:
                        listItems.add(new SocialListItemFacebook(this, inflater, socialHeadList.get(data.getHeadKey()), data));
                        break;
                    case Instagram:
                        listItems.add(new SocialListItemInstagram(this, inflater, socialHeadList.get(data.getHeadKey()), data));
                        break;
                    case Twitter:
                        listItems.add(new SocialListItemTwitter(this, inflater, socialHeadList.get(data.getHeadKey()), data));
                        break;
                }
            }
        }
        // Runs on both branches, so the refresh spinner stops even when the list stays empty.
        mSwipeRefreshLayout.setRefreshing(false);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the stored heads into the map under their social key; a later duplicate key
     * overwrites an earlier one, and a null result leaves the map unchanged.
     */
    @SuppressWarnings("unchecked")
    private void populateSocialHeadList() {

        List<SocialHeadDataObject> dataList = Application.getDataManager().getData("socialhead", null, SocialHeadDataObject.class);
        if (dataList != null) {
            for (SocialHeadDataObject socialHeadDO : dataList) {
                socialHeadList.put(socialHeadDO.getSocialKey(), socialHeadDO);
            }
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Becoming visible registers for both data types and reloads heads and rows; becoming
        // hidden unregisters both so no callbacks arrive while hidden.
        if (visible) {
            Application.getDataManager().registerForData(this, "socialhead", true);
            Application.getDataManager().registerForData(this, "socialv2", true);

            // Visibility can be reported before the view exists, and in that case onViewCreated
            // does the first fill later.
            if (getView() != null) {
                populateSocialHeadList();
                displayList();
            }

            // Requires the host activity to be a MainActivityBase; the current tab key and its
            // title are passed to screen tracking.
            String currentTabKey = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName();
            String tabTitle = ((MainActivityBase) getActivity()).getTabManagerHelper().getTabTitle(currentTabKey);

            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), currentTabKey, tabTitle);
        } else {
            Application.getDataManager().unregisterForData(this, "socialv2");
            Application.getDataManager().unregisterForData(this, "socialhead");
        }
    }

    /**
     * Tells whether the list is scrolled away from its top. From API 14 it asks ViewCompat with
     * -1, meaning upward. Below that it checks the layout directly, for example first visible
     * position 0 with the first child's top at -12 and padding 0 gives true.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            return listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

    /**
     * Inner class so it can read the fragment's listView. SwipeRefreshLayout starts a refresh only
     * when canChildScrollUp returns false, so a pull works only while the list is at its top.
     */
    public class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {
        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            // A list that is not visible counts as being at its top, so pulling always starts a
            // refresh.
            if (listView.getVisibility() == VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }

}
