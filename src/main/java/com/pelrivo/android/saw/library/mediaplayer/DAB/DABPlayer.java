/*
 * Plays a DAB channel through the tuner, using the channel list and helpers it inherits from
 * CallbackHandler. A channel is chosen either as an object or by a label that is matched against
 * getSl(). If the channel list is still empty, start(String) runs a scan first and repeats the
 * lookup in the scan's completion listener. The protected start() tunes using the selected
 * channel's parameters, and it first stops the timed scan. Stopping through togglePlay restarts
 * the timed scan.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB;

import android.content.Context;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.pelrivo.android.saw.library.mediaplayer.DAB.handler.CallbackHandler;
import com.pelrivo.android.saw.library.mediaplayer.DAB.handler.DMBDefaults;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.ResultListener;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;

public class DABPlayer extends CallbackHandler {

    private static final String TAG = DABPlayer.class.getSimpleName();

    public DABPlayer(Context context) {
        super(context);
    }

    /**
     * Returns the first channel whose getSl() equals the name, ignoring case, or null if none
     * matches.
     */
    private DABChannel foundChannelOfName(String name) {
        for (DABChannel channel : channels) {
            if (channel.getSl().equalsIgnoreCase(name)) return channel;
        }
        return null;
    }

    /**
     * Returns true whenever a match exists, even if start() then returns false, so callers learn
     * only whether the name was found.
     */
    private boolean startFromName(String name) {
        DABChannel foundChannel = foundChannelOfName(name);
        if (foundChannel != null) {
            setChannel(foundChannel);
            start();
            return true;
        }
        return false;
    }

    public void setDefaultChannelId(int defaultChannelId){
        this.defaultChannelId = defaultChannelId ;
    }

    /**
     * The holder is stored even when it is null, but video dimensions are applied only when
     * isSupported() and a holder is present.
     */
    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder ;
        if (isSupported() && holder != null) {
            setVideoDimension( holder);
        }
    }


    /**
     * Replaces the wake lock with one of the new mode and carries the held state across. If the
     * old lock was held, it is released and the new lock is acquired, so changing the mode during
     * playback keeps the screen lock active.
     */
    public void setWakeMode(Context context, int mode) {
        boolean isScreenOn = false;
        if (this.mWakeLock != null) {
            if (this.mWakeLock.isHeld()) {
                isScreenOn = true;
                this.mWakeLock.release();
            }
            this.mWakeLock = null;
        }
        this.mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, DABPlayer.class.getName());
        // Not reference-counted, so a single release undoes any number of acquires.
        this.mWakeLock.setReferenceCounted(false);
        if (isScreenOn) {
            this.mWakeLock.acquire();
        }
    }

    public void start(final String channelName){
        if(!channels.isEmpty()) {
            if (!startFromName(channelName)) {
                notifyChannelNotFound();
            }
        }
        else{
            scan(new ResultListener() {
                @Override
                public void onResult() {
                    if (!startFromName(channelName)) {
                        notifyChannelNotFound();
                    }

                }
            });
        }
    }

    /**
     * Returns true only when play was requested and a channel is already set. A stop always
     * returns false.
     */
    public boolean togglePlay(boolean wantsPlay){
        if (wantsPlay) {
            if (getChannel() != null) {
                start();
                return true;
            }
        } else {
            stop();
            scanWithTimer();
        }
        return false ;
    }

    /**
     * The channel is set even if start() then fails, for example because DmbManager is null.
     */
    public boolean start(DABChannel channel){
        setChannel( channel);
        return start();
    }

    public boolean start(DABChannel channel, SurfaceHolder holder){
        setDisplay(holder);
        return start(channel);
    }

    @Override
    protected boolean start(){
        if (DMBDefaults.DmbManager == null || getChannel() == null) {
            return false;
        }
        notifyDABPrepare(true);
        stopScanWithTimer();
        selectDMB(getChannel().getOperationMode(), getChannel().getFrequencyBlock(), getChannel().getSubChannelId(), getChannel().getDataServiceComponentType(), getChannel().getSubChannelSize(), getChannel().getFecScheme());
        // enable DLS (4097) and SLS (4098) data delivery
        dataDMB(4097, 1);
        dataDMB(4098, 1);
        return true ;
    }

}
