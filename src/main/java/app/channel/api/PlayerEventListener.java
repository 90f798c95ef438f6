/*
 * Receives player lifecycle events (start, stop, end, buffering, error, pause and seek), each
 * tagged with the player's name and an extra Bundle.
 */
package app.channel.api;

import android.os.Bundle;

public interface PlayerEventListener {
    void onPlayerStartEvent(String playerName, Bundle extra);
    void onPlayerStopEvent(String playerName, Bundle extra);
    void onPlayerEndedEvent(String playerName, Bundle extra);
    void onPlayerBufferEvent(String playerName, Bundle extra);
    void onPlayerErrorEvent(String playerName, String msg, Bundle extra);
    void onPlayerPauseEvent(String playerName, Bundle extra);
    void onPlayerSeekEvent(String playerName, long msec, Bundle extra);
}
