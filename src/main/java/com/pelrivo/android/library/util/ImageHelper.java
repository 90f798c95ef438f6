/*
 * Decodes bitmaps from byte arrays, files and resources at a reduced size, reads image dimensions
 * and EXIF rotation without loading pixels, rotates and round-crops bitmaps, and creates empty
 * .jpg files in the public DCIM directory. The three decode methods share one pattern: a
 * bounds-only pass fills outWidth and outHeight, calculateInSampleSize turns them into a
 * subsampling factor, and a second pass decodes the pixels.
 */
package com.pelrivo.android.library.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageHelper {

	private static final String TAG = "ImageHelper";

	/**
	 * Returns the smaller of the two rounded size ratios, or 1 when the image already fits. For a
	 * 4000x3000 image and a 1000x1000 request, widthRatio is 4 and heightRatio is 3, so 3 is
	 * returned. When only one side is too large, the other ratio can round to 0 (500/1000), which
	 * BitmapFactory treats as 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height;
		final int width;
		final int heightRatio;
		final int widthRatio;
		final int inSampleSize;

		// Raw height and width of image
		height = options.outHeight;
		width = options.outWidth;

		if ((height <= reqHeight) && (width <= reqWidth)) {

			inSampleSize = 1;

		} else {

			// Calculate ratios of height and width to requested height and width
			heightRatio = Math.round((float) height / (float) reqHeight);
			widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

		}

		Log.d(TAG, height + ", " + width + ", " + inSampleSize);

		return inSampleSize;
	}

	/**
	 * Creates the file on disk; createTempFile puts random digits between the prefix
	 * albumName_yyyyMMddHHmmss and .jpg, so names stay unique within one second. Returns null when
	 * storage is not mounted or creation throws.
	 */
	public static File createImageFileName(String albumName) {
		File imageFile;
		final String timeStamp;
		String imageFileName;

		timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		imageFileName = albumName + "_" + timeStamp;

		File albumDir;
		albumDir = getAlbumDir();

		if (albumDir != null) {

			try {

				imageFile = File.createTempFile(imageFileName, ".jpg", albumDir);

			} catch (IOException e) {

				Log.i(TAG, "cant create temp file in: " + albumDir + "/" + imageFileName);
				imageFile = null;

			}

		} else {

			imageFile = null;

		}

		return imageFile;
	}

	/**
	 * Both passes read bytes 0 to length; the first only fills outWidth and outHeight, the second
	 * decodes with the computed inSampleSize.
	 */
	public static Bitmap decodeByteArray(byte[] inflate, int length, int reqWidth, int reqHeight) {

		// Decode byte array with options.inJustDecodeBounds=true NOTE: this
		// does not load the bitmap into memory
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeByteArray(inflate, 0, length, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(inflate, 0, length, options);
	}

	/**
	 * Returns null when the file cannot be opened or read; these errors are only logged.
	 */
	public static Bitmap decodeFile(File dst, int reqWidth, int reqHeight) {
		Bitmap bitmap;
		bitmap = null;

		FileInputStream fiss;

		try {

			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			fiss = new FileInputStream(dst);

			BitmapFactory.decodeStream(fiss, null, o);
			fiss.close();

			// Calculate in sample size
			o.inSampleSize = calculateInSampleSize(o, reqWidth, reqHeight);

			// decode with inSampleSize
			o.inJustDecodeBounds = false;
			// A new stream is needed because the bounds pass has consumed the first one.
			fiss = new FileInputStream(dst);

			bitmap = BitmapFactory.decodeStream(fiss, null, o);
			fiss.close();

		} catch (FileNotFoundException e) {
			Log.e(TAG, "file not found: " + dst.getAbsolutePath() + "/" + dst.getName(), e);
		} catch (IOException e) {
			Log.e(TAG, "io problem for: " + dst.getAbsolutePath() + "/" + dst.getName(), e);
		}

		Log.d(TAG, "decoded file? " + (bitmap != null));
		return bitmap;
	}

	public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {

		// Decode resource with options.inJustDecodeBounds=true
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Returns DCIM only when the state is MEDIA_MOUNTED, which means readable and writable;
	 * read-only or absent storage gives null.
	 */
	private static File getAlbumDir() {
		File dir;

		dir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		} else {

			Log.i(TAG, "External storage is not mounted READ/WRITE.");

		}

		return dir;
	}

	public static int getHeight(String aImgPath) {
		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		// Decodes only the bounds, so no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aImgPath, options);
		return options.outHeight;
	}

	public static int getRelativeHeight(String aImgPath, int relImgWidth) {
		BitmapFactory.Options options;

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aImgPath, options);

		// Scales relImgWidth by the height-to-width ratio: a 4000x3000 image with relImgWidth 800
		// gives 800 * 0.75 = 600, truncated to int.
		return (int) (relImgWidth * ((float) options.outHeight / (float) options.outWidth));
	}

	public static Bitmap getRotatedImage(Bitmap bitmap, int degrees) {
		final Matrix matrix;
		final Bitmap result;

		matrix = new Matrix();

		matrix.postRotate(degrees);

		if (bitmap == null) {

			result = null;

		} else {

			// The last argument turns on filtering; for 90 or 270 degrees the result has width and
			// height swapped.
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return result;
	}

	/**
	 * Maps the EXIF orientation to degrees for the three pure rotations; flips, transposes, a
	 * missing tag and an unreadable file all give 0.
	 */
	public static int getRotation(String aImgPath) {
		int exifrotation;
		int degrees;
		ExifInterface exif1;

		degrees = 0;
		try {

			exif1 = new ExifInterface(aImgPath);
			exifrotation = exif1.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if (exifrotation == ExifInterface.ORIENTATION_ROTATE_180) {

				degrees = 180;

			} else if (exifrotation == ExifInterface.ORIENTATION_ROTATE_90) {

				degrees = 90;

			} else if (exifrotation == ExifInterface.ORIENTATION_ROTATE_270) {

				degrees = 270;

			}

		} catch (IOException e) {

			e.printStackTrace();

		}
		return degrees;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, int width, int height) {
		final Bitmap croppedBitmap;
		final Bitmap output;
		final Canvas canvas;
		final Paint paint;
		final Rect rect;
		final Rect filterRect;
		final RectF rectF;
		final int offset;
		final int color;

		color = 0xff424242;

		// Centers the crop vertically: a 500-pixel-high bitmap cropped to height 300 gives offset
		// 100, so source rows 100 to 400 are drawn; horizontally the crop starts at x 0.
		offset = (bitmap.getHeight() - height) / 2;

		croppedBitmap = bitmap;

		output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		canvas = new Canvas(output);

		paint = new Paint();

		rect = new Rect(0, offset, width, offset + height);
		filterRect = new Rect(0, 0, width, height);
		rectF = new RectF(filterRect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
		paint.setColor(color);

		// The rounded rectangle is a mask; with SRC_IN the bitmap is drawn only where it is
		// opaque, so corners of radius pixels stay transparent and the paint colour never shows.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(croppedBitmap, rect, filterRect, paint);

		return output;
	}

	public static int getWidth(String aImgPath) {
		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aImgPath, options);
		return options.outWidth;
	}
	
}
