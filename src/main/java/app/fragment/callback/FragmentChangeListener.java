package app.fragment.callback;

import androidx.fragment.app.Fragment;

/**
 * Receives two fragment classes, documented as the old and the new one.
 */
public interface FragmentChangeListener {
    /**
     * @param from Old Fragment class which has been replaced
     * @param to Current/new fragment class
     */
    void OnFragmentChanged(Class<? extends Fragment> from, Class<? extends Fragment> to);
}
