/*
 * Maps any query type containing "podcast_" onto the podcast type and passes every other query
 * type to the inherited rules. It also gives the inherited update logic the app's shared data
 * manager.
 */
package com.pelrivo.android.saw.library.data.update.strategy;

import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.data.update.strategy.impl.KonsoleLabsDataUpdateStrategy1;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.saw.library.Application;

import org.apache.commons.lang3.StringUtils;

public class DataUpdateStrategy extends KonsoleLabsDataUpdateStrategy1 {
    private static final String TAG = DataUpdateStrategy.class.getSimpleName();

    @Override
    protected DataManager getDataManager() {
        return Application.getDataManager();
    }

    @Override
    protected String getSubTyp(String queryTyp) {
        Log.d(TAG,"getSubTyp: "+queryTyp);
        // The check is null-safe, so a null query type goes to the inherited rule. Every
        // "podcast_" is removed, so "podcast_news" gives the sub-type "news".
        if(StringUtils.contains(queryTyp,"podcast_")) {
            return queryTyp.replace("podcast_","");
        }
        return super.getSubTyp(queryTyp);
    }

    @Override
    protected String getTyp(String queryTyp) {
        Log.d(TAG,"getTyp: "+queryTyp);
        // This uses the same test as getSubTyp, so "podcast_news" gets the type "podcast" next to
        // the sub-type "news".
        if(StringUtils.contains(queryTyp,"podcast_")) {
            return "podcast";
        }
        return super.getTyp(queryTyp);
    }
}
