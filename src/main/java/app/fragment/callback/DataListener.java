/*
 * Single-method callback that receives any number of untyped objects as data.
 */
package app.fragment.callback;

public interface DataListener {
    void onSetData(Object... objects);
}
