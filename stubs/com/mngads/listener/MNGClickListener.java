// Stand-in for the Bluestack (com.mngads) network's ad click callback, which no registry serves.
package com.mngads.listener;

public interface MNGClickListener {
    void onAdClicked();
}
