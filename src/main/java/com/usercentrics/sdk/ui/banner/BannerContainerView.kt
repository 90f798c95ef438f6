/*
 * Hosts the banner's content in one inner frame whose shape, background and placement depend on
 * the layer being shown. bindLayout takes the corner radius and color from its arguments or the
 * theme, styles the frame by layout kind and puts a FirstLayerView in it. showPreferences later
 * turns the same frame into a full-size plain box holding a SecondLayerView. Each call clears the
 * frame first, so it holds one layer view at a time.
 */
package com.usercentrics.sdk.ui.banner

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import com.usercentrics.sdk.BannerLayout
import com.usercentrics.sdk.BannerPosition
import com.usercentrics.sdk.ui.Dimens
import com.usercentrics.sdk.ui.extensions.dpToPx
import com.usercentrics.sdk.ui.extensions.dpToPxInt
import com.usercentrics.sdk.ui.firstlayer.FirstLayerView
import com.usercentrics.sdk.ui.firstlayer.FirstLayerViewModel
import com.usercentrics.sdk.ui.theme.ThemeData
import com.usercentrics.sdk.ui.secondlayer.SecondLayerView
import com.usercentrics.sdk.ui.secondlayer.SecondLayerViewModel

/**
 * Built only from code with a context and a theme, so it has no XML inflation constructor.
 */
@SuppressLint("ViewConstructor")
internal class BannerContainerView(
    context: Context,
    private val theme: ThemeData,
) : FrameLayout(context) {

    /**
     * Inner frame that holds the current layer view; its layout transition animates view changes
     * inside it.
     */
    private val layout = FrameLayout(context).apply {
        val layoutTransition = LayoutTransition().apply {
            enableTransitionType(7)
        }
        this.layoutTransition = layoutTransition
    }

    init {
        addView(layout)
    }

    /**
     * Bottom-sheet shape: the eight radii go in x,y pairs clockwise from top-left, so only the top
     * corners are rounded; the frame wraps its content at the bottom with 24dp free above it.
     */
    private fun setCornerBackground(bgColor: Int?, cornerRadius: Float) {
        layout.background = GradientDrawable().apply {
            cornerRadii = floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0f, 0f,
                0f, 0f,
            )
            // With a null color the drawable gets no fill.
            if (bgColor != null) {
                setColor(bgColor)
            }
        }
        layout.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        ).apply {
            setMargins(0, dpToPxInt(24, context), 0, 0)
        }
    }

    private fun setContainerBackground(bgColor: Int?) {
        if (bgColor != null) {
            layout.setBackgroundColor(bgColor)
        }
        // Fills the parent with no margins; with a null color the frame keeps the background an
        // earlier bindLayout set.
        layout.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    private fun applyLayout(bannerLayout: BannerLayout, bgColor: Int?, cornerRadius: Float) {
        when (bannerLayout) {
            is BannerLayout.Rounded -> setCornerBackground(bgColor, cornerRadius)
            is BannerLayout.Positioned -> applyPositionedLayout(bannerLayout, bgColor, cornerRadius)
        }
    }

    /**
     * Card shape with all four corners rounded, placed at the bottom or center of the container.
     */
    private fun applyPositionedLayout(
        bannerLayout: BannerLayout.Positioned,
        bgColor: Int?,
        cornerRadius: Float
    ) {
        layout.background = GradientDrawable().apply {
            this.cornerRadius = cornerRadius
            if (bgColor != null) {
                setColor(bgColor)
            }
        }

        val gravity = when (bannerLayout.position) {
            BannerPosition.BOTTOM -> Gravity.BOTTOM
            BannerPosition.CENTER -> Gravity.CENTER
        }
        layout.layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        gravity
        ).apply {
            // Lazy, so the resource is read only if one of the margins is null.
            val defaultMargin by lazy { resources.getDimensionPixelOffset(Dimens.DEFAULT_MARGIN) }
            // Each axis falls back on its own, e.g. horizontalMargin 16 and verticalMargin null
            // give converted 16dp left and right and the default top and bottom; dp values are
            // truncated to whole pixels.
            val horizontalPx = bannerLayout.horizontalMargin
                ?.let { dpToPx(it, context).toInt() } ?: defaultMargin
            val verticalPx = bannerLayout.verticalMargin
                ?.let { dpToPx(it, context).toInt() } ?: defaultMargin
            setMargins(horizontalPx, verticalPx, horizontalPx, verticalPx)
        }
    }

    fun bindLayout(
        viewModel: FirstLayerViewModel,
        bannerLayout: BannerLayout,
        bgColor: Int?,
        cornerRadius: Int?,
    ) {
        // An explicit radius in dp wins over the theme's; the pixel value shapes the frame and is
        // also passed to FirstLayerView.
        val bannerCornerRadius = cornerRadius?.toFloat() ?: theme.bannerCornerRadius
        val radiusPx = dpToPx(bannerCornerRadius, context)

        applyLayout(
            bannerLayout,
            bgColor ?: theme.colorPalette.containerBackground,
            radiusPx
        )
        // Clears the earlier layer view so that binding again does not stack views.
        layout.removeAllViews()
        layout.addView(FirstLayerView(context, theme, radiusPx, viewModel))
    }

    fun showPreferences(viewModel: SecondLayerViewModel) {
        // When the theme color is non-null, this flat color replaces the shape that bindLayout
        // set.
        setContainerBackground(theme.colorPalette.containerBackground)
        layout.removeAllViews()
        layout.addView(
            SecondLayerView(
                context,
                theme
            ).apply {
                bind(viewModel)
            }
        )
    }
}
