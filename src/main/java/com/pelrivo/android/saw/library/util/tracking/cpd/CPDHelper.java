/*
 * Builds CPD tracking data from two values kept in SettingsHelper: the advertising id stored by
 * setUserId and a comma-separated segment string stored by setSegments. decorateURL appends
 * ad-server and DMP query parameters to a URL, while the four Bundle builders walk the page-view
 * or stream parameter enums and put each attribute's fixed value or, failing that, its computed
 * value. Until setUserId's background work stores an id, getUserId returns an empty string and the
 * id is left out of URLs and bundles.
 */
package com.pelrivo.android.saw.library.util.tracking.cpd;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterface;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import org.apache.commons.lang3.StringUtils;

public class CPDHelper {
    /**
     * Preference key for the boolean consent flag that CPDPageViewParameter reads to set the dc,
     * cd, tg, al and sh attributes to "1" or "0".
     */
    public static final String PREF_KRUX_CONSENT = "pref_salesforce_consent_status";
    public static final String KRUX_CONSENT_NAME = "Salesforce";
    /**
     * SettingsHelper keys under which the advertising id and the segment string are stored.
     */
    private static final String PREF_KEY_KRUX_UID = "krux_uid";
    private static final String PREF_KEY_KRUX_SEGMENTS = "krux_segments";
    /**
     * Query keys end in '=' so each value is concatenated directly after its key.
     */
    private static final String ADSWIZZ_KEY_LISTENER_ID = "listenerId=";
    private static final String ADSWIZZ_KEY_GDPR = "aw_0_req.gdpr=";
    private static final String ADSWIZZ_KEY_USERCONSENT = "aw_0_req.userConsent=";
    private static final String DMP_KEY_USER_ID = "aw_0_1st.kuid=";
    private static final String DMP_KEY_SEGMENTS = "aw_0_1st.ksg=";
    private static final String TAG = CPDHelper.class.getSimpleName();

    /**
     * Adds the listener id, then, only when the app implements UserCentricsInterface and no
     * consent prompt is due, the TC string and a gdpr flag; otherwise only the listener id can be
     * added.
     */
    private static String addAdswizzFrameworkParameter(final Context context, final String url) {
        String tmpUrl = url;
        String listenerId = getUserId(context);
        // The listener id starts the query with '?'; without it the consent parameters start it.
        if (StringUtils.isNotEmpty(listenerId)) {
            tmpUrl += "?"+ADSWIZZ_KEY_LISTENER_ID + listenerId;
        }
        if (Application.getInstance() instanceof UserCentricsInterface) {
            boolean shouldUserCentricsConsentShown = ((UserCentricsInterface) Application.getInstance()).shouldShowCMP();
            if (!shouldUserCentricsConsentShown) {
                // Picks '&' or '?' because the listener id may have been skipped; the gdpr flag
                // after it can always use '&' since this line guarantees a query exists.
                tmpUrl += (tmpUrl.contains("?") ? "&" : "?") + ADSWIZZ_KEY_USERCONSENT + TrackingHelper.getInstance(context).getUsercentricsKeyTcstring(context);
                boolean consent = SettingsHelper.getBoolean(context, "pref_adswizz_consent");
                // The gdpr value is the literal text true or false taken from the stored adswizz
                // consent preference.
                if (consent) {
                    tmpUrl +="&" + ADSWIZZ_KEY_GDPR+"true";
                } else {
                    tmpUrl +="&" + ADSWIZZ_KEY_GDPR+"false";
                }
            }
        }
        return tmpUrl;
    }
    private static String addDMPParameter(final Context context, final String url) {
        String tmpUrl = url;
        String ksg = getSegments(context);
        if (StringUtils.isNotEmpty(ksg)) {
            tmpUrl += (tmpUrl.contains("?") ? "&" : "?") + DMP_KEY_SEGMENTS + ksg;
        }
        String kuid = getUserId(context);
        if (StringUtils.isNotEmpty(kuid)) {
            // kuid comes from the same preference as the listener id, which the Adswizz step
            // joined with '?', so this '&' relies on that step having run first.
            tmpUrl += "&" + DMP_KEY_USER_ID + kuid;
        }
        return tmpUrl;
    }
    /**
     * Adswizz parameters go first; the DMP step adds the '?' only when no earlier step did.
     */
    public static String decorateURL(final Context context, final String url) {
        String tmpUrl = url;
        tmpUrl = addAdswizzFrameworkParameter(context, tmpUrl);
        tmpUrl = addDMPParameter(context, tmpUrl);
        return tmpUrl;
    }

    /**
     * Walks CPDPageViewParameter in declaration order, keeping only mandatory ones when
     * mustKeysOnly is set; a non-empty fixed value is used without computing anything, and an
     * empty computed value leaves the key out. A MissingResourceException from the domain or
     * status lookup is not caught here. Example: with mustKeysOnly true, CPD_SEND is put as "init"
     * and USER_POSITION_LAT is skipped.
     */
    public static Bundle getAllPageAttributesForPageView(final Context context, final boolean mustKeysOnly){
        Bundle retBundle = new Bundle();
        for (CPDPageViewParameter attribut : CPDPageViewParameter.values()) {
            if (mustKeysOnly)
            {
                if (attribut.isMandatory())
                {
                    if (StringUtils.isNotEmpty(attribut.getFixedValue())){
                        retBundle.putString(attribut.getAttributeName(),attribut.getFixedValue());
                    } else {
                        String attributValue = CPDPageViewParameter.getValueForParameter(context, attribut);
                        if (StringUtils.isNotEmpty(attributValue)){
                            retBundle.putString(attribut.getAttributeName(),attributValue);
                        }
                    }
                }
            } else {
                if (StringUtils.isNotEmpty(attribut.getFixedValue())){
                    retBundle.putString(attribut.getAttributeName(),attribut.getFixedValue());
                } else {
                    String attributValue = CPDPageViewParameter.getValueForParameter(context, attribut);
                    if (StringUtils.isNotEmpty(attributValue)){
                        retBundle.putString(attribut.getAttributeName(),attributValue);
                    }
                }
            }
        }
        return retBundle;
    }

    /**
     * Same selection and fallback rules as the page-view builder, applied to CPDStreamParameter
     * and its own getValueForParameter.
     */
    public static Bundle getAllPageAttributesForStreamPlay(final Context context, final boolean mustKeysOnly){
        Bundle retBundle = new Bundle();
        for (CPDStreamParameter attribut : CPDStreamParameter.values()) {
            if (mustKeysOnly)
            {
                if (attribut.isMandatory())
                {
                    if (StringUtils.isNotEmpty(attribut.getFixedValue())){
                        retBundle.putString(attribut.getAttributeName(),attribut.getFixedValue());
                    } else {
                        String attributValue = CPDStreamParameter.getValueForParameter(context, attribut);
                        if (StringUtils.isNotEmpty(attributValue)){
                            retBundle.putString(attribut.getAttributeName(),attributValue);
                        }
                    }
                }
            } else {
                if (StringUtils.isNotEmpty(attribut.getFixedValue())){
                    retBundle.putString(attribut.getAttributeName(),attribut.getFixedValue());
                } else {
                    String attributValue = CPDStreamParameter.getValueForParameter(context, attribut);
                    if (StringUtils.isNotEmpty(attributValue)){
                        retBundle.putString(attribut.getAttributeName(),attributValue);
                    }
                }
            }
        }
        return retBundle;
    }

    /**
     * Like getAllPageAttributesForPageView but drops parameters of other types first; example:
     * CONSENT with mustKeysOnly false gives dc, cd, tg, al and sh as "1" or "0" and re as "0".
     */
    public static Bundle getPageAttributesForPageViewWithType(final Context context ,final boolean mustKeysOnly,final CPDParameterType type){
        Bundle retBundle = new Bundle();
        for (CPDPageViewParameter attribut : CPDPageViewParameter.values()) {
            if(attribut.getType() == type){
                if (mustKeysOnly)
                {
                    if (attribut.isMandatory())
                    {
                        if (StringUtils.isNotEmpty(attribut.getFixedValue())){
                            retBundle.putString(attribut.getAttributeName(),attribut.getFixedValue());
                        } else {
                            String attributValue = CPDPageViewParameter.getValueForParameter(context, attribut);
                            if (StringUtils.isNotEmpty(attributValue)){
                                retBundle.putString(attribut.getAttributeName(),attributValue);
                            }
                        }
                    }
                } else {
                    if (StringUtils.isNotEmpty(attribut.getFixedValue())){
                        retBundle.putString(attribut.getAttributeName(),attribut.getFixedValue());
                    } else {
                        String attributValue = CPDPageViewParameter.getValueForParameter(context, attribut);
                        if (StringUtils.isNotEmpty(attributValue)){
                            retBundle.putString(attribut.getAttributeName(),attributValue);
                        }
                    }
                }
            }
        }
        return retBundle;
    }
    /**
     * Stream counterpart of the typed page-view builder, filtering CPDStreamParameter by type
     * before the same mandatory and fixed-value rules.
     */
    public static Bundle getPageAttributesForStreamPlayWithType(final Context context ,final boolean mustKeysOnly,final CPDParameterType type){
        Bundle retBundle = new Bundle();
        for (CPDStreamParameter attribut : CPDStreamParameter.values()) {
            if(attribut.getType() == type) {
                if (mustKeysOnly) {
                    if (attribut.isMandatory()) {
                        if (StringUtils.isNotEmpty(attribut.getFixedValue())) {
                            retBundle.putString(attribut.getAttributeName(), attribut.getFixedValue());
                        } else {
                            String attributValue = CPDStreamParameter.getValueForParameter(context, attribut);
                            if (StringUtils.isNotEmpty(attributValue)) {
                                retBundle.putString(attribut.getAttributeName(), attributValue);
                            }
                        }
                    }
                } else {
                    if (StringUtils.isNotEmpty(attribut.getFixedValue())) {
                        retBundle.putString(attribut.getAttributeName(), attribut.getFixedValue());
                    } else {
                        String attributValue = CPDStreamParameter.getValueForParameter(context, attribut);
                        if (StringUtils.isNotEmpty(attributValue)) {
                            retBundle.putString(attribut.getAttributeName(), attributValue);
                        }
                    }
                }
            }
        }
        return retBundle;
    }
    /**
     * Returns the stored advertising id, or an empty string when none has been stored.
     */
    public static String getUserId(final Context context) {
        return SettingsHelper.getString(context,PREF_KEY_KRUX_UID,"");
    }
    /**
     * Stores the id asynchronously, so getUserId sees it only some time after this returns; a null
     * info or a thrown exception leaves the earlier stored id as it was.
     */
    static public void setUserId(final Context mContext) {
        // The advertising id must not be fetched on the UI thread
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    if  (adInfo!=null) {
                        SettingsHelper.set(mContext, PREF_KEY_KRUX_UID, adInfo.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null message into the text "null" before logging.
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        });
    }
    /**
     * Counts comma-separated segments as a string: "a,b,c" gives "3", empty gives "0"; split drops
     * trailing empty pieces, so "a,b," gives "2".
     */
    static String getSegmentsLength(final Context context) {
        String segments = getSegments(context);
        if (StringUtils.isEmpty(segments)){
            return "0";
        } else {
            String[] arraySegments = segments.split(",");
            return String.valueOf(arraySegments.length);
        }
    }

    /**
     * Stored segment string, empty when none was stored; used raw as the ksg query value and the
     * user status attribute.
     */
    static String getSegments(final Context context) {
        return SettingsHelper.getString(context,PREF_KEY_KRUX_SEGMENTS,"");
    }

    /**
     * Overwrites the stored segments; nothing is cached here, so later URLs and bundles pick up
     * the new value.
     */
    static public void setSegments(final Context context, final String segments) {
        SettingsHelper.set(context, PREF_KEY_KRUX_SEGMENTS, segments);
    }
}
