/*
 * Contract for region selection: a String-to-String map of regions, a current region and its key,
 * a temporary region key, and a shouldCheck flag; the constants name preference keys for the
 * current, temporary and check-needed values.
 */
package com.pelrivo.android.saw.library.protocal;

import java.util.HashMap;

public interface Region {

    public static final String REGION_PREFERENCE_KEY = "REGION_PREFERENCE_KEY";
    public static final String REGION_TEMP_PREFERENCE_KEY = "REGION_TEMP_PREFERENCE_KEY";
    public static final String REGION_CHECK_NEEDED = "REGION_CHECK_NEEDED";

    public boolean shouldCheck();

    public HashMap<String, String>  getRegions();

    public void setRegions(HashMap<String, String> regions);

    public String  getCurrentRegion();

    public String  getCurrentRegionKey();

    public String  getTempRegion();

    public void setTempRegionKey(String key);

    public void setCurrentRegionKey(String key);


}
