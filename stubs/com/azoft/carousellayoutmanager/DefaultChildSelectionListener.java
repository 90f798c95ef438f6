// Stand-in for the carousel layout library's child click helper, which no registry serves. A click
// on the centred child goes to the listener; a click on any other child scrolls it to the centre.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library class, this one is final, and initCenterItemListener returns nothing instead
 * of the listener object it creates.
 */
public final class DefaultChildSelectionListener {

    public interface OnCenterItemClickListener {
        void onCenterItemClicked(@NonNull RecyclerView recyclerView, @NonNull CarouselLayoutManager carouselLayoutManager, @NonNull View v);
    }

    private DefaultChildSelectionListener() {
    }

    /** Sets a click listener on every child of recyclerView, now and as children attach. */
    public static void initCenterItemListener(@NonNull final OnCenterItemClickListener listener,
            @NonNull final RecyclerView recyclerView, @NonNull final CarouselLayoutManager layoutManager) {
        final View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildLayoutPosition(v);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (position == layoutManager.getCenterItemPosition()) {
                    listener.onCenterItemClicked(recyclerView, layoutManager, v);
                } else {
                    int offset = layoutManager.getOffsetToCenter(v);
                    if (layoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                        recyclerView.smoothScrollBy(offset, 0);
                    } else {
                        recyclerView.smoothScrollBy(0, offset);
                    }
                }
            }
        };
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(onClick);
        }
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(onClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }
}
