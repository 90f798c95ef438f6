/*
 * Shows a download control as an image with a spinner stacked on top, both centred in this
 * FrameLayout, and moves them through four states. setState is the single entry point: it calls
 * the matching private method, stores the state and then redraws. Each state method first creates
 * any missing child view before changing it. Drawables for the states come from XML attributes,
 * which are read before the children are built because the image and the spinner's size depend on
 * them. The children's view state is saved inside this view's own Bundle.
 */
package com.pelrivo.android.saw.library.podcast.download.downloadButton;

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

import androidx.core.content.ContextCompat;

import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.saw.library.R;

public class DownloadButton extends FrameLayout
{
    private static final String TAG = DownloadButton.class.getSimpleName();

    private int progressBar_finishedColor = Color.rgb(0, 0, 0);
    private int progressBar_unfinishedColor = Color.rgb(204, 204, 204);
    private int progressBar_startingDegree = -90;
    /**
     * Drawable resource ids per state; 0 means none was set in XML, and the one-argument
     * constructor leaves all of them at 0.
     */
    private int imageResource_Ideal = 0;
    private int imageResource_preparing = 0;
    private int imageResource_progress = 0;
    private int imageResource_done = 0;

    private ImageView imageView;
    private android.widget.ProgressBar newProgressBar;

    /**
     * Starts at FULL, so every level is printed unless setLogLevel lowers it.
     */
    private LogLevel logLevel = LogLevel.FULL;
    
    /**
     * Null until initialise calls setState(IDEAL).
     */
    ZButtonState state;
    
    public DownloadButton(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	
	try
	{
	    // Attributes must be stored before initialise, since the image reads the idle drawable id
	    // and the spinner size comes from the preparing drawable.
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.downloadButton, 0, 0);
	    storeAttributes(a);
	    
	    initialise();
	}
	catch (final Exception e)
	{
	    // If reading the attributes throws, initialise is skipped as well, and the child views are
	    // created later by whichever state method runs first.
	    log(Log.ERROR, TAG, "could not initialise", e);
	}
    }

    public DownloadButton(Context context)
    {
	super(context);
	
	initialise();
    }
    
    private void downloading()
    {
	try
	{
	    if (newProgressBar == null)
	    {
		initialiseProgressBar();
	    }
	    else
	    {
		newProgressBar.setVisibility(View.VISIBLE);
		// Indeterminate: the spinner shows no percentage; setProgress keeps the value and
		// switches to FINISHED at the max.
		newProgressBar.setIndeterminate(true);
	    }
	    
	    if (imageView == null)
		initialiseImage();
	    else
	    {
		// With no progressDrawable attribute, the id is 0, which clears the image.
		imageView.setImageResource(imageResource_progress);
		imageView.setVisibility(View.VISIBLE);
	    }
	}
	catch (Exception e)
	{
	    log(Log.ERROR, TAG, "error on setting view to downloading", e);
	}
    }
    
    private void finished()
    {
	try
	{
	    if (newProgressBar == null)
	    {
		initialiseProgressBar();
	    }
	    else
	    {
		// INVISIBLE keeps the spinner's place in the layout, unlike the GONE it starts with.
		newProgressBar.setVisibility(View.INVISIBLE);
		newProgressBar.setIndeterminate(false);
	    }
	    
	    if (imageView == null)
		initialiseImage();
	    else
	    {
		imageView.setImageResource(imageResource_done);
		imageView.setVisibility(View.VISIBLE);
	    }
	}
	catch (Exception e)
	{
	    log(Log.ERROR, TAG, "error on setting view to finished", e);
	}
    }
    
    private void ideal()
    {
	try
	{
	    if (newProgressBar == null)
	    {
		initialiseProgressBar();
	    }
	    else
	    {
		newProgressBar.setVisibility(View.INVISIBLE);
	    }
	    
	    if (imageView == null)
		initialiseImage();
	    else
	    {
		imageView.setImageResource(imageResource_Ideal);
		imageView.setVisibility(View.VISIBLE);
	    }
	}
	catch (Exception e)
	{
	    log(Log.ERROR, TAG, "error on setting view to ideal", e);
	}
    }
    
    private void initialise()
    {
	initialiseImage();
	initialiseProgressBar();
	
	setState(ZButtonState.IDEAL);
    }
    
    private void initialiseImage()
    {
	try
	{
	    // Each call adds another ImageView; besides initialise, it is only called when imageView
	    // is null.
	    imageView = new ImageView(getContext());
	    // FIT_XY with MATCH_PARENT stretches the drawable over the whole button without keeping
	    // its aspect ratio.
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    // Non-clickable children leave click handling to the button itself.
	    imageView.setClickable(false);
	    imageView.setImageResource(imageResource_Ideal);
	    
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
	    this.addView(imageView, params);
	}
	catch (final Exception e)
	{
	    log(Log.ERROR, TAG, "could not initialise image", e);
	}
    }
    
    private void initialiseProgressBar()
    {   
	try
	{
	    newProgressBar = new android.widget.ProgressBar(getContext());
	    // Starts GONE; the state methods switch it between VISIBLE and INVISIBLE afterwards.
	    newProgressBar.setVisibility(GONE);
	    newProgressBar.setClickable(false);
	    
	    // 15.9 dp converted to pixels for the current screen density, then subtracted from both
	    // intrinsic dimensions of the preparing drawable.
	    int progressBarSize = LayoutHelper.getPixelsFromDp(getContext(), 15.9F);
	    
	    LayoutHelper.getPixelsFromDp(getContext(), 1.5F);
	    
	    int size = 0;
	    int width = 0;
	    
	    // The bar is sized from the preparing drawable: e.g. a 48 px drawable with a 15.9 dp inset
	    // of 32 px gives a 16 px bar. With no drawable the bar keeps its own size.
	    Drawable d = imageResource_preparing == 0 ? null : ContextCompat.getDrawable(getContext(), imageResource_preparing);
	    if (d != null)
	    { 
		size = d.getIntrinsicHeight();
		width = d.getIntrinsicWidth(); 
	    } 
	    
	    FrameLayout.LayoutParams params = d == null
		    ? new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
		    : new FrameLayout.LayoutParams(width - progressBarSize, size - progressBarSize, Gravity.CENTER);
	    this.addView(newProgressBar, params);
	}
	catch (final Exception e)
	{
	    log(Log.ERROR, TAG, "could not initialise ProgressBar", e);
	}
    }
    
    /**
     * Prints all output depending on the current log level
     * 
     * @param type
     *            The type must be one of the following types : {@link Log#VERBOSE}, {@link Log#DEBUG}, {@link Log#INFO}, {@link Log#WARN} or {@link Log#ERROR}.
     * @param tag
     *            The current TAG.
     * @param message
     *            The messages as String
     * @param tr
     *            A throwable exception/error
     */
    private void log(final int type, final String tag, final String message, final Throwable tr)
    {
	// ERROR is printed at every level; WARN and INFO need BASIC or FULL, VERBOSE and DEBUG need
	// FULL, and any other type prints nothing, so NONE and ERRORS_ONLY behave alike here.
	switch (type)
	{
	case Log.VERBOSE:
	    if (logLevel == LogLevel.FULL)
	    {
		if (tr == null)
		    Log.v(tag, message);
		else
		    Log.v(tag, message, tr);
	    }
	    break;
	case Log.DEBUG:
	    if (logLevel == LogLevel.FULL)
	    {
		if (tr == null)
		    Log.d(tag, message);
		else
		    Log.d(tag, message, tr);
	    }
	    break;
	case Log.INFO:
	    if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC)
	    {
		if (tr == null)
		    Log.i(tag, message);
		else
		    Log.i(tag, message, tr);
	    }
	    break;
	case Log.WARN:
	    if (logLevel == LogLevel.FULL || logLevel == LogLevel.BASIC)
	    {
		if (tr == null)
		    Log.w(tag, message);
		else
		    Log.w(tag, message, tr);
	    }
	    break;
	case Log.ERROR:
	    if (tr == null)
		Log.e(tag, message);
	    else
		Log.e(tag, message, tr);
	    break;
	}
    }
    
    private void preparing()
    {
	try
	{
	    if (newProgressBar == null)
	    {
		initialiseProgressBar();
	    }
	    else
	    {
		newProgressBar.setVisibility(View.INVISIBLE);
	    }
	    
	    if (imageView == null)
		initialiseImage();
	    else
	    {
		// Falls back to the idle drawable when no preparing drawable was set.
		if (imageResource_preparing == 0)
		    imageView.setImageResource(imageResource_Ideal);
		else
		    imageView.setImageResource(imageResource_preparing);
		
		imageView.setVisibility(View.VISIBLE);
	    }
	}
	catch (Exception e)
	{
	    log(Log.ERROR, TAG, "error on setting view to preparing", e);
	}
    }
    
    private void storeAttributes(TypedArray a)
    {
	progressBar_finishedColor = a.getColor(R.styleable.downloadButton_progressColor, progressBar_finishedColor);
	progressBar_unfinishedColor = a.getColor(R.styleable.downloadButton_trackColor, progressBar_unfinishedColor);
	progressBar_startingDegree = a.getInt(R.styleable.downloadButton_progressStartingDegree, progressBar_startingDegree);
	imageResource_Ideal = a.getResourceId(R.styleable.downloadButton_idealDrawable, imageResource_Ideal);
	imageResource_preparing = a.getResourceId(R.styleable.downloadButton_preparingDrawable, imageResource_preparing);
	imageResource_progress = a.getResourceId(R.styleable.downloadButton_progressDrawable, imageResource_progress);
	imageResource_done = a.getResourceId(R.styleable.downloadButton_doneDrawable, imageResource_done);
	
	// The TypedArray is recycled here, so it must not be read after this call.
	a.recycle();
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
    {
	// Restores only this view's own state; the children get theirs from the Bundle in
	// onRestoreInstanceState.
	dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
    {
	// Freezes only this view, leaving the children's states to the Bundle that onSaveInstanceState
	// builds.
	dispatchFreezeSelfOnly(container);
    }

    public LogLevel getLogLevel()
    {
        return logLevel;
    }

    public ZButtonState getState()
    {
        return state;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
	// Any Parcelable other than the Bundle built by onSaveInstanceState goes to the superclass
	// unchanged.
	if (state instanceof Bundle == false)
	{
	    super.onRestoreInstanceState(state);
	}
	else
	{
	    Bundle bundle = (Bundle) state;
	    
	    // The key must match the one used in onSaveInstanceState, otherwise the superclass would
	    // receive null.
	    Parcelable parcelable = bundle.getParcelable("superState");
	    super.onRestoreInstanceState(parcelable);

	    ChildrenViewStateHelper
		    .newInstance(this)
		    .restoreChildrenState(
			    bundle.getSparseParcelableArray(ChildrenViewStateHelper.DEFAULT_CHILDREN_STATE_KEY));
	}
    }
    
    @Override
    protected Parcelable onSaveInstanceState()
    {
	Parcelable parcelable = super.onSaveInstanceState();
	Bundle bundle = new Bundle();
	bundle.putParcelable("superState", parcelable);

	ChildrenViewStateHelper helper = ChildrenViewStateHelper.newInstance(this);
	SparseArray<Parcelable> state = helper.saveChildrenState();
	bundle.putSparseParcelableArray(ChildrenViewStateHelper.DEFAULT_CHILDREN_STATE_KEY, state);
	
	return bundle;
    }
    
    public void reset()
    {
	Log.d(TAG, "RESET");
	// Returns the button to idle with progress 0, the spinner hidden and the idle image; a missing
	// child view only logs an empty warning.
	try
	{
	    if (newProgressBar == null)
	    {
		log(Log.WARN, TAG, "", null);
	    }
	    else
	    {
		newProgressBar.setProgress(0);
		newProgressBar.setVisibility(View.INVISIBLE);
	    }
	    
	    if (imageView == null)
		log(Log.WARN, TAG, "", null);
	    else
		imageView.setImageResource(imageResource_Ideal);
	    
	    setState(ZButtonState.IDEAL);
	}
	catch (Exception e)
	{
	    log(Log.ERROR, TAG, "error on resting view", e);
	}
    }

    public void setLogLevel(LogLevel logLevel)
    {
	this.logLevel = logLevel;
    }
    
    public void setProgress(final int value)
    {
	try
	{
	    // The first setProgress call after any other state switches to PROGRESS; later calls skip
	    // setState and only update the value.
	    if (state != ZButtonState.PROGRESS)
		setState(ZButtonState.PROGRESS);

	    if (newProgressBar != null)
	    {
		newProgressBar.setProgress(value);
	    
		// With the ProgressBar default max of 100, setProgress(100) switches to FINISHED and hides
		// the spinner, while setProgress(99) stays in PROGRESS.
		if (newProgressBar.getMax() == value)
		    setState(ZButtonState.FINISHED);
	    }
	}
	catch (final Exception e)
	{
	    log(Log.ERROR, TAG, "error while setting the progress to: " + value, e);
	}
    }
    
    public void setState(final ZButtonState state)
    {
	// state must not be null, since switching on a null enum throws NullPointerException before
	// anything is stored.
	switch (state)
	{
	case IDEAL:
	    ideal();
	    break;
	case PREPARING:
	    preparing();
	    break;
	case PROGRESS:
	    downloading();
	    break;
	case FINISHED:
	    finished();
	    break;
	default:
	    break;
	}
	
	// Stored after the view method runs, so during that method getState still returns the previous
	// state.
	this.state = state;
	
	invalidate();
    }
}
