// Stand-in for the carousel layout library's item transformation, which no registry serves: the
// scale and translation a PostLayoutListener gives for one child; CarouselLayoutManager applies
// them to the child view.
package com.azoft.carousellayoutmanager;

public class ItemTransformation {
    final float scaleX;
    final float scaleY;
    final float translationX;
    final float translationY;

    public ItemTransformation(float scaleX, float scaleY, float translationX, float translationY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }
}
