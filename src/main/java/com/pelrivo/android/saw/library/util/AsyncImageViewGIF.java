/*
 * A FrameLayout that shows one image by URL and can switch to an animated GIF. setImageURL shows a
 * file the ImageLoader has already cached right away; otherwise it starts a loader thread and
 * shows a dummy drawable and a progress overlay. When the loader reports success, a Handler
 * message calls setImage with the current imageURL field. setGIFURL adds a "GIF" button, and a
 * click on it replaces the still ImageView with a GifDecoderView that plays gifURL. The fields
 * imageView, imageURL, isAnimatingGIF and progressBar are shared by these paths, and setImage
 * rebuilds the child views from them each time it runs.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.widget.GifDecoderView;
import com.pelrivo.android.saw.library.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * shows or loads an image resource. <br />
 * Sets a dummy
 */
public class AsyncImageViewGIF extends FrameLayout implements ImageLoader.OnImageLoadedListener {

	private static final String TAG = AsyncImageViewGIF.class.getSimpleName();
    private Button animateGIFButton;
	private Context context = null;
	private String imageURL = null;
    private String gifURL;
	private LinearLayout progressBar = null;
	private ImageView imageView = null;
	private boolean imageLoaded = false;
	public boolean cacheable = true;
	private ImageView.ScaleType scaleType = null;
	private Drawable dummyDrawable = null;
	private LoaderType loaderType = null;
	private ImageLoader.OnImageLoadedListener onImageLoadedListener;
	public boolean isAnimatingGIF = false;
	public int radiusRoundCorners = 0;

	private enum LoaderType {
		NEVER, ONCE, ALWAYS
	}

	/**
	 * Indexed by the integer value of the scaleType XML attribute, so the order must match the
	 * attribute's enum: for example, 3 gives FIT_CENTER.
	 */
	private static final ImageView.ScaleType[] sScaleTypeArray = { ImageView.ScaleType.MATRIX,
			ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
			ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
			ImageView.ScaleType.CENTER_INSIDE };

	/**
	 * Indexed by the loaderType attribute: 0 is NEVER, 1 is ONCE and 2 is ALWAYS. An unset
	 * attribute falls back to ALWAYS.
	 */
	private final static LoaderType[] loaderTypeArray = new LoaderType[] { LoaderType.NEVER, LoaderType.ONCE,
			LoaderType.ALWAYS };

	/**
	 * Built with no Looper, so messages run on the looper of the thread that constructed the view.
	 * What 0 loads the image, and every message, including the 1 sent on error, hides the progress
	 * overlay.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "enter handle " + imageURL + ", " + progressBar);
			switch (msg.what) {
			case 0:
				// Reads the imageURL field, not the URL the loader finished. If setImageURL was
				// called again meanwhile, the newest URL is shown.
				setImage(imageURL);
				break;
			}

			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			Log.d(TAG, "exit handle " + imageURL + ", " + progressBar);
		}
	};

	public AsyncImageViewGIF(Context context) {
		this(context, null);
	}

	public AsyncImageViewGIF(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageViewGIF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				com.pelrivo.android.library.R.styleable.AsyncImageView, defStyle, 0);

		cacheable = a.getBoolean(com.pelrivo.android.library.R.styleable.AsyncImageView_cachable, true);
		int tempScaleType = a.getInt(com.pelrivo.android.library.R.styleable.AsyncImageView_scaleType, -1);
		// -1 means the attribute is absent. The null left here makes setImage fall back to
		// FIT_CENTER.
		scaleType = (tempScaleType >= 0) ? sScaleTypeArray[tempScaleType] : null;
		dummyDrawable = a.getDrawable(com.pelrivo.android.library.R.styleable.AsyncImageView_dummy);
		dummyDrawable = a.getDrawable(com.pelrivo.android.library.R.styleable.AsyncImageView_dummy);
		int tmpEnum = a.getInt(com.pelrivo.android.library.R.styleable.AsyncImageView_loaderType, -1);
		loaderType = (tmpEnum >= 0) ? loaderTypeArray[tmpEnum] : LoaderType.ALWAYS;
	}

	/**
	 * Tests only whether the loader's target file exists on disk, not whether it decodes.
	 */
	private boolean isImageInCache(String imageURL) {
		File file = ImageLoader.getFile(getContext(), imageURL);
		return file.exists();
	}

	/**
	 * Each call starts a new thread. The result comes back through onImageLoaded or
	 * onImageLoadError on this object.
	 */
	private void loadImage(String imageURL) {
		Thread loaderThread = new Thread(new ImageLoader(getContext(), imageURL, isAnimatingGIF, this));
		loaderThread.start();
	}

	private void setImage(String imageURL) {
		try {
			// Remembered so that the ONCE loader type shows the dummy only on the call that built
			// the image view.
			boolean imageViewIntanceCreated = imageView == null;
			if (imageView == null) {
				// In GIF mode the child must be a GifDecoderView, because the GIF branch below
				// casts imageView to it.
				if (isAnimatingGIF) {
					imageView = new GifDecoderView (context);
					imageView.setAdjustViewBounds (true);
				}
				else
					imageView = new ImageView (context);
				// Copies this layout's own width and height to the child. If this view has no
				// layout params yet, the exception is caught below and only logged.
				LayoutParams imageViewParams = new LayoutParams (getLayoutParams ().width, getLayoutParams ().height);
				imageView.setLayoutParams (imageViewParams);
				imageView.setScaleType (scaleType != null ? scaleType : ImageView.ScaleType.FIT_CENTER);
			}

			// Clears every child so the list is rebuilt from current state. The GIF button goes
			// back only while a GIF URL is set and no GIF is playing.
			removeAllViews ();
            if (StringUtils.isNotEmpty(gifURL) && animateGIFButton != null && !isAnimatingGIF)
                addView(animateGIFButton);
			addView (imageView);

			if (imageURL != null) {

				ViewGroup.LayoutParams imageLayoutParams = null;
				if (isAnimatingGIF) {
					File imageFile = ImageLoader.getFile (getContext (), imageURL);
					if (imageFile != null) {
						BufferedInputStream bufferedInputStream = new BufferedInputStream (new FileInputStream (imageFile));
						GifDecoderView gifDecoderView = ((GifDecoderView) imageView);
						// start returns the first frame, which is used only to size the view when
						// its height is WRAP_CONTENT.
						Bitmap firstFrame = gifDecoderView.start(bufferedInputStream);
						imageLayoutParams = imageView.getLayoutParams();
						if (imageLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
							imageLayoutParams.height = LayoutHelper.getHeightForMatchParentWidth(context, firstFrame);
						}
					}
				}
				else {
					final Bitmap img = getImg (imageURL);
					if (img != null) {
						imageLayoutParams = imageView.getLayoutParams ();
						if (radiusRoundCorners > 0)
							imageView.setImageBitmap (com.pelrivo.android.library.util.ImageHelper.getRoundedCornerBitmap(img, radiusRoundCorners, imageLayoutParams.width, imageLayoutParams.height));
						else
							imageView.setImageBitmap (img);
						// The height is set to 0 for now and worked out in a posted runnable,
						// which runs after layout so that getWidth is known. The width passed is
						// the display width minus this view's width.
						if (imageLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
							imageLayoutParams.height = 0;
							post (new Runnable () {
								@Override
								public void run () {
                                    final int imageViewMaxWidth = context.getResources().getDisplayMetrics().widthPixels - getWidth();
                                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                    layoutParams.height = LayoutHelper.getHeightForMatchParentWidth (getContext(), img, imageViewMaxWidth);
                                    imageView.setLayoutParams (layoutParams);
								}
							});
						}
					}
				}

				if (imageLayoutParams != null) {
					// Turned off so the explicit height set above decides the size.
					imageView.setAdjustViewBounds (false);
					imageView.setLayoutParams (imageLayoutParams);
				}

				imageLoaded = true;
			} else {
				// A null URL shows the dummy for ALWAYS, and for ONCE only when the view was just
				// created. NEVER keeps whatever the view showed before.
				if (loaderType == LoaderType.ALWAYS
						|| (loaderType == LoaderType.ONCE && imageViewIntanceCreated)) {
					imageView.setImageDrawable (dummyDrawable);
				}

				imageLoaded = false;
			}
		} catch (Exception e) {
			Log.e (TAG, "can't set image: " + e.getLocalizedMessage (), e);
		}
	}

	/**
	 * Drops the still view so setImage builds a GifDecoderView, then forces a load of gifURL even
	 * if it is cached.
	 */
	public void animateGIF() {
        if (StringUtils.isNotEmpty(gifURL)) {
			removeView (animateGIFButton);
			isAnimatingGIF = true;
            imageView = null;
            setImageURL(gifURL, true);
		}
	}

	public String getImageURL() {
		return imageURL;
	}

	/**
	 * Decodes the cached copy from the app's private files directory, using the file name the
	 * loader derives from the URL. Returns null for a null URL or a file that fails to decode.
	 */
	public Bitmap getImg(String url) {

		Bitmap bitmap = null;

		if (url == null)
			return null;

		try {
			String file = ImageLoader.getFileName(url);
			bitmap = BitmapFactory.decodeFile(this.getContext().getFileStreamPath(file).getPath());
		} catch (Exception e) {
			Log.e(TAG, "Exception " + e.getLocalizedMessage());
		}

		return bitmap;
	}
	public boolean isImageLoaded() {
		return imageLoaded;
	}

	@Override
	public void onImageLoadError(String imageURL) {
		handler.sendEmptyMessage(1);
		if (onImageLoadedListener != null)
			onImageLoadedListener.onImageLoadError(imageURL);
	}

	@Override
	public void onImageLoaded(String imageURL) {
		handler.sendEmptyMessage(0);
		if (onImageLoadedListener != null)
			onImageLoadedListener.onImageLoaded(imageURL);
	}

	/**
	 * Reloads the current URL even when it is cached and keeps the GIF state as it is.
	 */
	public void refresh() {
		setImageURL(imageURL, true);
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setDummy(Drawable dummy) {
		this.dummyDrawable = dummy;
	}

    /**
     * The button is built once and reused; it is added only for a GIF URL passing StringUtils.isNotEmpty.
     */
    public void setGIFURL (String gifURL) {
        this.gifURL = gifURL;
        if (StringUtils.isNotEmpty(gifURL)) {
            if (animateGIFButton == null) {
                animateGIFButton = new Button(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateGIFButton.setBackground(context.getDrawable(R.drawable.animate_gif));
                }
                else {
                    animateGIFButton.setBackground(context.getResources().getDrawable(R.drawable.animate_gif));
                }
                LayoutParams layoutParams = new LayoutParams(
                        LayoutHelper.getPixelsFromDp (context, 60),
                        LayoutHelper.getPixelsFromDp (context, 60)
                );
                layoutParams.gravity = Gravity.CENTER;
                animateGIFButton.setTextColor(Color.WHITE);
                animateGIFButton.setText("GIF");
                animateGIFButton.setLayoutParams(layoutParams);
                animateGIFButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateGIF();
                    }
                });
            }
            addView(animateGIFButton);
        }
    }

	public void setImageURL(String imageURL) {
		// Leaving GIF mode discards the GifDecoderView so a plain ImageView is rebuilt. Because
		// gifURL is cleared too, setGIFURL must be called after this to show the button.
		if (isAnimatingGIF) {
            isAnimatingGIF = false;
            imageView = null;
        }
        gifURL = null;
		setImageURL(imageURL, false);
	}

	public void setOnImageLoadedListener(ImageLoader.OnImageLoadedListener onImageLoadedListener) {
		this.onImageLoadedListener = onImageLoadedListener;
	}

	/**
	 * loading decides only whether the progress overlay shows. Any URL that is not cached, or is
	 * cached but not cacheable, is fetched again.
	 */
	private void setImageURL(String imageURL, boolean forceLading) {
		boolean loading = true;
		boolean displayImage = false;
		// Captured before setImage runs, because setImage may create the view.
		boolean imageViewNotCreated = imageView == null;
		if (StringUtils.isNotBlank(imageURL)) {

            displayImage = isImageInCache(imageURL);

			if (cacheable && displayImage) {
				loading = false;
			} else {
				// without forcing, the progress indicator only shows while the dummy is shown
				if (!forceLading) {
					// Without forcing, the overlay stays up only for ALWAYS, or for ONCE on a view
					// not yet created. For example, ONCE with an existing view gives loading
					// false, but loadImage still runs.
					if (displayImage || (loaderType != LoaderType.ALWAYS
							&& (loaderType != LoaderType.ONCE || !imageViewNotCreated))) {
						loading = false;
					}
				}
				loadImage(imageURL);
			}
		} else {
			loading = false;
		}

		// Stored before any load completes, because the handler reads this field when the loader
		// finishes.
		this.imageURL = imageURL;

		// A cached file is shown and reported at once. Otherwise the dummy is set, except in GIF
		// mode, where the current view is left alone.
		if (displayImage) {
			setImage(imageURL);
			if (onImageLoadedListener != null)
				onImageLoadedListener.onImageLoaded(imageURL);
		} else if (!isAnimatingGIF) {
			setImage(null);
		}

		if (loading) {
			if (progressBar == null) {
				ProgressBar progress;

				// getWidth is 0 before the first layout, so the small spinner is chosen then.
				if (getWidth() > 150) {
					progress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
				} else {
					progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
				}
				progress.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				// Built once and reused; later calls only toggle its visibility.
				progressBar = new LinearLayout(context);
				progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				progressBar.setGravity(Gravity.CENTER);

				progressBar.addView(progress);
				addView(progressBar);
			}
			progressBar.setVisibility(View.VISIBLE);
		} else {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
	}

	public void setScaleType(ImageView.ScaleType type) {
		scaleType = type;
	}
}
