/*
 * Single-method callback told a new visibility state as a boolean flag.
 */
package app.fragment.callback;

public interface VisibilityListener {
    void onVisibilityChange(boolean visible);
}
