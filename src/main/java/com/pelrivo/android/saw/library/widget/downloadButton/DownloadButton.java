package com.pelrivo.android.saw.library.widget.downloadButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.saw.library.R;

import androidx.core.content.ContextCompat;

public class DownloadButton extends FrameLayout {
	
	/**
	 * Log tag taken from the class name, so renaming the class changes the tag in every log line.
	 */
	private static final String TAG = DownloadButton.class.getSimpleName();
	
	/**
	 * Null until the first setState call; every constructor reaches setState(IDEAL) through
	 * initialise unless attribute reading throws first.
	 */
	ZButtonState state;
	
	// Progress-Bar attr
	private int progressBar_finishedColor = Color.rgb(00, 00, 00);
	private int progressBar_unfinishedColor = Color.rgb(0xCC, 0xCC, 0xCC);
	/**
	 * Read from XML in storeAttributes but not applied to any view in this class.
	 */
	private int progressBar_startingDegree = -90;

	// ImageView attr
	private int imageResource_Ideal = 0;
	/**
	 * Zero means no preparing image: preparing() falls back to the ideal image, and
	 * initialiseProgressBar sizes the spinner from zero.
	 */
	private int imageResource_preparing = 0;
	private int imageResource_progress = 0;
	private int imageResource_done = 0;

	// cashed attribute of the log level
	private LogLevel logLevel = LogLevel.FULL;

	// initialising views
	private ImageView imageView;
	/**
	 * The spinner actually shown; setProgress and reset set its progress.
	 */
	private android.widget.ProgressBar newProgressBar;


	/*----------------------------------------------------------------------------*
     |    Constructors                                                            |
     *----------------------------------------------------------------------------*/

	public DownloadButton(Context context) {
		// Without attributes all image resources stay 0, so the button starts with no image set.
		super(context);
		initialise();
	}

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Any failure while reading attributes or building views is only logged, so the view may
		// end up without children and with a null state.
		try {
			// get the attributes specified in attrs.xml using the name we
			// included
			TypedArray returnedAttributes = context.obtainStyledAttributes(
					attrs, R.styleable.downloadButton, 0, 0);

			// pull the attributes and store them in the cache for later use
			storeAttributes(returnedAttributes);

			// place all the views that need to be displayed on screen.
			initialise();

		} catch (Exception e) {
			log(Log.ERROR, TAG, "could not initialise", e);
		}

	}
	
	

	/*----------------------------------------------------------------------------*
	 |    View states                                                             |
	 *----------------------------------------------------------------------------*/

	/**
	 * Sets the Ui to its downloading state.
	 */
	private void downloading() {
		try {

			// set the ProgressBar visible because it is the download view
			if (newProgressBar == null) {
				// A missing spinner is created here with visibility GONE, so this first call does
				// not show it or make it indeterminate.
				this.initialiseProgressBar();
			} else {
				this.newProgressBar.setVisibility(View.VISIBLE);
				this.newProgressBar.setIndeterminate(true);
			}

			// set the image to be the predefined download Image
			if (imageView == null) {
				// A freshly created image shows the ideal image, not the progress image, until the
				// next state change.
				this.initialiseImage();
			} else {
				imageView.setImageResource(imageResource_progress);
				imageView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			log(Log.ERROR, TAG, "error on setting view to downloading", e);
		}
	}

	/**
	 * Sets the Ui to its finished state.
	 */
	private void finished() {
		try {

			// hide the ProgressBar after finishing, because it is not needed on
			// finish
			if (newProgressBar == null) {
				this.initialiseProgressBar();
			} else {
				// INVISIBLE keeps the spinner's layout space, unlike the GONE used on creation.
				this.newProgressBar.setVisibility(View.INVISIBLE);
				this.newProgressBar.setIndeterminate(false);
			}

			// set the image to be the predefined finished Image
			if (imageView == null) {
				this.initialiseImage();
			} else {
				imageView.setImageResource(imageResource_done);
				imageView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			log(Log.ERROR, TAG, "error on setting view to finished", e);
		}
	}

	/**
	 * Sets the Ui to its ideal state. Hiding the ProgressBar and set the Image
	 * to the ideal Image
	 */
	private void ideal() {
		try {

			// hide the ProgressBar, because it is not needed on ideal
			if (newProgressBar == null) {
				this.initialiseProgressBar();
			} else {
				this.newProgressBar.setVisibility(View.INVISIBLE);
			}

			// set the image to be the predefined ideal Image
			if (imageView == null) {
				this.initialiseImage();
			} else {
				imageView.setImageResource(imageResource_Ideal);
				imageView.setVisibility(View.VISIBLE);
			}
			
			

		} catch (Exception e) {
			log(Log.ERROR, TAG, "error on setting view to ideal", e);
		}

	}

	/**
	 * Places all views on the screen and sets the button to its ideal state.
	 */
	private void initialise() {
		// Image is added before the spinner, so the spinner is drawn on top of it in this
		// FrameLayout.
		this.initialiseImage();
		this.initialiseProgressBar();
		// Runs before storeAttributes has finished only if initialise is reached without
		// attributes; in the attribute constructor the resources are already cached.
		setState(ZButtonState.IDEAL);
	}

	/**
	 * Place the image view, filling this view.
	 */
	private void initialiseImage() {
		try {

			this.imageView = new ImageView(getContext());

			// Stretch the image
			imageView.setScaleType(ScaleType.FIT_XY);

			imageView.setClickable(false);
			
			imageView.setImageResource(imageResource_Ideal);


			// size the image to the parent and center it
			LayoutParams imageLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					Gravity.CENTER);

			// This will add the image to the view taking into consideration all
			// the
			// layout
			// parameters
			addView(imageView, imageLayoutParams);

		} catch (Exception e) {
			log(Log.ERROR, TAG, "could not initialise image", e);
		}
	}

	/**
	 * places the progressBar in the center. The size of the ProgressBar depends
	 * on the size of the preparing Image: it is the image size reduced by a
	 * fixed wall thickness.
	 */
	private void initialiseProgressBar() {
		try {
			
			this.newProgressBar = new android.widget.ProgressBar(getContext());
			newProgressBar.setVisibility(View.GONE);
			newProgressBar.setClickable(false);
			
			// 15.9 dp is subtracted from the preparing drawable's size; a 48 px wide drawable at
			// 2x density becomes about 48 - 32 = 16 px.
			int wallThickness = LayoutHelper.getPixelsFromDp(getContext(), 15.9f);
			// Result is discarded, so this call has no effect on layout.
			LayoutHelper.getPixelsFromDp(getContext(), 1.5f);
			
			// Looks up the preparing drawable only to read its intrinsic size; with no drawable
			// width and height stay 0.
			Drawable drawable = this.imageResource_preparing == 0 ? null
					: ContextCompat.getDrawable(getContext(), this.imageResource_preparing);
			int width=0, height=0;
			if (drawable!=null) {
				height = drawable.getIntrinsicHeight();
				width =  drawable.getIntrinsicWidth();
			}
					
			// With no preparing drawable or one smaller than the wall, width and height go
			// negative; -1 and -2 then read as MATCH_PARENT and WRAP_CONTENT.
			LayoutParams progressBarLayoutParams = new LayoutParams(width-wallThickness, height-wallThickness, Gravity.CENTER);
			
			this.addView(newProgressBar, progressBarLayoutParams);

		} catch (Exception e) {
			log(Log.ERROR, TAG, "could not initialise ProgressBar", e);
		}

	}
	
	
	/**
	 * Sets the UI to its preparing state. Hiding the ProgressBar and set the
	 * Image to the preparing Image. If no preparing Image is set, then ideal
	 * Image will set instead
	 */
	private void preparing() {
		try {

			// hide the ProgressBar, because it is not needed on preparing
			if (newProgressBar == null) {
				this.initialiseProgressBar();
			} else {
				this.newProgressBar.setVisibility(View.INVISIBLE);
			}

			// set the image to be the predefined preparing Image
			if (imageView == null) {
				this.initialiseImage();
			} else {
				// Resource id 0 means no preparing drawable was given in XML.
				if (imageResource_preparing == 0)
					imageView.setImageResource(imageResource_Ideal);
				else
					imageView.setImageResource(imageResource_preparing);

				imageView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			log(Log.ERROR, TAG, "error on setting view to preparing", e);
		}

	}

	/**
	 * Pulls the attributes from the returnedAttributes and caches them for
	 * later use
	 * 
	 * @param returnedAttributes
	 *            the attributes read from the XML layout
	 */
	private void storeAttributes(TypedArray returnedAttributes) {

		// cash attributes ProgressBar color attribute
		progressBar_finishedColor = returnedAttributes.getColor(
				R.styleable.downloadButton_progressColor,
				this.progressBar_finishedColor);
		// Each getter gets the current field as default, so an attribute missing from XML keeps
		// the initial value.
		progressBar_unfinishedColor = returnedAttributes.getColor(
				R.styleable.downloadButton_trackColor,
				progressBar_unfinishedColor);

		// cash the progressBar starting degree attributes
		progressBar_startingDegree = returnedAttributes.getInt(
				R.styleable.downloadButton_progressStartingDegree,
				progressBar_startingDegree);

		// cash the image resources for all states
		imageResource_Ideal = returnedAttributes.getResourceId(
				R.styleable.downloadButton_idealDrawable, imageResource_Ideal);
		imageResource_preparing = returnedAttributes.getResourceId(
				R.styleable.downloadButton_preparingDrawable,
				imageResource_preparing);
		imageResource_progress = returnedAttributes.getResourceId(
				R.styleable.downloadButton_progressDrawable,
				imageResource_progress);
		imageResource_done = returnedAttributes.getResourceId(
				R.styleable.downloadButton_doneDrawable, imageResource_done);

		// release the used attributes
		returnedAttributes.recycle();

	}


	/*----------------------------------------------------------------------------*
     |   Dispatching State/Freeze/Thaw Method                                     |
     *----------------------------------------------------------------------------*/
	
	// Only this view is thawed here; the children are restored in
	// onRestoreInstanceState
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Freezing and thawing only this view keeps children from saving under their own ids,
		// which could clash between several buttons in one layout.
		dispatchThawSelfOnly(container);
	}

	// Only this view is frozen here; the children are saved in
	// onSaveInstanceState
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}


	/*----------------------------------------------------------------------------*
     |    Getter methode                                                          |
     *----------------------------------------------------------------------------*/

	/**
	 * 
	 * @return the current LoggingLevel of the library
	 */
	public LogLevel getLogLevel() {
		return this.logLevel;
	}
	
	
	/**
	 * 
	 * @return The current State of the Button
	 */
	public ZButtonState getState() {
		return this.state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// The "superState" key must match the one written in onSaveInstanceState.
			super.onRestoreInstanceState(bundle.getParcelable("superState"));
			ChildrenViewStateHelper helper = ChildrenViewStateHelper
					.newInstance(this);
			helper.restoreChildrenState(bundle
					.getSparseParcelableArray(ChildrenViewStateHelper.DEFAULT_CHILDREN_STATE_KEY));
		} else {
			// Non-Bundle state comes from elsewhere and is handed straight to the superclass.
			super.onRestoreInstanceState(state);
		}

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The child states are stored next to the superclass state in one Bundle so they are
		// restored together.
		bundle.putParcelable("superState", super.onSaveInstanceState());
		ChildrenViewStateHelper helper = ChildrenViewStateHelper.newInstance(this);
		bundle.putSparseParcelableArray(
				ChildrenViewStateHelper.DEFAULT_CHILDREN_STATE_KEY,
				helper.saveChildrenState());

		return bundle;
	}

	/*----------------------------------------------------------------------------*
     |    Public void Method                                                      |
     *----------------------------------------------------------------------------*/

	/**
	 * Resets the Button.
	 */
	public void reset() {
		
		// Logs directly, bypassing the log level check in log().
		Log.d(TAG, "RESET");
		try {

			// reset the progress to 0 and hide the ProgressBar
			if (newProgressBar == null) {
				// A missing spinner is not created here, unlike in the state methods.
				log(Log.WARN, TAG, "", null);
			} else {
				this.newProgressBar.setProgress(0);
				this.newProgressBar.setVisibility(View.INVISIBLE);
			}

			// reset the image to the ideal Image
			if (imageView == null) {
				log(Log.WARN, TAG, "", null);
			} else {
				imageView.setImageResource(imageResource_Ideal);
			}

			// setState(IDEAL) hides the spinner and sets the ideal image again, repeating the
			// steps above.
			setState(ZButtonState.IDEAL);
			

		} catch (Exception e) {
			log(Log.ERROR, TAG, "error on resting view", e);
		}

	}

	/**
	 * Sets the level of logging of the library
	 * 
	 * @param logLevel
	 *            the new logging level
	 */
	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * Sets the progress of the ProgressBar. The button switches to the
	 * finished state if the ProgressBar reaches its max.
	 * 
	 * @param progress
	 *            the progress to set the ProgressBar to
	 */
	public void setProgress(int progress) {
		try {

			// change the state if the state was not in Progress
			if (state != ZButtonState.PROGRESS) {
				// Any progress value, including 0, moves the button into PROGRESS first.
				setState(ZButtonState.PROGRESS);
			}

			if (newProgressBar != null) {
				newProgressBar.setProgress(progress);
				// Only an exact match with the max switches to FINISHED; values beyond the max do
				// not.
				if (newProgressBar.getMax() == progress) {
					this.setState(ZButtonState.FINISHED);
				}
			}

		} catch (Exception e) {
			log(Log.ERROR, TAG,
					"error while setting the progress to: " + progress, e);
		}

	}

	/**
	 * Changes the UI of the Button depending on the 'state'
	 * 
	 * @param state
	 *            the new state the button will be in
	 */
	public void setState(ZButtonState state) {

		// write the state handling methods calling
		switch (state) {
		// Each branch changes the views before state is written, so getState still returns the old
		// value while the views update.
		case IDEAL:
			this.ideal();
			break;
		case PREPARING:
			this.preparing();
			break;
		case PROGRESS:
			this.downloading();
			break;
		case FINISHED:
			this.finished();
			break;
		default:
			break;
		}

		// Stored even if the state method failed and only logged.
		this.state = state;
		
		// Requests a redraw so the new image and spinner visibility show on screen.
		this.invalidate();
	}



	/*----------------------------------------------------------------------------*
     |    Private void Methods:                                                   |
     *----------------------------------------------------------------------------*/

	/**
	 * Log method of the library. This method will print the given msg in the
	 * log with the specified Log-Level (error, warn,...). Errors are always
	 * printed; the other types are only printed if the library's log level
	 * allows it.
	 * 
	 * @param type
	 *            Log type of the error (warn, error, debug...). This should be
	 *            one of {@link Log#DEBUG}, {@link Log#ERROR},
	 *            {@link Log#INFO}, {@link Log#VERBOSE} or {@link Log#WARN}.
	 * @param tag
	 *            the tag of the field of error.
	 * @param msg
	 *            msg to print in the log(error msg)
	 * @param throwable
	 *            An exception to log
	 */
	private void log(int type, String tag, String msg, Throwable throwable) {

		// switch on the type and the current log level to decide if we should
		// print the current msg in the log or not
		switch (type) {
		// Errors are printed at every log level, including NONE and ERRORS_ONLY.
		case Log.ERROR:
			if (throwable == null)
				Log.e(tag, msg);
			else
				Log.e(tag, msg, throwable);
			break;
		case Log.WARN:
			// WARN and INFO need BASIC or FULL; DEBUG and VERBOSE need FULL. Other type values
			// print nothing.
			if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC) {
				if (throwable == null)
					Log.w(tag, msg);
				else
					Log.w(tag, msg, throwable);
			}
			break;

		case Log.INFO:
			if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC) {
				if (throwable == null)
					Log.i(tag, msg);
				else
					Log.i(tag, msg, throwable);
			}
			break;
		case Log.DEBUG:
			if (logLevel == LogLevel.FULL) {
				if (throwable == null)
					Log.d(tag, msg);
				else
					Log.d(tag, msg, throwable);
			}
			break;
		case Log.VERBOSE:
			if (logLevel == LogLevel.FULL) {
				if (throwable == null)
					Log.v(tag, msg);
				else
					Log.v(tag, msg, throwable);
			}
			break;
		}
	}

}
