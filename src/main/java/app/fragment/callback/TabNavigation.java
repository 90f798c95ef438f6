package app.fragment.callback;

import androidx.fragment.app.Fragment;

/**
 * Navigation between tabs and within a tab. A {@link Request} names a fragment class and the data
 * it is given; showing it puts a new fragment of that class on top of the current tab.
 */
public abstract class TabNavigation implements TabListener {

    /**
     * Starts a request for a new fragment of the given class on the current tab.
     */
    public Request newRequest(Class<? extends Fragment> fragmentClass) {
        return new Request(fragmentClass);
    }

    /**
     * Puts a new fragment of the given class on top of the current tab and hands it the data.
     */
    protected abstract void push(Class<? extends Fragment> fragmentClass, Object[] data);

    /**
     * Forwards clicks on the tab's views to this navigation.
     */
    protected void listenTo(TabItem tab) {
        tab.attachListener(this);
    }

    /**
     * A non-static inner class, so each request belongs to the navigation that created it, and
     * show() pushes onto that navigation.
     */
    public class Request {
        private final Class<? extends Fragment> fragmentClass;
        /**
         * Empty by default. If show() runs without setData, no data is handed over, and the new
         * fragment gets no onSetData call.
         */
        private Object[] data = new Object[0];

        Request(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        /**
         * @param data handed to the new fragment through {@link DataListener#onSetData}
         */
        public Request setData(Object... data) {
            // The varargs array is stored as given. Calling setData() with no arguments stores an
            // empty array.
            this.data = data;
            return this;
        }

        public void show() {
            push(fragmentClass, data);
        }
    }
}
