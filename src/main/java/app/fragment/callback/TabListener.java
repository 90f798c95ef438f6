package app.fragment.callback;

/**
 * Receives the name of a tab whose view was clicked.
 */
public interface TabListener {
    /**
     * TabManager answers this by opening the tab with that name; unknown names are logged and
     * ignored.
     */
    void onTabClick(String tabName);
}
