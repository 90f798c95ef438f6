package app.fragment.tabs.manager.core;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.callback.BackPressListener;
import app.fragment.callback.DataListener;
import app.fragment.callback.FragmentChangeListener;
import app.fragment.callback.TabItem;
import app.fragment.callback.TabNavigation;
import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the fragments of named tabs in one container of an activity and keeps one back stack per
 * tab. A tab's first fragment is created when the tab is first opened; requests put further
 * fragments on top of the current tab. Fragments get their data through {@link DataListener}
 * before their view is built (a tab's first fragment gets the tab's tag, if it has one) and hear
 * through {@link VisibilityListener} when they come to the front or leave it.
 */
public class TabManager extends TabNavigation implements BackPressListener {
    private static final String TAG = TabManager.class.getSimpleName();

    private final FragmentManager fragmentManager;
    private final ClassLoader classLoader;
    private final int containerId;
    private final Map<String, TabItem> tabs = new LinkedHashMap<>();
    /**
     * One list per opened tab, with the root fragment at index 0 and the front fragment last. An
     * opened tab's list is never empty: back presses and re-opening stop at the root.
     */
    private final Map<String, List<Fragment>> stacks = new HashMap<>();
    private FragmentChangeListener fragmentChangeListener;
    /**
     * Empty while no tab is open. Lookups in tabs and stacks by this name then return null.
     */
    private String currentTabName = "";

    /**
     * @param containerId id of the view in the activity's layout that holds the tab fragments
     */
    public TabManager(FragmentActivity activity, int containerId) {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.classLoader = activity.getClassLoader();
        this.containerId = containerId;

        // The stacks live in memory only, so fragments restored into the container are dropped.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getId() == containerId) {
                transaction.remove(fragment);
            }
        }
        // Committed at once, so the container is empty before any tab adds its root. Allowing
        // state loss lets this run after the activity state was saved.
        transaction.commitNowAllowingStateLoss();
    }

    public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener) {
        this.fragmentChangeListener = fragmentChangeListener;
    }

    /**
     * Adds a tab. A tab with the same name replaces the earlier one (its views), keeping the
     * fragments already shown for that name.
     */
    public void addTab(TabItem tab) {
        // A LinkedHashMap keeps the first insertion position when a name is added again.
        tabs.put(tab.getTabName(), tab);
        listenTo(tab);
        // Only the current tab is marked selected, so a tab re-added while it is open stays
        // selected.
        tab.setSelected(tab.getTabName().equals(currentTabName));
    }

    @Override
    public void onTabClick(String tabName) {
        openTab(tabName);
    }

    /**
     * @return the name of the current tab, empty while no tab is open
     */
    public String getCurrentTabName() {
        return currentTabName;
    }

    /**
     * @return the fragment on top of the current tab, null while no tab is open
     */
    public Fragment getCurrentFragment() {
        List<Fragment> stack = stacks.get(currentTabName);
        return stack == null || stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * @return true while the current tab shows its first fragment (or no tab is open)
     */
    public boolean isAtRoot() {
        List<Fragment> stack = stacks.get(currentTabName);
        return stack == null || stack.size() <= 1;
    }

    /**
     * Brings the named tab to the front. Opening the current tab again goes back to its first
     * fragment. Unknown names are ignored.
     */
    public void openTab(String tabName) {
        TabItem tab = tabs.get(tabName);
        if (tab == null) {
            Log.w(TAG, "openTab: no tab named " + tabName);
            return;
        }

        // Taken before any stack change, so change() can tell the leaving fragment it is hidden.
        Fragment from = getCurrentFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (tabName.equals(currentTabName)) {
            // Nothing to pop. Returns without committing, so no change callbacks fire.
            if (isAtRoot()) {
                return;
            }
            List<Fragment> stack = stacks.get(tabName);
            while (stack.size() > 1) {
                // Popped fragments are discarded; going back to them later creates new instances.
                transaction.remove(stack.remove(stack.size() - 1));
            }
            transaction.show(stack.get(0));
        } else {
            TabItem previous = tabs.get(currentTabName);
            if (previous != null) {
                previous.setSelected(false);
                // A persistent tab keeps its whole stack. Only its front fragment is hidden, and
                // the tab comes back as it was.
                if (previous.isPersistent()) {
                    if (from != null) {
                        transaction.hide(from);
                    }
                } else {
                    // a tab that is not persistent starts afresh next time
                    for (Fragment fragment : stacks.remove(currentTabName)) {
                        transaction.remove(fragment);
                    }
                }
            }

            currentTabName = tabName;
            tab.setSelected(true);

            List<Fragment> stack = stacks.get(tabName);
            if (stack == null) {
                stack = new ArrayList<>();
                stacks.put(tabName, stack);
                // The tab's tag, if it has one, is the root's only data value. Without a tag the
                // root gets no onSetData call.
                Fragment root = create(tab.getFragmentClass(), tab.getTag() == null ? new Object[0] : new Object[]{tab.getTag()});
                stack.add(root);
                transaction.add(containerId, root);
            } else {
                // Fragments below the top stay hidden; only the top one is shown.
                transaction.show(stack.get(stack.size() - 1));
            }
        }

        change(from, transaction);
    }

    @Override
    protected void push(Class<? extends Fragment> fragmentClass, Object[] data) {
        List<Fragment> stack = stacks.get(currentTabName);
        // Before the first openTab there is no stack, and the request is dropped.
        if (stack == null) {
            Log.w(TAG, "push: no tab is open for " + fragmentClass.getSimpleName());
            return;
        }

        Fragment from = getCurrentFragment();
        Fragment fragment = create(fragmentClass, data);
        // Added to the stack before change() runs, so getCurrentFragment() there returns the new
        // fragment.
        stack.add(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(from);
        transaction.add(containerId, fragment);
        change(from, transaction);
    }

    /**
     * Takes the top fragment off the current tab.
     *
     * @return true if a fragment was taken off, false if the tab was already at its first fragment
     */
    @Override
    public boolean onBackPressed() {
        if (isAtRoot()) {
            return false;
        }

        List<Fragment> stack = stacks.get(currentTabName);
        // Removed from the stack before the commit, so change() sees the fragment below as the new
        // front.
        Fragment from = stack.remove(stack.size() - 1);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(from);
        transaction.show(stack.get(stack.size() - 1));
        change(from, transaction);
        return true;
    }

    private Fragment create(Class<? extends Fragment> fragmentClass, Object[] data) {
        // Goes through the manager's FragmentFactory, so a custom factory is honoured. The default
        // factory needs a public no-argument constructor.
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(classLoader, fragmentClass.getName());
        // Data is set right after creation, before the transaction builds the fragment's view.
        if (data.length > 0 && fragment instanceof DataListener) {
            ((DataListener) fragment).onSetData(data);
        }
        return fragment;
    }

    /**
     * Tells the old front fragment it is hidden (while it is still attached), runs the transaction,
     * then tells the change listener about the change and the new front fragment it is shown.
     */
    private void change(Fragment from, FragmentTransaction transaction) {
        if (from instanceof VisibilityListener) {
            ((VisibilityListener) from).onVisibilityChange(false);
        }
        // A synchronous commit, so the stacks and the fragment manager agree when the callbacks
        // below run.
        transaction.commitNowAllowingStateLoss();

        Fragment to = getCurrentFragment();
        if (fragmentChangeListener != null) {
            // to is never null here, because every caller leaves an open tab with a non-empty
            // stack.
            fragmentChangeListener.OnFragmentChanged(from == null ? null : from.getClass(), to.getClass());
        }
        if (to instanceof VisibilityListener) {
            ((VisibilityListener) to).onVisibilityChange(true);
        }
    }
}
