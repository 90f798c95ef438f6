package com.pelrivo.android.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.util.Log;

/**
 *  Horizontal scrollable gallery view based on {@link HorizontalScrollView}<br/>
 *  <br/>
 *  Supports endless scrolling and grid snapping.<br/>
 *  <br/>
 *  It uses the views of the given list adapter once, and for endless scrolling additionally copies
 *  of the last and first entries at both ends.<br/>
 */
public class GalleryWidget extends HorizontalScrollView implements View.OnClickListener {


    private static enum WidgetState {
        STILL, MOVING, SCROLLING, SWITCHING
    }

    public static interface OnGalleryItemSnappedListener {
        public void onGalleryItemSnapped(GalleryWidget theParent, View child, int widgetIndex);
    }

    private static final String TAG = GalleryWidget.class.getSimpleName();

    private static final int ENDLESS_OVERLAP_ITEMS = 3; // how many items have to be added additionally for endless scrolling

    private static final int SNAP_CENTER = 0x02;
    private static final int SNAP_RIGHT = 0x03;
    private static final int SNAP_LEFT = 0x01;

    private static final int SCROLLER_TASK_DELAY = 50;

    /**
     * scroll position remembered when the scroller task was scheduled
     */
    private int initialPositionX;
    private int initialPositionY;

    /**
     * defines the current state of this widget
     */
    private WidgetState currentState = WidgetState.STILL;

    /**
     * scroller task
     */
    private ScrollerTask scrollerTask;

    /**
     * view that is used as main host content pane for the container shells
     */
    private LinearLayout contentContainer = null;

    /**
     * defines if this scroller snaps to grid<br/>
     * 0 = free scrolling<br/>
     * 1 = snap left<br/>
     * 2 = snap center<br/>
     * 3 = snap right<br/>
     */
    private int snap = 0;

    /**
     * defines if this grid acts endless, that means, if adapter items are added additionally to the beginning and the end to fill up the overlap.<br/>
     * this is a very lazy implementation of endless scrolling
     */
    private boolean endless = false;

    /**
     * true if snapping is done regardless of the scrolled distance
     */
    private boolean directSnap = false;

    private AdapterDataSetObserver adapterDataSetObserver = null;

    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateContainerEntries();
            // A width of 0 means no layout pass has produced a grid width yet, so a fresh one is
            // scheduled. Otherwise the width from the first pass is kept.
            if (gridItemWidth == 0) {
                calculateContentContainer();
            }
        }
    }

    /**
     * adapter that handles the data to be displayed
     */
    private ListAdapter listAdapter = null;

    /**
     * distance for a scroll action to be acknowleded<br/>
     * used for automatic snapping to grid positions
     */
    private int gridScrollMinDistance = 0;

    /**
     * listener that notifies on select of an item
     */
    private OnGalleryItemSnappedListener onGalleryItemSnappedListener = null;

    /**
     * listener that notifies onScrollStopped events
     */
    private ConfigurableHorizontalScrollView.ConfigurableHorizontalScrollViewListener configurableHorizontalScrollViewListener = null;

    /**
     * the width for one grid item inside the content container<br/>
     * calculated whenever the content container has been laid out.
     */
    private int gridItemWidth = 0;

    /**
     * the padding that is added to left and right of a content item
     */
    private int padding = 0;

    /**
     * counts how many additional items there are for endless scrolling
     */
    private int additionalItemsLeft = 0;
    private int additionalItemsRight = 0;

    /**
     * borders for moving items
     */
    private int leftBorder = 0;
    private int rightBorder = 0;

    /**
     * remembers the currently selected item for single cast usages
     */
    private int selectedItemIndex = 0;

    /**
     * default ctor
     */
    public GalleryWidget(Context context) {
        this(context, null);
    }

    /**
     * ctor that is usually used by XML layout placement
     */
    public GalleryWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ctor that is usually used by XML layout placement using an explicit style definition
     */
    public GalleryWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // retrieve custom attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GalleryWidget);

        snap = typedArray.getInt(R.styleable.GalleryWidget_snap, 0);
        endless = typedArray.getBoolean(R.styleable.GalleryWidget_endless, false);
        directSnap = typedArray.getBoolean(R.styleable.GalleryWidget_directSnap, false);

        gridScrollMinDistance = LayoutHelper.getPixelsFromDp(context, 5.0f);

        contentContainer = new LinearLayout(context);
        contentContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(contentContainer);

        init();
    }

    /**
     * Calculates the container sizes and positions inside once the content container has been laid out.<br/>
     *  <br/>
     * The content container's width is used to determine the grid item width based on the amount of items.<br/>
     */
    private void calculateContentContainer() {
        // The measured width is only known after layout, so the calculation waits for the next
        // global layout. The listener then removes itself so it runs once per call.
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calculateContentContainerInner();

                removeLayoutListener();
            }

            @SuppressWarnings("deprecation")
            @TargetApi(16)
            private void removeLayoutListener() {
                // removeOnGlobalLayoutListener exists from API 16 on; older platforms only have
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    contentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Inner implementation for calculating the container sizes and positions.
     */
    private void calculateContentContainerInner() {
        if (listAdapter == null) {
            return;
        }

        final int adapterItemCount = listAdapter.getCount();

        // initial grid item width
        if (adapterItemCount > 0 && contentContainer.getMeasuredWidth() > 0) { // containerWidth per grid item
            // Worked example: a 1200 px measured container with padding 0, 4 adapter items and 3
            // extra copies at each end gives 1200 / 10 = 120 px per item. The division counts the
            // endless copies too, so every child shares one width.
            gridItemWidth = (contentContainer.getMeasuredWidth() - 2 * padding) / (adapterItemCount + additionalItemsLeft + additionalItemsRight);
        }

        // do padding specific stuff
        if (snap == SNAP_CENTER && gridItemWidth > 0) {
            // use padding to center this scroller
            padding = (int) (getMeasuredWidth() - gridItemWidth) / 2;
        }

        contentContainer.setPadding(padding, 0, padding, 0);

        // After a new layout this restores the remembered selection without animation and reports
        // it once. The child index is shifted by additionalItemsLeft, while the listener gets the
        // adapter index.
        if (snap != 0 && onGalleryItemSnappedListener != null && contentContainer.getChildCount() > 0) {
            scrollToItemAtIndex(selectedItemIndex, false);
            onGalleryItemSnappedListener.onGalleryItemSnapped(
                    GalleryWidget.this,
                    contentContainer.getChildAt(selectedItemIndex + additionalItemsLeft),
                    selectedItemIndex
            );
        }
    }

    /**
     * init layout and all listeners and the scroller task
     */
    private void init() {
        scrollerTask = new ScrollerTask();

        setOnTouchListener(new GalleryWidgetOnTouchListner());
    }

    /**
     * Scrolls the list to the given entry index.<br/>
     * This involves the scroll offset for endless scrolling.
     * @param index absolute index that is calculated without any "endless scrolling offset"
     * @param smooth whether to do a smooth scroll
     */
    private void scrollToItemAtIndex(int index, boolean smooth) {
        selectedItemIndex = index;
        // The index is an adapter index. Adding additionalItemsLeft skips the endless copies at
        // the left end. For example, index 0 with 3 copies and 120 px items scrolls to 360.
        int relScroll = (index + additionalItemsLeft) * gridItemWidth;
        if (snap == SNAP_RIGHT) {
            // do extra scroll right
            relScroll -= getMeasuredWidth() - gridItemWidth;
        }

        if (smooth) {
            smoothScrollTo(relScroll, 0);
        }
        else {
            scrollTo(relScroll, 0);
        }
    }

    /**
     * Updates the container entries based on the adapter's item count.<br/>
     * Proxies the adapters calls to get views for containers.
     */
    private void updateContainerEntries() {
        if (listAdapter != null) {

            final Object origSelected;

            // remember selected tab
            if (selectedItemIndex != 0) {
                View origSelectedView = contentContainer.getChildAt(selectedItemIndex + additionalItemsLeft);
                if (origSelectedView != null) {
                    origSelected = origSelectedView.getTag();
                }
                else {
                    origSelected = null;
                }
            }
            else {
                origSelected = null;
            }

            contentContainer.removeAllViews();

            final int itemCount = listAdapter.getCount();

            View cv;

            // intial elements
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                cv = listAdapter.getView(itemIndex, null, this);
                cv.setOnClickListener(this);
                contentContainer.addView(cv);
            }

            // additional endless scrolling elements left
            additionalItemsLeft = 0;
            if (endless) {
                // The last items are inserted at position 0 one by one, last first, so they end up
                // in adapter order. Indices below 0 are skipped, so lists shorter than
                // ENDLESS_OVERLAP_ITEMS get fewer copies.
                for (int itemIndex = itemCount - 1; itemIndex > itemCount - 1 - ENDLESS_OVERLAP_ITEMS; itemIndex--) {
                    if (itemIndex >= 0) {
                        cv = listAdapter.getView(itemIndex, null, this);
                        cv.setOnClickListener(this);
                        contentContainer.addView(cv, 0);
                        additionalItemsLeft++;
                    }
                }
            }

            // additional endless scrolling elements right
            additionalItemsRight = 0;
            if (endless) {
                // The first min(itemCount, ENDLESS_OVERLAP_ITEMS) items are appended again after
                // the real ones.
                for (int itemIndex = 0; itemIndex < Math.min(itemCount, ENDLESS_OVERLAP_ITEMS); itemIndex++) {
                    cv = listAdapter.getView(itemIndex, null, this);
                    cv.setOnClickListener(this);
                    contentContainer.addView(cv);
                    additionalItemsRight++;
                }
            }

            // restore old selected entry
            if (origSelected != null) {
                selectItem(origSelected, false);
            }
        }
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void onClick(View clicked) {
        // The snap task is queued before the scroll starts. On its first run it compares against
        // initialPositionX as left by the last touch or task.
        postDelayed(scrollerTask, SCROLLER_TASK_DELAY);
        selectItem(clicked.getTag(), true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        Log.d(TAG, "scroll from [" + oldl + "] to [" + l + "]");
        super.onScrollChanged(l, t, oldl, oldt);

        if (endless) {
            // The borders sit one item inside the copied regions. When scrolling crosses one of
            // them, the view jumps to the matching real item on the opposite side, which makes the
            // list appear endless.
            leftBorder = gridItemWidth * (additionalItemsLeft - 1);
            rightBorder = contentContainer.getMeasuredWidth() - leftBorder - getMeasuredWidth();

            int scrollTargetX = 0;
            if (l <= leftBorder && l < oldl) { // moving left beyond the left border
                scrollTargetX = (listAdapter.getCount() - 1 + additionalItemsLeft) * gridItemWidth;
            }
            else if (l >= rightBorder && l > oldl) { // moving right beyond the right border
                scrollTargetX = additionalItemsLeft * gridItemWidth;
            }

            // A target of 0 doubles as "no jump", so a jump to offset 0 never happens here.
            if (scrollTargetX != 0) {
                scrollTo(scrollTargetX, 0);
            }
        }
    }

    /**
     * Select the item whose view carries the given tag
     */
    public void selectItem(Object value, boolean smooth) {

        // Only real items are searched, never the endless copies. Every child's tag is compared
        // against value, so value must not be null.
        for (int itemIndex = additionalItemsLeft; itemIndex < contentContainer.getChildCount() - additionalItemsRight; itemIndex++) {
            if (value.equals(contentContainer.getChildAt(itemIndex).getTag())) {
                scrollToItemAtIndex(itemIndex - additionalItemsLeft, smooth);
                return;
            }
        }
    }

    public void selectNextLeft() {
        postDelayed(scrollerTask, SCROLLER_TASK_DELAY);
        scrollToItemAtIndex(selectedItemIndex - 1, true);
    }

    public void selectNextRight() {
        postDelayed(scrollerTask, SCROLLER_TASK_DELAY);
        scrollToItemAtIndex(selectedItemIndex + 1, true);
    }

    /**
     * set adapter and update container entries
     */
    public void setListAdapter(ListAdapter listAdapter) {
        // The observer is moved from the old adapter to the new one, so changes in a replaced
        // adapter no longer rebuild this view.
        if (this.listAdapter != null) {
            this.listAdapter.unregisterDataSetObserver(adapterDataSetObserver);
        }

        if (listAdapter != null) {
            adapterDataSetObserver = new AdapterDataSetObserver();
            listAdapter.registerDataSetObserver(adapterDataSetObserver);
        }

        this.listAdapter = listAdapter;
        updateContainerEntries();
        calculateContentContainer();
    }

    /**
     * Sets the onGalleryItemSnappedListener.
     * @param onGalleryItemSnappedListener
     */
    public void setOnGalleryItemSnappedListener(OnGalleryItemSnappedListener onGalleryItemSnappedListener) {
        this.onGalleryItemSnappedListener = onGalleryItemSnappedListener;
    }

    /**
     * scroll task that snaps to the grid via smoothScrollTo() and detects when this view did not change position between some time intervals.<br/>
     *  <br/>
     * The purpose for this task is to detect if this view finished a drag and thus stopped moving.
     */
    class ScrollerTask implements Runnable {

        /**
         * calculates the grid position nearest to the remembered scroll position.
         */
        private int getCurrentGridItemIndex() {
            int extraScroll = 0;

            // depending on snap mode, the scroller calculates differently
            if (snap != SNAP_CENTER) {
                if (snap == SNAP_RIGHT) {
                    // do extra scroll right
                    extraScroll = getMeasuredWidth() - gridItemWidth;
                }
            }

            // round to the nearest grid position
            int currentGridItemIndex = (initialPositionX + gridItemWidth / 2 + extraScroll) / gridItemWidth;

            return currentGridItemIndex;
        }

        private boolean scrollPossible(int relScroll) {
            // Positions beyond the furthest reachable offset are not requested; the task then
            // treats the scroll as finished.
            return relScroll < contentContainer.getMeasuredWidth() - getMeasuredWidth() + 2 * padding;
        }

        @Override
        public void run() {

            final int newPositionX = getScrollX();
            final int newPositionY = getScrollY();
            final int diffX = initialPositionX - newPositionX;
            final int diffY = initialPositionY - newPositionY;

            boolean isStopped = false;
            int childIndex = -1;

            if (snap != 0) { // grid snapping if feature enabled

                // Snapping only starts once the movement between two runs has dropped to the
                // minimum distance or less. Direct snap skips this wait.
                if (Math.abs(diffX) <= gridScrollMinDistance || directSnap) {
                    if (gridItemWidth != 0) {

                        // do tab snapping
                        childIndex = getCurrentGridItemIndex();

                        int relScroll = childIndex * gridItemWidth;

                        if (snap == SNAP_RIGHT) {
                            // do extra scroll right
                            relScroll -= getMeasuredWidth() - gridItemWidth;
                        }

                        if (relScroll != newPositionX && scrollPossible(relScroll)) {
                            smoothScrollTo(relScroll, 0);
                        }
                        else {
                            isStopped = true;
                        }
                    }
                    else {
                        Log.w(TAG, "can't determine grid position as gridItemWidth is 0");
                        isStopped = true;
                    }
                }
                else {
                    isStopped = true;
                }
            }
            else { // no grid snapping or movemet is enabled
                isStopped = true;
            }

            // The scroll only counts as finished when snapping is settled and the position did not
            // change since the last run. Otherwise the task samples again after
            // SCROLLER_TASK_DELAY.
            if(isStopped && diffX == 0 && diffY == 0) { // finished moving
                if(configurableHorizontalScrollViewListener != null) {
                    configurableHorizontalScrollViewListener.onScrollStopped(newPositionX, newPositionY, childIndex);
                }

                if(snap != 0 && childIndex != -1 && onGalleryItemSnappedListener != null) {
                    onGalleryItemSnappedListener.onGalleryItemSnapped(GalleryWidget.this, contentContainer.getChildAt(childIndex), childIndex - additionalItemsLeft);
                }

                // When snapping is off, childIndex stays -1, so this becomes -1 -
                // additionalItemsLeft.
                selectedItemIndex = childIndex - additionalItemsLeft;
                currentState = WidgetState.STILL;
            } else { // still moving || current grid item cannot be scrolled as it is already the outmost left or right instance
                initialPositionX = getScrollX();
                initialPositionY = getScrollY();
                GalleryWidget.this.postDelayed(scrollerTask, SCROLLER_TASK_DELAY);
            }
        }
    }

    class GalleryWidgetOnTouchListner implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (listAdapter == null) {
                Log.w(TAG, "can't act without listadapter set");
            }
            else {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: // eventually moving or after that SNAPPING TO GRID POSITIONS
                        currentState = WidgetState.MOVING;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        currentState = WidgetState.SCROLLING;
                        initialPositionX = getScrollX();
                        initialPositionY = getScrollY();
                        postDelayed(scrollerTask, SCROLLER_TASK_DELAY);
                        break;
                }
            }

            // Returning false leaves the event to HorizontalScrollView, so normal dragging and
            // flinging still work.
            return false;
        }
    }

}
