/*
 * Declares consent hooks: whether to show the CMP, an init call, and two methods that show a layer
 * inside a given ViewGroup.
 */
package com.pelrivo.android.saw.library.interfaces;

import android.view.ViewGroup;

public interface UserCentricsInterface {

    public boolean shouldShowCMP();

    public void initUserCentrics();

    public void showUsercentricsFirstLayer(ViewGroup target);

    public void showUsercentricsSecondLayer(ViewGroup target);
}
