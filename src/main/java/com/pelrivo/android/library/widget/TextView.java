/*
 * Text view that, when the typefacePath attribute holds a non-empty value, loads that font from
 * the app's assets while being constructed and applies it; otherwise the inherited typeface stays
 * in place.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import org.apache.commons.lang3.StringUtils;

public class TextView extends AppCompatTextView {

    private static final String TAG = TextView.class.getSimpleName();

    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // retrieve custom attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextView);

        // getText yields null when the attribute is absent, hence the null guard; isNotEmpty then
        // rejects both null and an empty path.
        CharSequence typefacePathCs = typedArray.getText(R.styleable.TextView_typefacePath);
        String typefacePath = typefacePathCs == null ? null : typefacePathCs.toString();

        if(StringUtils.isNotEmpty(typefacePath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
            // A typeface is applied only when it is non-null; otherwise a warning names the path
            // and the view keeps its inherited typeface.
            if(typeface != null) {
                setTypeface(typeface);
            }
            else {
                Log.w(TAG, "typeface with path '" + typefacePathCs + "' can not be resolved.");
            }
        }
    }

}
