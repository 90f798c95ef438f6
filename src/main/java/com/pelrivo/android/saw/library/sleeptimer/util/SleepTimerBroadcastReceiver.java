package com.pelrivo.android.saw.library.sleeptimer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fired by the alarm that SleepTimerManager schedules when the timer is due.
 */
public class SleepTimerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("SleepTimer", "onReceive");

        // Passed to the shared singleton, which stops the timer and tells an attached listener.
        SleepTimerManager.getInstance().notifyOnComplete();
    }
}
