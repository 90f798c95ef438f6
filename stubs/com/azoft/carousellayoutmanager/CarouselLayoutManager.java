// Stand-in for the carousel layout library's CarouselLayoutManager, which no registry serves: a
// small working carousel over LinearLayoutManager. Items sit in a line; the first and last items
// get an edge gap so that every item can reach the centre; the child nearest the centre is the
// centre item. After each layout and scroll every child gets the PostLayoutListener's
// transformation (scale and translation), and the selection listeners hear when the centre item
// changes. scrollToPosition centres the given item. The circleLayout flag (an endless
// wrap-around) is accepted and not done: the line has two ends.
package com.azoft.carousellayoutmanager;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The library class extends RecyclerView.LayoutManager; this one also carries all of
 * LinearLayoutManager's public methods. Its inherited smoothScrollToPosition stops once the item
 * is in view, while the library's scrolls it to the centre.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public interface PostLayoutListener {
        /**
         * itemPositionToCenterDiff is the child's distance from the centre in item sizes: 0 at the
         * centre, 1 one item after it (right or below), -1 one item before it.
         */
        ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation);
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private final RecyclerView.ItemDecoration edgeGap = new EdgeGap();
    private PostLayoutListener postLayoutListener;
    /** Set by scrollToPosition until a layout has centred it. */
    private int pendingCenterPosition = RecyclerView.NO_POSITION;
    /** The centre item after the last layout or scroll. */
    private int centerPosition = 0;
    private int notifiedCenterPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
    }

    /** The adapter position of the item at the centre (the one scrolled to, until laid out). */
    public int getCenterItemPosition() {
        if (pendingCenterPosition != RecyclerView.NO_POSITION) {
            int count = getItemCount();
            return count > 0 ? Math.min(pendingCenterPosition, count - 1) : pendingCenterPosition;
        }
        View center = findCenterChild();
        return center != null ? getPosition(center) : centerPosition;
    }

    public void addOnItemSelectionListener(@NonNull OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    @Override
    public void scrollToPosition(int position) {
        pendingCenterPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(edgeGap);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(edgeGap);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (state.isPreLayout()) {
            return;
        }
        int count = state.getItemCount();
        if (pendingCenterPosition != RecyclerView.NO_POSITION && count > 0 && getChildCount() > 0) {
            centerOn(Math.min(pendingCenterPosition, count - 1), recycler, state);
            pendingCenterPosition = RecyclerView.NO_POSITION;
        }
        afterMove();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        afterMove();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        afterMove();
        return scrolled;
    }

    /** How far to scroll so that the centre child sits exactly at the centre (0 with no children). */
    int getOffsetToCenter() {
        View center = findCenterChild();
        return center != null ? getOffsetToCenter(center) : 0;
    }

    /** How far to scroll so that child sits at the centre; positive means forward. */
    int getOffsetToCenter(View child) {
        return childCenter(child) - parentCenter();
    }

    /** Scrolls, inside a layout pass, until the item at target is centred. */
    private void centerOn(int target, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each step jumps by whole items towards target; the guard ends a run that cannot move.
        for (int step = 0; step < 100; step++) {
            View child = findViewByPosition(target);
            if (child != null) {
                int delta = getOffsetToCenter(child);
                if (delta != 0) {
                    scrollBy(delta, recycler, state);
                }
                return;
            }
            View center = findCenterChild();
            if (center == null) {
                return;
            }
            int size = axisSize(center);
            if (size <= 0 || scrollBy((target - getPosition(center)) * size, recycler, state) == 0) {
                return;
            }
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return getOrientation() == HORIZONTAL
                ? super.scrollHorizontallyBy(delta, recycler, state)
                : super.scrollVerticallyBy(delta, recycler, state);
    }

    /** Applies the transformations and tells the listeners about a new centre item. */
    private void afterMove() {
        if (postLayoutListener != null) {
            int parentCenter = parentCenter();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int size = axisSize(child);
                float diff = size > 0 ? (childCenter(child) - parentCenter) / (float) size : 0f;
                ItemTransformation transformation = postLayoutListener.transformChild(child, diff, getOrientation());
                if (transformation != null) {
                    child.setScaleX(transformation.scaleX);
                    child.setScaleY(transformation.scaleY);
                    child.setTranslationX(transformation.translationX);
                    child.setTranslationY(transformation.translationY);
                }
            }
        }
        View center = findCenterChild();
        if (center == null) {
            return;
        }
        centerPosition = getPosition(center);
        if (centerPosition != notifiedCenterPosition) {
            notifiedCenterPosition = centerPosition;
            for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners)) {
                listener.onCenterItemChanged(centerPosition);
            }
        }
    }

    private View findCenterChild() {
        int parentCenter = parentCenter();
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childCenter(child) - parentCenter);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private int parentCenter() {
        return getOrientation() == HORIZONTAL
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    /** The child's own centre, without decoration gaps and translation. */
    private int childCenter(View child) {
        return getOrientation() == HORIZONTAL
                ? (child.getLeft() + child.getRight()) / 2
                : (child.getTop() + child.getBottom()) / 2;
    }

    private int axisSize(View child) {
        return getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
    }

    /** Puts half the free space before the first item and after the last one. */
    private final class EdgeGap extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            boolean first = position == 0;
            boolean last = position != RecyclerView.NO_POSITION && position == count - 1;
            if (!first && !last) {
                return;
            }
            boolean horizontal = getOrientation() == HORIZONTAL;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The child is not measured yet on its first layout, so it is measured here as the
            // layout will measure it.
            view.measure(
                    getChildMeasureSpec(getWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight()
                            + lp.leftMargin + lp.rightMargin, lp.width, canScrollHorizontally()),
                    getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin, lp.height, canScrollVertically()));
            int parentSize = horizontal
                    ? getWidth() - getPaddingLeft() - getPaddingRight()
                    : getHeight() - getPaddingTop() - getPaddingBottom();
            int childSize = horizontal ? view.getMeasuredWidth() : view.getMeasuredHeight();
            int gap = (parentSize - childSize) / 2;
            if (horizontal) {
                if (first) outRect.left = Math.max(0, gap - lp.leftMargin);
                if (last) outRect.right = Math.max(0, gap - lp.rightMargin);
            } else {
                if (first) outRect.top = Math.max(0, gap - lp.topMargin);
                if (last) outRect.bottom = Math.max(0, gap - lp.bottomMargin);
            }
        }
    }
}
