/*
 * Single-method callback receiving a message string paired with a tag string.
 */
package app.fragment.callback;

public interface MessageListener {
    void onMessage(String tag, String message);
}
