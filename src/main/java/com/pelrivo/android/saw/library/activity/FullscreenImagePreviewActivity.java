package com.pelrivo.android.saw.library.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.util.ImageHelper;
import com.pelrivo.android.saw.library.util.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Activity to display the contents of a loaded image in fullscreen mode
 * 
 */
public class FullscreenImagePreviewActivity extends Activity {
	/**
	 * Class name for LOG TAG
	 */
	private static final String TAG = FullscreenImagePreviewActivity.class.getSimpleName();

	// key for passing the image path to this Activity
	public static final String IMAGE_PATH_KEY = "IMAGE_PATH_KEY";

	// Image path
	String imagePath;

	TouchImageView touchImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_image_preview);

		imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);

		touchImageView = (TouchImageView) findViewById(R.id.fullscreen_image);

		File imgFile = new File(imagePath);

		Bitmap loadedBitmap;

		try {
			// The extra is parsed as a Uri and opened through the content resolver, so it must be
			// a URI string, not a bare file path.
			loadedBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(imagePath)));

			int textureSize[] = Application.getMaxTextureSize();

			// The same limit, textureSize[0], bounds both height and width.
			if (loadedBitmap.getHeight() <= textureSize[0] && loadedBitmap.getWidth() <= textureSize[0]) {

				loadedBitmap = com.pelrivo.android.library.util.ImageHelper.getRotatedImage(
						loadedBitmap,
						com.pelrivo.android.library.util.ImageHelper.getRotation(ImageHelper.getRealImagePathFromURI(
								this,
								Uri.parse(imagePath))));
			} else {
				// scale both dimensions by one factor so that each fits the maximum texture size
				float scale = Math.min((float) textureSize[0] / loadedBitmap.getWidth(),
						(float) textureSize[0] / loadedBitmap.getHeight());
				int newHeight = Math.max(1, Math.round(loadedBitmap.getHeight() * scale));
				// Both sides share one scale factor, so the aspect ratio is kept: with a limit of
				// 4096, a 5000x3000 bitmap becomes 4096x2458.
				int newWidth =
						Math.max(1, Math.round(loadedBitmap.getWidth() * scale));

				loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, newWidth, newHeight, true);

				// Rotation is applied after scaling, so the clamp uses the unrotated width and
				// height.
				loadedBitmap = com.pelrivo.android.library.util.ImageHelper.getRotatedImage(
						loadedBitmap,
						com.pelrivo.android.library.util.ImageHelper.getRotation(ImageHelper.getRealImagePathFromURI(
								this,
								Uri.parse(imagePath))));
			}

			touchImageView.setImageBitmap(loadedBitmap);

		} catch (FileNotFoundException e) {
			// If the stream cannot be opened, the view is left without an image.
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause closes the preview whenever the user leaves it.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
