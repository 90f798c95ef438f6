/*
 * Counts a position up by one about every second on a background thread until it passes max or is
 * cancelled, and reports each value to a TimeProcess on the main thread.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

import android.os.AsyncTask;
import android.util.Log;

public class TimeTask extends AsyncTask<Void, Integer, Void> {

    private static final String TAG = TimeTask.class.getSimpleName();
    private TimeProcess listener;
    private Integer max = 0;
    private Integer position = 0;

    public Integer getMax() {
        return max;
    }

    public Integer getPosition() {
        return position;
    }

    /**
     * AsyncTask runs this instead of onPostExecute when the task is cancelled, so a cancelled task
     * reports pause and never finish.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        listener.onPause();
    }

    /**
     * Must be set before execute, since every callback calls it.
     */
    public void setListener(TimeProcess listener) {
        this.listener = listener;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Stops once position exceeds max, so the last tick is max + 1: from 58 with max 60 it
        // publishes 59, 60 and 61. An interrupt from cancel(true) lands in the catch, and
        // isCancelled then ends the loop.
        while (!isCancelled() && position <= max) {
            try {
                Thread.sleep(999);
                publishProgress(++position);
            } catch (InterruptedException e) {
                Log.d(TAG, "got canceled while running.");
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        listener.onFinish();
    }

    @Override
    protected void onProgressUpdate(Integer... time) {
        super.onProgressUpdate(time);

        listener.onTick(time[0]);
    }
}
