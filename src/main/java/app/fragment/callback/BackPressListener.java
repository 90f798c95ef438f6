/*
 * Single-method callback for back presses that answers with a boolean result.
 */
package app.fragment.callback;

public interface BackPressListener {
    boolean onBackPressed();
}
