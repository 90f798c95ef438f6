/*
 * Displays an image fetched by URL inside a frame, showing a placeholder drawable and a centered
 * spinner while an ImageLoader on a background thread stores the file in app storage. setImageURL
 * uses the cache state and loaderType to decide whether to start a load and show the spinner. The
 * loader's callbacks post a message to the handler, which calls setImage with whatever URL is
 * current at that moment. setImage builds or rebuilds the child ImageView or GifDecoderView to
 * match the GIF flag, then decodes the stored file into it. Scale type, placeholder, caching and
 * loader behavior come from XML attributes or setters.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.util.ImageHelper;
import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.library.util.ImageLoader.OnImageLoadedListener;
import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.lang3.StringUtils;

public class AsyncImageView extends FrameLayout implements OnImageLoadedListener {

	private static final String TAG = AsyncImageView.class.getSimpleName();
	/**
	 * Indexed by the integer value of the scaleType attribute: 3 picks FIT_CENTER and 6 picks
	 * CENTER_CROP. A missing attribute (-1) leaves scaleType null, which setImage treats as
	 * FIT_CENTER.
	 */
	private static final ScaleType[] sScaleTypeArray = {
		ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END,
		ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE
	};
	
	/**
	 * Governs the placeholder and the spinner for pending loads. NEVER suppresses both, except for
	 * the spinner that refresh forces. ONCE allows them only while no child image view exists yet.
	 * ALWAYS allows them on every call.
	 */
	private enum LoaderType {
		NEVER, ONCE, ALWAYS
	}
	
	/**
	 * Indexed by the loaderType attribute value, so 0, 1 and 2 map to NEVER, ONCE and ALWAYS; an
	 * absent attribute falls back to ALWAYS in the constructor.
	 */
	private final static LoaderType[] loaderTypeArray = {LoaderType.NEVER, LoaderType.ONCE, LoaderType.ALWAYS};
	
	private Context context = null;
	/**
	 * Most recent URL passed to setImageURL. The handler reads this field rather than the URL the
	 * finished load was for, so a completion that arrives after a newer setImageURL call decodes
	 * the newer URL's file.
	 */
	private String imageURL = null;
	/**
	 * Wrapper that centers the spinner over the image. It is created lazily in setImageURL and
	 * forgotten when setImage rebuilds the child views.
	 */
	private LinearLayout progressBar = null;
	private ImageView imageView = null;
	private boolean imageLoaded = false;
	private OnImageLoadedListener onImageLoadedListener;
	
	// caching option
	public boolean cacheable = true;
	/**
	 * Read only when the child view is built, so changing it later has no effect on an existing
	 * child.
	 */
	private ScaleType scaleType = null;
	private Drawable dummyDrawable = null;
	private LoaderType loaderType = null;
	
	// animated GIF option
	public boolean isAnimGif = false;
	
	// rounded corners option
	public int radiusRoundCorners = 0;		// Rounded Corners radius. 0 by default
	
	public AsyncImageView(Context context) {
		this(context, null);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);
		
		cacheable = a.getBoolean(R.styleable.AsyncImageView_cachable, true);
		
		int scaleIndex = a.getInt(R.styleable.AsyncImageView_scaleType, -1);
		scaleType = (scaleIndex >= 0) ? sScaleTypeArray[scaleIndex] : null;
		
		dummyDrawable = a.getDrawable(R.styleable.AsyncImageView_dummy);
	    
		dummyDrawable = a.getDrawable(R.styleable.AsyncImageView_dummy);
	    
	    int loaderTypeIndex = a.getInt(R.styleable.AsyncImageView_loaderType, -1);
	    loaderType = (loaderTypeIndex >= 0) ? loaderTypeArray[loaderTypeIndex] : LoaderType.ALWAYS;
	}
	
	/**
	 * A URL counts as cached as soon as the file that ImageLoader.getFile maps it to exists.
	 */
	private boolean isImageInCache(String url) {
		File file = ImageLoader.getFile(getContext(), url);
		return file.exists();
	}
	
	/**
	 * Each call starts a new thread, with this view passed as the listener whose onImageLoaded and
	 * onImageLoadError relay the result.
	 */
	private void loadImage(final String url) {
		ImageLoader imageLoader = new ImageLoader(getContext(), url, isAnimGif, this);
		new Thread(imageLoader).start();
	}
	
	/**
	 * Created with the looper of the thread that constructs the view, so setImage runs there
	 * instead of on the loader thread. onImageLoadError sends 1, which only hides the spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Log.d(TAG, "enter handle " + imageURL + ", " + progressBar);
			
			// 0 means the load was successful.
			if(message.what == 0)
				setImage(imageURL);
			
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			
			Log.d(TAG, "exit handle " + imageURL + ", " + progressBar);
		}
	};
	
	private void setImage(String imageURL) {
		try {
			// Recorded before any rebuild, so the ONCE loader type can tell whether this call
			// creates the first child view.
			boolean first = (imageView == null);
			
			if (imageView != null && isAnimGif != (imageView instanceof GifDecoderView)) {
				// The existing view is of the wrong kind for this URL; it is rebuilt below.
				if (imageView instanceof GifDecoderView)
					((GifDecoderView) imageView).stop();
				// The progress bar reference is dropped too, because removeAllViews below detaches
				// it; setImageURL creates a new one when needed.
				imageView = null;
				progressBar = null;
			}
			
			if (imageView == null) {
				removeAllViews();
				if (isAnimGif)
				{
					imageView = new GifDecoderView(context);
					imageView.setAdjustViewBounds(true);
				}
				else
					imageView = new ImageView(context);
				
				// The child copies this view's own layout width and height, so this view needs
				// layout params before an image is set; otherwise the exception is caught and
				// logged below.
				imageView.setLayoutParams(new FrameLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height));
				imageView.setScaleType(scaleType != null ? scaleType : ScaleType.FIT_CENTER);
				
				addView(imageView);
			} 
			
			if (imageURL == null) {
				if (loaderType == LoaderType.ALWAYS || (loaderType == LoaderType.ONCE && first))
					imageView.setImageDrawable(dummyDrawable);
				// A null URL, which setImageURL passes for blank or uncached URLs, leaves
				// imageLoaded false.
				this.imageLoaded = false;
			}
			else {
				Bitmap image = null;
				ViewGroup.LayoutParams layoutParams = null;
				
				if (isAnimGif)
				{
					// The GIF path streams the stored file into the decoder view, which returns a
					// Bitmap that is used only to compute a height for WRAP_CONTENT.
					File file = ImageLoader.getFile(getContext(), imageURL);
					if (file != null)
					{
						BufferedInputStream imageStream = new BufferedInputStream(new FileInputStream(file));
						image = ((GifDecoderView)imageView).start(imageStream);
						layoutParams = imageView.getLayoutParams();
						if (layoutParams.height == LayoutParams.WRAP_CONTENT)
							layoutParams.height = LayoutHelper.getHeightForMatchParentWidth(getContext(), image);
					}
				}
				else
				{
					// getImg returns null when the file is missing or cannot be decoded; the view
					// then keeps its current drawable and layout, because layoutParams stays null.
					image = getImg(imageURL);
					if (image != null) {
						layoutParams = imageView.getLayoutParams();
						
						if (radiusRoundCorners > 0)
						{
							// Rounding uses the child's layout width and height as passed to
							// ImageHelper, before any WRAP_CONTENT height is resolved below.
							Bitmap roundedBitmap = ImageHelper.getRoundedCornerBitmap(image, radiusRoundCorners, layoutParams.width, layoutParams.height);
							imageView.setImageBitmap(roundedBitmap);
						}
						else
							imageView.setImageBitmap(image);
						
						if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
							// the real height is computed once the view has been laid out
							layoutParams.height = 0;
							final Bitmap img = image;
							post(new Runnable() {
								@Override
								public void run() {
									int width = context.getResources().getDisplayMetrics().widthPixels;
									int height = getWidth();
									width -= height;
									ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
									layoutParams.height = LayoutHelper.getHeightForMatchParentWidth(getContext(), img, width);
									imageView.setLayoutParams(layoutParams);
								}
							});
						}	
					}
				}
			
				if (layoutParams != null) {
					// Bounds adjustment is turned off, and the edited params are reapplied so that
					// a changed height requests a new layout.
					imageView.setAdjustViewBounds(false);
					imageView.setLayoutParams(layoutParams);
				}
				this.imageLoaded = true;
			}
		} catch (Exception e) {
			// Any failure, such as missing layout params or an unopenable GIF file, is logged and
			// swallowed, leaving imageLoaded unchanged.
			Log.e(TAG, "can't set image: " + e.getLocalizedMessage(), e);
		}
	}
	
	public String getImageURL() {
		return imageURL;
	}
	
	/**
	 * Decodes the file that ImageLoader.getFileName maps the URL to inside the app's private files
	 * directory. It returns null for a null URL, for an undecodable file, or after any exception,
	 * which is logged.
	 */
	public Bitmap getImg(final String url) {
		if (url == null)
			return null;
		
		String pictureName = "";
		
		Bitmap image = null;
		try {
			pictureName = ImageLoader.getFileName(url);
			image = BitmapFactory.decodeFile(getContext().getFileStreamPath(pictureName).getPath());
		} catch (Exception e){
			Log.e(TAG, "Exception " + e.getLocalizedMessage());
		}
		
		return image;
	}
	
	public boolean isImageLoaded() {
		return imageLoaded;
	}
	
	@Override
	public void onImageLoadError(String url) {
		handler.sendEmptyMessage(1);
		if (onImageLoadedListener != null)
			onImageLoadedListener.onImageLoadError(url);
	}
	
	@Override
	public void onImageLoaded(String url) {
		// The handler message is queued before the outer listener runs. That listener is invoked
		// on whichever thread called this method, not through the handler, so it may run before
		// setImage has shown the image.
		handler.sendEmptyMessage(0);
		if (onImageLoadedListener != null)
			onImageLoadedListener.onImageLoaded(url);
	}
	
	/**
	 * Forces the spinner, but only reloads when caching is off or the file is missing; a cached
	 * file with cacheable true is simply redisplayed.
	 */
	public void refresh() {
		setImageURL(imageURL, true);
	}
	
	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}
	
	public void setDummy(Drawable dummyDrawable) {
		this.dummyDrawable = dummyDrawable;
	}
	
	public void setImageURL(String imageURL) {
		setImageURL(imageURL, false);
	}
	
	public void setOnImageLoadedListener(OnImageLoadedListener onImageLoadedListener) {
		this.onImageLoadedListener = onImageLoadedListener;
	}
	
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
	}
	
	private void setImageURL(String imageURL, boolean forceUpdate) {
		boolean showProgressBar = false;
		boolean imageInCache = false;
		// True when no child view exists yet; under ONCE, only such a first call shows the
		// placeholder and spinner for an uncached load.
		boolean first = (imageView == null);
		
		// Blank or null URLs start no load and count as uncached, so the placeholder rule applies.
		if (StringUtils.isNotBlank(imageURL)) {
			// The GIF flag comes from the stored file name, lowercased and ending in gif or gif/.
			// For example, a name 'a.GIF' becomes 'a.gif' and selects the GifDecoderView path.
			isAnimGif = ImageLoader.getFileName(imageURL).toLowerCase().endsWith("gif") || ImageLoader.getFileName(imageURL).toLowerCase().endsWith("gif/");
			imageInCache = isImageInCache(imageURL);
			// With cacheable false, a cached file is shown at once below and is also reloaded in
			// the background; when that load reports success, the handler shows it again.
			if (!cacheable || !imageInCache) {
				// Example: with ONCE, an uncached URL, a child view already built and no forcing,
				// the load starts but no spinner appears.
				if (forceUpdate || (!imageInCache && (loaderType == LoaderType.ALWAYS || (loaderType == LoaderType.ONCE && first))))
					showProgressBar = true;
				loadImage(imageURL);
			}
		}
		
		this.imageURL = imageURL;
		
		// A cached file is shown synchronously and the outer listener is told right away, even if
		// a background reload was also started.
		if (imageInCache) {
			setImage(imageURL);
			if (onImageLoadedListener != null)
				onImageLoadedListener.onImageLoaded(imageURL);
		} else {
			setImage(null);
		}
		
		if (showProgressBar) {
			if (progressBar == null) {
				ProgressBar progress;
				// Spinner size depends on the current width: more than 150 px gets the normal
				// style, otherwise the small one. Before the first layout getWidth is 0, so the
				// spinner is small.
				if (getWidth() > 150)
					progress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
				else
					progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
				
				progress.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				progressBar = new LinearLayout(context);
				progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				progressBar.setGravity(Gravity.CENTER);
				progressBar.addView(progress);
				// Added after the image child, so the spinner layer draws on top of it in the
				// frame.
				addView(progressBar);
				
			}
			progressBar.setVisibility(View.VISIBLE);
		} else {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}
	}
}
