/*
 * Wraps the shared Dmb device held in DMBDefaults.DmbManager: most public methods log, check that
 * the device is non-null and forward to it, so they do nothing after releaseDMB or a failed
 * openDMB. Channel scanning runs on a background thread that walks FREQ_BLOCK_EU one frequency at
 * a time, starting each step only when the previous frequency's find callback reports a result,
 * and collects decoded channels into channels. Scan requests made while a scan runs share that one
 * run through scanListeners, guarded by lock, and endScan hands them back and allows a new scan.
 * scanWithTimer repeats scans on scanHandler while nothing plays and picks the channel matching
 * defaultChannelId.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.handler;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.AudioCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.DataCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.EventCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.SignalCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.VideoCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.ChannelListener;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.ResultListener;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;
import com.lge.broadcast.tdmb.Dmb;

import java.util.ArrayList;

public abstract class DMBHandler extends CallBackNotifier {
    public static final String TAG = "DMBHandler";

    /**
     * These callbacks are passed to the device as they stand, so they need to be assigned before
     * the matching calls; mDataCallback is dereferenced directly when a scan decodes a channel.
     */
    protected     SignalCallback mFindSignalCallback;
    protected       DataCallback mDataCallback;
    protected        EventCallback mInitEventCallback;
    protected        VideoCallback mVideoCallback;
    protected        AudioCallback mAudioCallback;
    /**
     * Channels found by the current scan; it is cleared when each scan thread starts and appended
     * to per frequency, so it holds a partial list while a scan runs.
     */
    protected ArrayList<DABChannel> channels = new ArrayList<>();
    /**
     * Guards scanListeners and the scanning flag together, so adding a listener and testing the
     * flag happen as one step.
     */
    private final Object lock = new Object();
    private volatile boolean scanning;
    /**
     * Listeners waiting for the running scan's result; endScan empties it.
     */
    private final ArrayList<ResultListener> scanListeners = new ArrayList<>();

    public DMBHandler(Context context) {
        super(context);
    }

    /**
     * Tunes one frequency and calls listener.onResult once that frequency is settled: after
     * decoding the channel-signal data when a signal is found, or straight away when the signal is
     * lost or other data arrives. If the device is null or find throws, it ends the scan instead,
     * which clears the waiting listeners without calling them; when not supported it returns with
     * no callback at all.
     */
    private void findWithCallBack(int freq, ResultListener listener) {
        if(!isSupported)
            return;
        try {
            if (DMBDefaults.DmbManager != null) {
                DMBDefaults.DmbManager.find(freq, new SignalCallback(new ChannelListener() {
                    @Override
                    public void onChannelFound() {
                        if (DMBDefaults.DmbManager != null) {
                            // 4100: channel signal received data type
                            DMBDefaults.DmbManager.data(4100, 1, new Dmb.DataCallback() {
                                         @Override
                                         public void onData(int datatype, int dataLength, byte[] data, Dmb dmb) {

                                             if (datatype == 4100) {
                                                 Log.d(TAG, "DMB_CHANNEL_SIGNAL_RECEIVED");
                                                 // Adds this frequency's decoded channels to the list
                                                 // and repeats initDMB(6, 1), the same call the scan
                                                 // thread made at its start, before the next
                                                 // frequency is tried.
                                                 channels.addAll(mDataCallback.processChannelSignalReceived(dataLength, data));
                                                 initDMB(6, 1);
                                                 listener.onResult();
                                             } else {
                                                 listener.onResult();
                                             }
                                         }
                                     }
                            );
                        }
                    }

                    @Override
                    public void onChannelLost() {
                        listener.onResult();
                    }
                }));
            } else {
                endScan();
            }
        } catch (Exception e) {
            e.printStackTrace();
            endScan();
        }
    }

    protected abstract void abandonAudioFocus();

    /**
     * Switches delivery of one data type on or off, with the data going to mDataCallback rather
     * than to the scan's own callback.
     */
    public void dataDMB(int dataType, int onOff) {
        Log.d(TAG, "dataDMB() has called..dataType = " + dataType + ", onOff : " + onOff);
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.data(dataType, onOff, mDataCallback);
        }
    }

    public void exitDMB() {
        Log.d(TAG, "exitDMB()");

        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.exit();
        }
    }

    /**
     * Unlike the scan path, this uses the shared mFindSignalCallback and does not advance any
     * scan.
     */
    public void findDMB(int freq) {
        Log.d(TAG, "findDMB, freq : " + freq);

        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.find(freq, mFindSignalCallback);
        }
    }

    public void getDataType(int group) {
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.getDataGroup(group);
        }
    }

    public void getFic(int freq) {
        Log.d(TAG, "getFic(), freq : " + freq);
        if (DMBDefaults.DmbManager != null)
            DMBDefaults.DmbManager.getFic(freq);

    }

    /**
     * The device is exited before each init, so any running session is torn down first; selectDMB
     * and the scan rely on this reset.
     */
    public void initDMB(int TV, int onOff) {
        Log.d(TAG, "initDMB");
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.exit();
            DMBDefaults.DmbManager.init(TV, onOff, 1, mInitEventCallback);
        }
    }

    /**
     * Opens the device into the shared static slot and reports false when the native library is
     * missing, its class fails to initialise, or open throws an Exception; other Errors still
     * propagate. On failure the slot keeps whatever it held before.
     */
    public boolean openDMB() {
        boolean supported = true;
        try {
            Log.d(TAG, "openDMB");
            DMBDefaults.DmbManager = Dmb.open();
        } catch (java.lang.UnsatisfiedLinkError ex) {
            Log.w(getClass().getSimpleName(), ex);
            supported = false;
        } catch (java.lang.ExceptionInInitializerError ex) {
            Log.w(getClass().getSimpleName(), ex);
            supported = false;
        } catch (Exception ex) {
            Log.w(getClass().getSimpleName(), ex);
            supported = false;
        }
        return supported;
    }

    /**
     * Releases and nulls the shared device so the null-guarded methods become no-ops, then ends
     * any scan so a later scan can start; listeners still waiting are dropped without a result.
     */
    public void releaseDMB() {
        Log.d(TAG, "releaseDMB()");
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.release();
        }
        DMBDefaults.DmbManager = null;
        endScan();
    }

    /**
     * Scans once and, when that scan finishes, passes the collected channels to the channel-signal
     * listeners.
     */
    public void scan() {
        scan(
                new ResultListener() {
                    @Override
                    public void onResult() {
                        notifyChannelSignalListeners(channels);
                    }
                }
        );
    }

    /**
     * Cancels any earlier timed scan, then posts a runnable that scans and reposts itself every
     * scanEvery while nothing is playing. The repost is decided right after the scan thread
     * starts, not after it ends, so a slow scan can overlap the next tick, which then only joins
     * it as another waiting listener.
     */
    public void scanWithTimer() {
        stopScanWithTimer();
        if(!isSupported)
            return;
        final Runnable runnable = new Runnable() {
            public void run() {
                scan(
                        new ResultListener() {
                            @Override
                            public void onResult() {
                                // Picks the channel whose sid equals defaultChannelId.
                                // notifyChannelFound fires only when no channel was set before; if
                                // one was, the match replaces it without a notification. No match
                                // clears the channel and reports not-found.
                                if(!isPlaying()){
                                    boolean find = false;
                                    for (DABChannel channel : channels) {
                                        if (channel.getSid() == defaultChannelId) {
                                            find = true;
                                            if (getChannel() == null) {
                                                setChannel(channel);
                                                notifyChannelFound();
                                                break;
                                            } else {
                                                setChannel(channel);
                                                break;
                                            }
                                        }
                                    }

                                    if (!find) {
                                        setChannel(null);
                                        notifyChannelNotFound();
                                    }
                                }
                            }
                        }
                );
                if(!isPlaying())
                    scanHandler.postDelayed(this, scanEvery);
            }
        };
        if(!isPlaying())
            scanHandler.post(runnable);
    }

    /**
     * Re-initialises the device with videoStatus and then selects the service; a startCodeRange of
     * -1 picks the select overload without a code range, so endCodeRange and subType are then
     * ignored.
     */
    public void selectDMB(int videoStatus, int vocie, int vps, int startCodeRange, int endCodeRange, int subType) {
        Log.d(TAG, "selectDMB() " + videoStatus + " " + vocie + " " + vps + " " + startCodeRange + " " + endCodeRange);

        if (DMBDefaults.DmbManager != null) {
            initDMB(videoStatus, 1);

            if (startCodeRange == -1) {
                DMBDefaults.DmbManager.select(videoStatus, vocie, vps, mVideoCallback, mAudioCallback);
            } else {
                DMBDefaults.DmbManager.select(videoStatus, vocie, vps, startCodeRange, endCodeRange, subType, mVideoCallback, mAudioCallback);
            }

        }
    }

    public void setDMBVolume(int vol) {
        Log.d(TAG, "DMB setAudioVolume = " + vol);
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.setAudio(vol, 0);
        }
    }

    public void setDimensionDMB(int x, int y, int width, int height, int rotation, SurfaceHolder holder) {
        if (DMBDefaults.DmbManager != null) {
            Log.d(TAG, "setDimensionDMB() has called");
            DMBDefaults.DmbManager.setVideoDimension(x, y, width, height, rotation, holder);
        }
    }

    public void setFrequency(int freq) {
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.setFreq(freq);
        }
    }

    /**
     * Takes position and size from the surface's current frame, with the rotation fixed at 90,
     * whereas setDimensionDMB takes all of them from the caller.
     */
    public void setVideoDimension(SurfaceHolder holder) {
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.setVideoDimension(
                    holder.getSurfaceFrame().left,
                    holder.getSurfaceFrame().top,
                    holder.getSurfaceFrame().width(),
                    holder.getSurfaceFrame().height(),
                    90,
                    holder);
        }
    }

    /**
     * Only while a device is open does it mark playback stopped, notify and give up audio focus;
     * with no device nothing changes.
     */
    public void stop() {
        Log.d(TAG, "exitDMB()");
        if (DMBDefaults.DmbManager != null) {
            DMBDefaults.DmbManager.exit();
            setIsPlaying(false);
            notifyDABStop();
            abandonAudioFocus();
        }
    }

    /**
     * Removes every pending runnable and message on scanHandler, not only the timed scan's
     * runnable.
     */
    public void stopScanWithTimer() {
        if (scanHandler != null)
            scanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The scan runs on a new thread whose uncaught throws go to exceptionHandler; each frequency's
     * result starts the next find from inside the callback, so the walk continues on whatever
     * thread the device delivers results on.
     */
    public void scan(final ResultListener listener) {
        if(!isSupported)
            return;
        // A scan asked for while one runs only waits for that scan's result.
        synchronized (lock) {
            scanListeners.add(listener);
            if (scanning)
                return;
            scanning = true;
        }
        final Thread tScan = new Thread(new Runnable() {
            @Override
            public void run() {
                if (DMBDefaults.DmbManager != null) {
                    channels.clear();

                    initDMB(6, 1);

                    // A one-element array so the anonymous listener can advance the position it
                    // shares across frequencies.
                    final int[] index = {0};
                    if (FREQ_BLOCK_EU.length > 0) {
                        // Progress is index * 100 / length in integer division; with 4 frequencies
                        // the steps report 0, 25, 50 and 75, then 100 with the flag false once the
                        // last one finishes.
                        notifyChannelScanProgressChanged(true, (index[0] * 100) / FREQ_BLOCK_EU.length);
                        findWithCallBack(FREQ_BLOCK_EU[index[0]], new ResultListener() {
                            @Override
                            public void onResult() {
                                if (FREQ_BLOCK_EU.length == (index[0] + 1))
                                {
                                    // endScan clears the waiting list and the flag before the
                                    // listeners run, so a listener that starts a new scan gets a
                                    // fresh run rather than joining this finished one.
                                    for (ResultListener waiting : endScan())
                                        waiting.onResult();
                                    notifyChannelScanProgressChanged(false, ((index[0] + 1) * 100) / FREQ_BLOCK_EU.length);
                                }
                                else{
                                    index[0] = index[0] + 1;
                                    notifyChannelScanProgressChanged(true, (index[0] * 100) / FREQ_BLOCK_EU.length);
                                    // Passing this reuses the same listener, so the shared index
                                    // carries on into the next frequency.
                                    findWithCallBack(FREQ_BLOCK_EU[index[0]], this);
                                    Log.d(TAG, "FREQ_BLOCK_EU: " + FREQ_BLOCK_EU[index[0]]);
                                }
                            }
                        });
                    } else {
                        // With no frequencies the scan ends without calling any waiting listener.
                        endScan();
                    }
                } else {
                    endScan();
                }
            }
        });
        tScan.setUncaughtExceptionHandler(exceptionHandler);
        tScan.start();
    }

    /**
     * Returns a copy of the waiting listeners and clears the originals while holding lock, so
     * callers run the copies outside the lock.
     */
    private ArrayList<ResultListener> endScan() {
        synchronized (lock) {
            ArrayList<ResultListener> waiting = new ArrayList<>(scanListeners);
            scanListeners.clear();
            scanning = false;
            return waiting;
        }
    }

}
