// Stand-in for the Bluestack (com.mngads) ad network's ad factory, which no registry serves. It
// never loads an ad: loadNative answers, on the main looper, with nativeObjectDidFail.
package com.mngads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGNativeListener;
import com.mngads.util.MNGPreference;

public class MNGAdsFactory {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    private MNGNativeListener nativeListener;
    private MNGClickListener clickListener;

    public MNGAdsFactory(Context context) {
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setNativeListener(MNGNativeListener listener) {
        this.nativeListener = listener;
    }

    public void setClickListener(MNGClickListener listener) {
        this.clickListener = listener;
    }

    public void loadNative(MNGPreference preference) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MNGNativeListener listener = nativeListener;
                if (listener != null) {
                    listener.nativeObjectDidFail(new Exception("No ad available for " + placementId));
                }
            }
        });
    }

    /** Drops the listeners and any answer not yet delivered. */
    public void releaseMemory() {
        handler.removeCallbacksAndMessages(null);
        nativeListener = null;
        clickListener = null;
    }
}
