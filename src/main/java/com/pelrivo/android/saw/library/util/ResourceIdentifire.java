/*
 * Maps short names to resource identifiers in the app's own package by building a resource name
 * and looking it up with Resources.getIdentifier. Stream icons, big and small weather icons and
 * wind-direction strings each use their own name prefix. An unknown name is logged and 0 is
 * returned.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.util.Log;

public class ResourceIdentifire
{
    private static String TAG = "ResourceIdentifire";

    public static int getDrawableForStreamIcon(Context aContext, String aIconName){
        String name = "icon_stream_" + aIconName;
        String package_name = aContext.getPackageName();

        // getIdentifier returns 0 for an unknown name. The lookup is repeated to produce the
        // return value.
        if (aContext.getResources().getIdentifier(name, "drawable", package_name) == 0){
            Log.e(TAG, name+"not found");
        }

        return aContext.getResources().getIdentifier(name, "drawable", package_name);
    }

    private static int getDrawableForWeatherIcon(Context aContext, String aIconName, boolean aBigIcon){
        String end = "";
        // Big icons use "weather_b_" and small ones "weather_s_" in front of the icon name.
        if (aBigIcon == true){
            end = "_b_";
        }else{
            end = "_s_";
        }
        String name = "weather" + end + aIconName;
        String package_name = aContext.getPackageName();

        if (aContext.getResources().getIdentifier(name, "drawable", package_name) == 0){
            Log.e(TAG, name);
        }

        return aContext.getResources().getIdentifier(name, "drawable", package_name);
    }

    public static int getDrawableForWeatherIconBig(Context aContext, String aIconName){
        return getDrawableForWeatherIcon(aContext, aIconName, true);
    }

    public static int getDrawableForWeatherIconSmall(Context aContext, String aIconName){
        return getDrawableForWeatherIcon(aContext, aIconName, false);
    }

    public static int getStringForWeatherWind(Context aContext, String aWind){
        // Lowercasing makes "NE" and "ne" resolve to the same name. A null wind throws here.
        String name = "weather_wind_direction_" + aWind.toLowerCase();
        String package_name = aContext.getPackageName();

        if (aContext.getResources().getIdentifier(name, "string", package_name) == 0){
            Log.e(TAG, name);
        }

        return aContext.getResources().getIdentifier(name, "string", package_name);
    }
}
