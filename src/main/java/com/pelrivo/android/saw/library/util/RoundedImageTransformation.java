package com.pelrivo.android.saw.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Square-crops the bitmap around its centre and rounds the corners. The radius is
 * radiusPercentage times the square's side.
 */
public class RoundedImageTransformation implements Transformation {

    float radiusPercentage = 0;

    /**
     * aRadiusPercentage is a fraction, so 0.1 on a 300 px side gives a 30 px radius.
     */
    public RoundedImageTransformation(float aRadiusPercentage) {
        radiusPercentage = aRadiusPercentage;
    }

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
        int x = (aBitmap.getWidth()- _shortestLength )/2;
        int y = (aBitmap.getHeight()- _shortestLength )/2;

        Bitmap source = Bitmap.createBitmap(aBitmap, x, y,_shortestLength , _shortestLength);
        if (source != aBitmap) {
            aBitmap.recycle();
        }
        int size = Math.min(source.getWidth(), source.getHeight());

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint _paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        _paint.setShader(shader);
        _paint.setAntiAlias(true);
        // The radius comes from the square side, so a 400x300 input at 0.1 gets 30 on both axes.
        float radius = radiusPercentage * size;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, _paint);
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "rounded_corners";
    }

}
