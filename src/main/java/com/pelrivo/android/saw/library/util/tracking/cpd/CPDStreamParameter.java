/*
 * Defines the CPD tracking attributes for the current player stream, each with an attribute name,
 * a mandatory flag, a fixed value and a parameter type. It also resolves a runtime value for each
 * attribute from the data object that Player.getInstance() currently holds. getValueForParameter
 * is the only method that reads the player; the getters just expose the constants. A value missing
 * on the player comes back as an empty string, while a missing stream-name resource string is
 * treated as a configuration error and throws.
 */
package com.pelrivo.android.saw.library.util.tracking.cpd;

import android.annotation.SuppressLint;
import android.content.Context;

import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

import java.util.MissingResourceException;

import org.apache.commons.lang3.StringUtils;

/**
 * Definitions of CPD attributes for a player/stream.
 */
public enum CPDStreamParameter {

    STREAM_NAME("\u00A0_kpa_stream_name", true, "", CPDParameterType.PAGE),
    /**
     * CPD_SEND has no case in getValueForParameter, so that method returns an empty string for it;
     * its value "play" is only available through getFixedValue.
     */
    CPD_SEND("_kpa_cpd_send", true, "play", CPDParameterType.PAGE),

    STREAM_META_TAXONOMY_1("_kpa_stream_meta_taxonomy_1", false, "", CPDParameterType.PAGE),
    STREAM_META_TAXONOMY_2("_kpa_stream_meta_taxonomy_2", false, "", CPDParameterType.PAGE),
    STREAM_META_TAXONOMY_3("_kpa_stream_meta_taxonomy_3", false, "", CPDParameterType.PAGE),
    STREAM_META_TAXONOMY_4("_kpa_stream_meta_taxonomy_4", false, "", CPDParameterType.PAGE),
    STREAM_META_TAXONOMY_ID("_kpa_stream_meta_taxonomy_id", false, "", CPDParameterType.PAGE),

    META_TAXONOMY_1("\u00A0_kpa_meta_taxonomy_1", false, "", CPDParameterType.PAGE),
    META_TAXONOMY_2("\u00A0_kpa_meta_taxonomy_2", false, "", CPDParameterType.PAGE),
    META_TAXONOMY_3("\u00A0_kpa_meta_taxonomy_3", false, "", CPDParameterType.PAGE),
    META_TAXONOMY_4("\u00A0_kpa_meta_taxonomy_4", false, "", CPDParameterType.PAGE),
    META_TAXONOMY_ID("\u00A0_kpa_meta_taxonomy_id", false, "", CPDParameterType.PAGE);

    private final String    attributeName;
    private final boolean   mandatory;
    private final String    fixedValue;
    private final CPDParameterType type;

    CPDStreamParameter(String attributeName, boolean mandatory, String fixedValue, CPDParameterType type) {
        this.attributeName = attributeName;
        this.mandatory = mandatory;
        this.fixedValue = fixedValue;
        this.type = type;
    }

    /**
     * Starts from an empty string and keeps it whenever the player has no matching data. The
     * STREAM_ and plain META_ variants of a taxonomy map to the same tier getter. The tier 3 and
     * tier 4 parameters and CPD_SEND fall to the default branch, which yields an empty string. The
     * lint suppression covers the getString call that passes a format argument.
     */
    @SuppressLint("StringFormatInvalid")
    static String getValueForParameter(Context context, CPDStreamParameter parameter) {
        String result = "";
        
        switch (parameter) {
            case STREAM_NAME:
                    int resId = R.string.cpd_kpa_stream_name;
                    // An empty resource string means the app defines no CPD stream name, so this
                    // throws MissingResourceException before the player is consulted.
                    if (StringUtils.isEmpty(context.getString(resId))) {
                        throw new MissingResourceException("Missing CPD STREAM String - has App CPD Tracking?", "String", "cpd_kpa_stream_name");
                    }
                
                    if (Player.getInstance().dataObject() != null && StringUtils.isNotEmpty(Player.getInstance().dataObject().getName())) {
                        // The resource is used as a format string, with the data object's name as
                        // its argument.
                        result = context.getString(resId, Player.getInstance().dataObject().getName());
                    }
                    break;

            case STREAM_META_TAXONOMY_1:
            case META_TAXONOMY_1:
                // Tier values exist only on StreamDataObject, so any other data object type yields
                // an empty string, as does an empty tier.
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject() instanceof StreamDataObject && StringUtils.isNotEmpty(((StreamDataObject)Player.getInstance().dataObject()).getCpTier1())) {
                    result =((StreamDataObject)Player.getInstance().dataObject()).getCpTier1();
                }
                break;

            case STREAM_META_TAXONOMY_2:
            case META_TAXONOMY_2:
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject() instanceof StreamDataObject && StringUtils.isNotEmpty(((StreamDataObject)Player.getInstance().dataObject()).getCpTier2())) {
                    result =((StreamDataObject)Player.getInstance().dataObject()).getCpTier2();
                }
                break;

            case STREAM_META_TAXONOMY_ID:
            case META_TAXONOMY_ID:
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject() instanceof StreamDataObject && StringUtils.isNotEmpty(((StreamDataObject)Player.getInstance().dataObject()).getCpUID())) {
                    result =((StreamDataObject)Player.getInstance().dataObject()).getCpUID();
                }
                break;
            default:
        }
        
        return result;
    }

    String getAttributeName() {
        return attributeName;
    }

    String getFixedValue() {
        return fixedValue;
    }

    CPDParameterType getType() {
        return type;
    }

    boolean isMandatory() {
        return mandatory;
    }
}
