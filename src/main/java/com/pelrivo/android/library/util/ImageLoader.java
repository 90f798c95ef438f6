package com.pelrivo.android.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Loads images in a separate {@link Thread} and informs {@link ImageLoader.OnImageLoadedListener} on success or failure. Uses
 * {@link ImageLoader#getFileName(String)} to store the loaded image.
 */
public class ImageLoader implements Runnable {

	/**
	 * Called on the thread that runs the loader, not on the UI thread.
	 */
	public interface OnImageLoadedListener {

		void onImageLoaded(String filePath);

		void onImageLoadError(String filePath);

	}

	private static final String TAG = ImageLoader.class.getSimpleName();

	/**
	 * @param context
	 * @param urlStr  url of the image, may be null
	 * @return file that exists after {@link ImageLoader} was running, or null if no url was given
	 */
	public static File getFile(Context context, String urlStr) {
		final File result;

		if (urlStr != null) {

			result = context.getFileStreamPath(getFileName(urlStr));

		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Converts an url into a simple file name.
	 *
	 * @param urlFileName
	 * @return file name of at most 255 characters
	 */
	public static String getFileName(String urlFileName) {
		String result;
		int index;

		result = urlFileName;

		index = result.indexOf('/');

		if (index != -1) {
			result = result.substring(index).replace('/', '_');
		}

		// Keeps the last 255 characters, so the file extension survives shortening.
		if (result.length() >= 256) {
			result = result.substring(result.length() - 255);
		}

		return result;
	}

	private Context context = null;
	private String imageUrl = null;
	private boolean isAnimGif = false;
	private ImageLoader.OnImageLoadedListener onImageLoadedListener = null;

	/**
	 * @param context
	 * @param imageUrl url of the image, can be compressed
	 * @param onImageLoadedListener
	 */
	public ImageLoader(Context context, String imageUrl, OnImageLoadedListener onImageLoadedListener) {
		this(context, imageUrl, false, onImageLoadedListener);
	}

	/**
	 * @param context
	 * @param imageUrl  url of the image, can be compressed
	 * @param isAnimGif
	 * @param onImageLoadedListener
	 */
	public ImageLoader(Context context, String imageUrl, boolean isAnimGif, ImageLoader.OnImageLoadedListener onImageLoadedListener) {

		this.context = context;
		this.imageUrl = imageUrl;
		this.isAnimGif = isAnimGif;
		this.onImageLoadedListener = onImageLoadedListener;

	}

	@Override
	public void run() {
		InputStream is;
		BufferedInputStream bis;
		Bitmap image;
		BufferedOutputStream bos;
		String fileName;
		boolean isBad;
		URL url;
		URLConnection uc;
		OutputStream outputStream;

		Log.d(TAG, "start load image: " + imageUrl);

		fileName = getFileName(imageUrl);
		isBad = false;

		try {

			outputStream = null;
			url = new URL(imageUrl);

			uc = url.openConnection();

			if (isAnimGif) {

				is = uc.getInputStream();
				bis = new BufferedInputStream(is);
				outputStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
				bos = new BufferedOutputStream(outputStream);
				// A GIF is copied byte for byte, because decoding and re-encoding it would lose
				// the animation.
				IOUtils.copy(bis, bos);

			} else {

				image = BitmapFactory.decodeStream(uc.getInputStream());

				// The second attempt opens the stream again and reads it through a buffer.
				if (image == null) {
					image = BitmapFactory.decodeStream(new BufferedInputStream(uc.getInputStream()));
				}

				if (image != null) {

					outputStream = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
					bos = new BufferedOutputStream(outputStream);

					// The format is chosen only by the ".png" suffix; anything else is written as
					// JPEG at quality 80, which PNG ignores.
					if (fileName.endsWith(".png")) {
						Log.d(TAG, "compress PNG " + fileName);
						image.compress(Bitmap.CompressFormat.PNG, 80, bos);
					} else {
						Log.d(TAG, "compress JPEG " + fileName);
						image.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					}

				} else {
					bos = null;
				}

			}

			// A null bos means the image could not be decoded; it is reported as a load error.
			if (bos != null) {

				bos.flush();
				bos.close();
				outputStream.close();

			} else {

				Log.w(TAG, "can't decode " + fileName);
				isBad = true;

			}

		} catch (MalformedURLException e) {

			Log.e(TAG, "malformed url error with: " + imageUrl, e);
			isBad = true;

		} catch (IOException e) {

			Log.e(TAG, "i/o error with: " + imageUrl, e);
			isBad = true;

		} catch (OutOfMemoryError e) {

			// OutOfMemoryError is caught so that a large image reports a load error instead of
			// ending the thread.
			Log.e(TAG, "out of memory error with: " + imageUrl, e);
			isBad = true;

		}

		if (onImageLoadedListener != null) {

			if (isBad) {

				onImageLoadedListener.onImageLoadError(imageUrl);

			} else {

				onImageLoadedListener.onImageLoaded(imageUrl);

			}

		}

		Log.v(TAG, "exit load image: " + imageUrl);

	}

}
