/*
 * Runs one sleep timer whose state lives in ZPreferences: a state ordinal, a due time and a
 * remaining time. setSleepTimer stores RUNNING with the due time, schedules a wake-up alarm that
 * reaches SleepTimerBroadcastReceiver, and starts a one-second handler tick that refreshes the
 * remaining time and the UI. Completion comes either from the alarm, through notifyOnComplete, or
 * from the tick reaching the due time; both stop through stopSleepTimer(false), which clears the
 * tick, the stored values and the alarm. A single attached listener receives completion and UI
 * updates.
 */
package com.pelrivo.android.saw.library.sleeptimer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.podcast.ZPreferences;

public class SleepTimerManager {

    private static final String TAG = "SleepTimerManager";
    /**
     * Created eagerly at class load; the broadcast receiver reaches the timer through getInstance.
     */
    private static SleepTimerManager instance = new SleepTimerManager();
    /**
     * Due time as wall-clock epoch millis; removed on every stop, paused or not.
     */
    public static final String SLEEP_TIMER_DUE_TIME = "SLEEP_TIMER_DUE_TIME";
    public static final String SLEEP_TIMER_STATE = "SLEEP_TIMER_STATE";
    /**
     * Remaining millis; kept by a pause, removed by a full stop.
     */
    public static final String SLEEP_TIMER_REMAINING_TIME = "SLEEP_TIMER_REMAINING_TIME";
    public static final String DEFAULT_SLEEP_MINUTES = "DEFAULT_SLEEP_MINUTES";
    public static final String DEFAULT_SLEEP_HOURS = "DEFAULT_SLEEP_HOURS";
    /**
     * Shared by set and stop so both build the same PendingIntent and cancel finds the scheduled
     * alarm.
     */
    private static final int SLEEPTIMER_ID = 3125105;
    private final int pendingIntentFlags;

    public static SleepTimerManager getInstance() {
        return instance;
    }

    /**
     * Only one listener; setting another replaces it, and it is not stored, so it is lost with the
     * process.
     */
    private SleepTimerListener listener;

    public SleepTimerManager() {
        // FLAG_IMMUTABLE exists from API 23; UPDATE_CURRENT makes a matching PendingIntent take
        // the new intent's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        else
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public interface SleepTimerListener {

        public void onComplete();

        public void updateUI();

    }

    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * manager.
     */
    Handler runningTimerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A tick still queued after a stop or pause does nothing, because the stored state is
            // no longer RUNNING.
            if (getState() != SleepTimerState.RUNNING)
                return false;

            // Defaulting to now gives a diff of 0 when no due time is stored, so the tick stops.
            // With due 5000 and now 3500, diff is 1500, which is stored and rechecked in a second.
            long due_time = ZPreferences.with(Application.getInstance().getApplicationContext()).getLong(SLEEP_TIMER_DUE_TIME, System.currentTimeMillis());
            long currentTime = System.currentTimeMillis();
            long diff = due_time - currentTime;

            if (diff > 0) { //timer is still running
                ZPreferences.with(Application.getInstance().getApplicationContext()).putLong(SLEEP_TIMER_REMAINING_TIME, diff);
                // Message code 1 is what stopSleepTimer removes, so a stop ends this loop.
                runningTimerHandler.sendEmptyMessageDelayed(1, 1000); //publish again after 1000 ms
            } else {
                stopSleepTimer(false);
                // The tick reached the due time first and the alarm is cancelled, so stop as the alarm would.
                if (listener != null) listener.onComplete();
            }

            // Runs in both branches, so the listener sees the new remaining time or the stopped
            // state.
            notifyUIUpdate();
            return false;
        }
    });

    /**
     * Only the UI link is dropped; the alarm and the tick keep running.
     */
    public void detachSleepTimerListener() {
        listener = null;
    }

    public SleepTimerState getState() {
        // Read from preferences on each call; a missing key gives UNSET, and an unmatched int
        // gives null from fromInt.
        return SleepTimerState.fromInt(ZPreferences.with(Application.getInstance().getApplicationContext()).getInt(SLEEP_TIMER_STATE, SleepTimerState.UNSET.ordinal()));
    }

    /**
     * The timer is stopped even without a listener (e.g. after a process restart), so the stored
     * state does not stay RUNNING.
     */
    public void notifyOnComplete() {
        // Stopping first means the listener already sees UNSET when it runs.
        stopSleepTimer(false);
        if (listener != null) {
            listener.onComplete();
            listener.updateUI();
        }
    }

    public void notifyUIUpdate() {
        if (listener != null)
            listener.updateUI();

    }

    /**
     * millis is relative to now: 1,800,000 sets the due time 30 minutes ahead and stores 1,800,000
     * as the remaining time.
     */
    public void setSleepTimer(long millis) {

        ZPreferences.with(Application.getInstance().getApplicationContext()).putInt(SLEEP_TIMER_STATE, SleepTimerState.RUNNING.ordinal());
        ZPreferences.with(Application.getInstance().getApplicationContext()).putLong(SLEEP_TIMER_DUE_TIME, System.currentTimeMillis() + millis);
        ZPreferences.with(Application.getInstance().getApplicationContext()).putLong(SLEEP_TIMER_REMAINING_TIME, millis);

        Log.d(TAG, "Sleep timer set for: " + Long.toString(millis) + "ms");

        Intent intent = new Intent(Application.getInstance().getApplicationContext(), SleepTimerBroadcastReceiver.class);
        intent.setAction(Application.getInstance().getApplicationContext().getString(R.string.intent_action_sleeptimer));

        // Same receiver class, action and request code as in stopSleepTimer, so both refer to one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Application.getInstance().getApplicationContext(), SLEEPTIMER_ID, intent, pendingIntentFlags);
        AlarmManager alarmManager = (AlarmManager) Application.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Cancelling first removes any earlier alarm for this intent before the new one is set.
        alarmManager.cancel(pendingIntent);
        // From API 19 set() is inexact, so the alarm may come late; the tick can then reach the
        // due time first and stop the timer itself.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);

        Log.d(TAG, "Scheduled sleep timer notification in: " + Long.toString(millis) + " ms");

        // The first tick follows after one second, and each tick schedules the next.
        runningTimerHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * An immediate updateUI lets a newly attached listener show the current state.
     */
    public void setSleepTimerListener(SleepTimerListener listener) {
        this.listener = listener;
        notifyUIUpdate();
    }

    /**
     * true stores PAUSED and keeps the remaining time; false stores UNSET and clears it. The due
     * time is cleared either way.
     */
    public void stopSleepTimer(boolean pause) {

        // Removing queued ticks first stops them from rewriting the remaining time after the stop.
        runningTimerHandler.removeMessages(1);
        ZPreferences.with(Application.getInstance().getApplicationContext()).putInt(SLEEP_TIMER_STATE, (pause ? SleepTimerState.PAUSED : SleepTimerState.UNSET).ordinal());
        ZPreferences.with(Application.getInstance().getApplicationContext()).remove(SLEEP_TIMER_DUE_TIME);
        if (!pause) {
            ZPreferences.with(Application.getInstance().getApplicationContext()).remove(SLEEP_TIMER_REMAINING_TIME);
        }

        // Rebuilt to match the PendingIntent from setSleepTimer, otherwise cancel would not find
        // the scheduled alarm.
        Intent intent = new Intent(Application.getInstance().getApplicationContext(), SleepTimerBroadcastReceiver.class);
        intent.setAction(Application.getInstance().getApplicationContext().getString(R.string.intent_action_sleeptimer));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Application.getInstance().getApplicationContext(), SLEEPTIMER_ID, intent, pendingIntentFlags);
        AlarmManager alarmManager = (AlarmManager) Application.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        Log.d(TAG, "Sleep timer cancelled");
    }

}
