/*
 * Builds tab-bar indicator views from option maps. createIndicatorOptions packs a selected/normal
 * drawable pair and a title into a map under the two key constants, and getIndicatorView inflates
 * the tabbar_indicator layout and applies those options to its icon and label. Tab width and
 * height are fixed at 60 dp, converted to pixels once from the constructor's Context.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.widget.IIndicatorFactory;
import com.pelrivo.android.saw.library.R;

import java.util.HashMap;
import java.util.Map;

public class ImageViewIndicatorFactory implements IIndicatorFactory
{
    public static final String INDICATOR_OPTION_DRAWABLE            = "INDICATOR_OPTION_DRAWABLE";
    /**
     * The same string serves as the icon's content description and as the visible label text.
     */
    public static final String INDICATOR_OPTION_CONTENT_DESCRIPTION  = "INDICATOR_OPTION_CONTENT_DESCRIPTION"; //title
    private int                tabWidth                             = 0;
    private int                tabHeight                            = 0;
    private Context            context                              = null;

    public ImageViewIndicatorFactory(Context context) {
        this.context = context;
        tabWidth = LayoutHelper.getPixelsFromDp(context, 60.0F);
        tabHeight = LayoutHelper.getPixelsFromDp(context, 60.0F);
    }

    public static Map<String, Object> createIndicatorOptions(Context aContext, String aContentDescription, int aResIDSelected, int aResIDNormal){

        Map<String, Object> options = new HashMap<String, Object>();
        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[] {android.R.attr.state_selected}, aContext.getResources().getDrawable(aResIDSelected));
        // The empty state set matches every state, so it must be added after the selected entry.
        // StateListDrawable uses the first matching entry and would otherwise never show the
        // selected image.
        drawable.addState(new int[] {}, aContext.getResources().getDrawable(aResIDNormal));

        options.put(INDICATOR_OPTION_DRAWABLE, drawable);
        options.put(INDICATOR_OPTION_CONTENT_DESCRIPTION, aContentDescription);

        return options;
    }


    @Override
    public View getIndicatorView(Map<String, Object> aOptions) {
        // A null map yields no view at all.
        if (aOptions == null) {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView = inflater.inflate(R.layout.tabbar_indicator, null);


        ImageView iv = (ImageView)tabView.findViewById(R.id.tabbar_icon);
        // The casts expect exactly the types createIndicatorOptions stores. A map built another
        // way fails with ClassCastException, while a missing key gives a null drawable or null
        // text.
        iv.setImageDrawable((StateListDrawable)aOptions.get(INDICATOR_OPTION_DRAWABLE));
        tabView.findViewById(R.id.tabbar_icon).setContentDescription((String)aOptions.get(INDICATOR_OPTION_CONTENT_DESCRIPTION));


        TextView label = (TextView)tabView.findViewById(R.id.tabbar_label);
        label.setText((String)aOptions.get(INDICATOR_OPTION_CONTENT_DESCRIPTION));

        return tabView;
    }

    @Override
    public int getTabHeight() {
        return tabHeight;
    }

    @Override
    public int getTabWidth() {
        return tabWidth;
    }
}
