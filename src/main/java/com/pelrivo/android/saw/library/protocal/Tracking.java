/*
 * Supplies chapter, page and object-type strings for tracking.
 */
package com.pelrivo.android.saw.library.protocal;

public interface Tracking {

    public String trackingChapter();

    public String trackingPage();

    public String trackingObjectType();

}
