// Stand-in for the Bluestack (com.mngads) network's native-ad load callbacks, which no registry
// serves.
package com.mngads.listener;

import com.mngads.MNGNativeObject;

public interface MNGNativeListener {
    void nativeObjectDidFail(Exception exception);

    void nativeObjectDidLoad(MNGNativeObject object);
}
