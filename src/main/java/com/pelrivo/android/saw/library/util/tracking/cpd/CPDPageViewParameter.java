/*
 * Lists page-view tracking attributes, each with its Bundle key, a mandatory flag, a fixed value
 * and a CPDParameterType group. CPDHelper's builders use the fixed value when non-empty and
 * otherwise call getValueForParameter, which reads string resources, CPDHelper's stored id and
 * segments, network state or the consent preference.
 */
package com.pelrivo.android.saw.library.util.tracking.cpd;

import android.content.Context;

import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.R;

import java.util.MissingResourceException;

import org.apache.commons.lang3.StringUtils;

public enum CPDPageViewParameter {
    //Page Parameter
    CPD_DOMAIN ("\u00a0_kpa_domain", true,"",CPDParameterType.PAGE),
    CPD_STATUS ("" +
            "" +
            "" +
            "" +
            "" +
            "" +
            "" +
            "" +
            "_kpa_cpd_status", true,"",CPDParameterType.PAGE),
    /**
     * CPD_SEND is the only constant with a non-empty fixed value, so the builders take "init" from
     * here and never reach its switch case.
     */
    CPD_SEND ("_kpa_cpd_send",true,"init",CPDParameterType.PAGE),
    //User Parameter
    USER_LISTENER_ID("_kua_user_listenerid",true,"", CPDParameterType.USER),
    /**
     * Optional attributes with no case in getValueForParameter resolve to an empty string and so
     * never enter a Bundle.
     */
    USER_POSITION_LAT("_kua_user_position_lat",false,"",CPDParameterType.USER),
    USER_POSITION_LONG("_kua_user_position_long",false,"",CPDParameterType.USER),
    USER_POSITION_ACCURACY("_kua_user_position_accuracy",false,"",CPDParameterType.USER),
    USER_STATUS("_kua_user_status",true,"",CPDParameterType.USER),
    USER_STATUS_LENGTH("_kpa_user_status_length",true,"",CPDParameterType.USER),
    USER_CONNECTION_TYPE("_kua_user_connection_type",false,"",CPDParameterType.USER),
    USER_EMAIL_SHA256("_kua_email_sha256",false,"",CPDParameterType.USER),
    USER_AGE("_kua_alter",false,"",CPDParameterType.USER),
    USER_AGE_RANGE("_kua_alter_range",false,"",CPDParameterType.USER),
    USER_SEX("_kua_geschlecht",false,"",CPDParameterType.USER),
    USER_PLZ("_kua_plz",false,"",CPDParameterType.USER),
    USER_PLZ_SHORT("_kua_plz_kurz",false,"",CPDParameterType.USER),
    //Consent Parameter
    CONSENT_DC("dc",true,"",CPDParameterType.CONSENT),
    CONSENT_CD("cd",true,"",CPDParameterType.CONSENT),
    CONSENT_TG("tg",true,"",CPDParameterType.CONSENT),
    CONSENT_AL("al",true,"",CPDParameterType.CONSENT),
    CONSENT_SH("sh",true,"",CPDParameterType.CONSENT),
    CONSENT_RE("re",true,"",CPDParameterType.CONSENT);


    private final String attributeName;
    private final String fixedValue;
    private final boolean mandatory;
    private final CPDParameterType type;

    /**
     * The value argument becomes fixedValue; an empty string means the value is computed at lookup
     * time.
     */
    CPDPageViewParameter(String attributeName, boolean mandatory,String value,CPDParameterType type) {
        this.attributeName = attributeName;
        this.mandatory = mandatory;
        this.fixedValue = value;
        this.type = type;
    }

    String getAttributeName() {
        return this.attributeName;
    }

    boolean isMandatory() {
        return this.mandatory;
    }

    String getFixedValue() {
        return this.fixedValue;
    }

    CPDParameterType getType(){
        return this.type;
    }

    /**
     * Starts from "0", so a case that only breaks, as CONSENT_RE does, returns "0"; constants
     * without a case reach default and return an empty string.
     */
    static String getValueForParameter(final Context context, final CPDPageViewParameter value) {
        String retVal = "0";
        switch (value) {
            case CPD_DOMAIN:
                int resInt = R.string.cpd_kpa_domain;
                // An empty domain string throws MissingResourceException, which is unchecked and
                // propagates through the CPDHelper bundle builders to their caller.
                if (StringUtils.isEmpty(context.getString(resInt))) throw new MissingResourceException("Missing CPD DOMAIN String - has App CPD Tracking?", "String", "cpd_kpa_domain");
                retVal = context.getString(resInt);
                break;
            case CPD_STATUS:
                int resId2 = R.string.cpd_kpa_cpd_status;
                if (StringUtils.isEmpty(context.getString(resId2))) throw new MissingResourceException("Missing CPD STATUS String - has App CPD Tracking?", "String", "cpd_kpa_cpd_status");
                retVal = context.getString(resId2);
                break;
            case CPD_SEND:
                retVal = "init";
                break;
            case USER_LISTENER_ID:
                // These three read CPDHelper's stored state: before anything is stored, the
                // listener id and status are empty and omitted, while the length is "0" and still
                // included.
                retVal = CPDHelper.getUserId(context);
                break;
            case USER_STATUS:
                retVal = CPDHelper.getSegments(context);
                break;
            case USER_STATUS_LENGTH:
                retVal = CPDHelper.getSegmentsLength(context);
                break;
            case USER_CONNECTION_TYPE:
                // Mobile is checked before Wi-Fi, so a device reporting both is recorded as cell;
                // with neither the value is none.
                if (NetworkConnectionHelper.isConnectedViaMobile(context)) {
                    retVal = "cell";
                } else {
                    if (NetworkConnectionHelper.isConnectedViaWiFi(context)) {
                        retVal = "wifi";
                    } else {
                        retVal = "none";
                    }
                }
                break;
            case CONSENT_DC:
            case CONSENT_CD:
            case CONSENT_TG:
            case CONSENT_AL:
            case CONSENT_SH:
                // All five cases share one stored flag: true gives "1", anything else "0".
                if (SettingsHelper.getBoolean(context,CPDHelper.PREF_KRUX_CONSENT)) {
                    retVal = "1";
                } else {
                    retVal = "0";
                }
                break;
            case CONSENT_RE:
                break;
            default:
                retVal = "";
                break;
        }
        return retVal;
    }
}
