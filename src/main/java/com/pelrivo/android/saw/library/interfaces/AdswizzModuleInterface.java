/*
 * Declares the hooks an ad module offers: an init call, URL decoration, player start, stop and
 * metadata callbacks, a companion view, and an enabled check.
 */
package com.pelrivo.android.saw.library.interfaces;

import android.view.ViewGroup;

public interface AdswizzModuleInterface {

    public void initAdswizz();

    public String adswizzDecorateURL(String url);

    public void adswizzOnPlayerStarted(String title);

    public void adswizzOnPlayerStopped();

    public void adswizzOnMetadata(String title, String url);

    public void adswizzAddCompanionViewToLayout(ViewGroup target);

    public boolean isAdswizzEnabled();
}
