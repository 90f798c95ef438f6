/*
 * Models one tab that is bound to a fragment class and to the views that show it. The constructor
 * names the tab after the fragment's simple class name, and the chained setters return the same
 * instance so setup can be written fluently. setSelected pushes the selection flag onto every
 * linked view. attachListener wires each view's click so that it reports the tab name to a
 * TabListener.
 */
package app.fragment.callback;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabItem {
    private List<View> views;
    private boolean persistent;
    private boolean selected;
    private String tabName;
    private Class<? extends Fragment> fragmentClass;
    private TabListener listener;
    private Object tag;

    /**
     * Starts with the base view as the only linked view, and with the tab unselected and not
     * persistent.
     */
    public TabItem(Class<? extends Fragment> fragmentClass, View baseTabView) {
        this.fragmentClass = fragmentClass;
        this.tabName = fragmentClass.getSimpleName();
        this.views = new ArrayList<>();
        this.views.add(baseTabView);
        this.selected = false;
        this.persistent = false;
    }

    public TabItem setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the tab name. Two tabs for different fragments that share a
        // name count as equal, and a call to setTabName changes what a tab equals.
        return obj instanceof TabItem && tabName.equals(((TabItem) obj).tabName);
    }

    public TabItem setTabName(String tabName) {
        this.tabName = tabName;
        return this;
    }


    public String getTabName() {
        return tabName;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public TabItem makePersistent() {
        this.persistent = true;
        return this;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Applies the selection state to all views linked to this tab
     *
     * @param selected Whether or not to select a tab
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        for (View view : views) view.setSelected(selected);
    }

    /**
     * Forwards clicks on any view linked to this tab to the given listener
     *
     * @param tabListener listener notified with this tab's name
     */
    void attachListener(TabListener tabListener) {
        // The click handler reads listener and tabName at click time, not at attach time. A later
        // rename or re-attach therefore changes what every linked view reports.
        this.listener = tabListener;
        for (View view : this.views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onTabClick(tabName);
                }
            });
        }
    }
}
