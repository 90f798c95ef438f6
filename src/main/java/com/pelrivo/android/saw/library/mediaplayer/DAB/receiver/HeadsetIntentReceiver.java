package com.pelrivo.android.saw.library.mediaplayer.DAB.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.DAB.DABPlayer;

/**
 * Hands headset plug changes to the application's DAB player: the headset is the DAB antenna, so
 * plugging it in starts the timed channel scan and unplugging drops the channel (see
 * CallbackHandler.setHeadSetPlugged), and the head set listeners are told either way. The
 * broadcast is sticky, so the current state arrives as soon as the player registers this receiver.
 */
public class HeadsetIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        DABPlayer player = Application.getDABPlayer();
        if (player != null) {
            player.setHeadSetPlugged(intent.getIntExtra("state", 0) == 1);
        }
    }
}
