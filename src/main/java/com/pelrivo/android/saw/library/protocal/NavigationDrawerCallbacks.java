package com.pelrivo.android.saw.library.protocal;

/**
 * Implemented by the host of the navigation drawer to react to item selection.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
