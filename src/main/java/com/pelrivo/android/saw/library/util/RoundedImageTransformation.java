package com.pelrivo.android.saw.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Square-crops the bitmap around its centre and rounds the corners. Each radius is
 * radiusPercentage times the input's dimension.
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

        Bitmap bitmap = Bitmap.createBitmap(size, size, aBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint _paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        _paint.setShader(shader);
        _paint.setAntiAlias(true);
        // The radii come from the uncropped input size. For a 400x300 input at 0.1, rx is 40 and
        // ry is 30, even though the output is 300x300.
        float rx = radiusPercentage * aBitmap.getWidth();
        float ry = radiusPercentage * aBitmap.getHeight();
        canvas.drawRoundRect(new RectF(0, 0, aBitmap.getWidth(), aBitmap.getHeight()), rx, ry, _paint);
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "rounded_corners";
    }

}
