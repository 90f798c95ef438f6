/*
 * A Picasso transformation that crops a bitmap to its centred square and redraws it with corners
 * rounded by a tenth of the side.
 */
package com.pelrivo.android.saw.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class ImageCornerRadius implements Transformation {


    @Override
    public Bitmap transform(Bitmap aBitmap) {

        int _shortestLength = 0;
        /**
         * calculate the shortest length (width or height) and use that as size!
         */
        if (aBitmap.getWidth()> aBitmap.getHeight()) {
            _shortestLength = aBitmap.getHeight();

        }else{
            _shortestLength = aBitmap.getWidth();

        }
        // Half the excess on the longer axis is cut from each side, so a 400x300 bitmap gives
        // x=50, y=0 and a 300x300 crop.
        int x = (aBitmap.getWidth()- _shortestLength )/2;
        int y = (aBitmap.getHeight()- _shortestLength )/2;

        Bitmap source = Bitmap.createBitmap(aBitmap, x, y,_shortestLength , _shortestLength);
        // createBitmap can return the same object when the crop covers the whole image, so the
        // input is recycled only when a new bitmap was made.
        if (source != aBitmap) {
            aBitmap.recycle();
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint _paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
        Shader.TileMode.CLAMP);
        _paint.setShader(shader);
        _paint.setAntiAlias(true);
        // For a 300 side the corner radius is 30 on both axes.
        float r = size/10f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), r, r, _paint);
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "rounded_corners";
    }

}
