/*
 * Wraps a BannerContainerView in a full-screen frame that starts invisible and has a backdrop
 * color, then shows or hides both views, with or without animation. When animated, show posts a
 * slide-in of the container and a fade-in of the frame to the main looper. Dismiss runs the
 * reverse transitions and invokes its callback once the fade ends; without animation, visibility
 * and callbacks change at once.
 */
package com.usercentrics.sdk.ui.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.usercentrics.sdk.ui.theme.ThemeData

internal class BannerLayerView(
    private val context: Context,
    private val theme: ThemeData,
    private val backgroundColor: Int?,
    private val bannerContainer: BannerContainerView,
    private val animated: Boolean,
) : BannerLayer {

    /**
     * Created on first access; starts invisible so nothing appears before show.
     */
    private val wrapperLayout: FrameLayout by lazy {
        FrameLayout(context).apply {
            visibility = View.INVISIBLE
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            addView(bannerContainer)
            // If both the given color and the theme background are null, no backdrop is set.
            resolveBackgroundColor()?.let {
                setBackgroundColor(it)
            }
        }
    }

    private val rootView: FrameLayout by lazy {
        wrapperLayout
    }

    override val view: View
        get() = rootView

    /**
     * Animated dismissal uses ExpandedPanelSpec, which leaves both views invisible; the callback
     * waits for the fade to end.
     */
    override fun dismiss(callback: () -> Unit) {
        if (animated) {
            animateIn(callback)
        } else {
            callback.invoke()
        }
    }

    override fun show() {
        if (animated) {
            postShow()
        } else {
            // Both views are made visible directly, since no transition runs.
            wrapperLayout.visibility = View.VISIBLE
            bannerContainer.visibility = View.VISIBLE
        }
    }

    private fun resolveBackgroundColor(): Int? {
        return backgroundColor ?: theme.colorPalette.background
    }

    /**
     * Each beginDelayedTransition records the view's state before the visibility assignment that
     * follows it, so that assignment must come after the call for the change to animate.
     */
    private fun animateTransition(panelSpec: PanelSpec, listener: (() -> Unit)? = null) {
        TransitionManager.beginDelayedTransition(
            bannerContainer,
            Slide(panelSpec.gravity).apply {
                duration = ANIMATION_DURATION
                addTarget(bannerContainer)
            })
        bannerContainer.visibility = panelSpec.margin

        TransitionManager.beginDelayedTransition(
            wrapperLayout,
            Fade(panelSpec.level).apply {
                duration = ANIMATION_DURATION
                addTarget(wrapperLayout)

                // Only the fade carries the listener, so the callback runs when the fade ends.
                if (listener != null) {
                    addListener(TransitionEndListener(listener))
                }
            })
        wrapperLayout.visibility = panelSpec.margin
    }

    private fun animateIn(onDismiss: () -> Unit) {
        animateTransition(PanelSpec.ExpandedPanelSpec, onDismiss)
    }

    private fun postShow() {
        // Posting runs the transition on the main thread after the current message has finished.
        Handler(Looper.getMainLooper()).post {
            animateTransition(PanelSpec.BottomPanelSpec)
        }
    }

    private class TransitionEndListener(private val callback: () -> Unit) :
        Transition.TransitionListener {
        /**
         * Only the end event is acted on; cancel, pause, resume and start are ignored.
         */
        override fun onTransitionEnd(transition: Transition) {
            callback.invoke()
        }

        override fun onTransitionCancel(transition: Transition) {
        }

        override fun onTransitionPause(transition: Transition) {
        }

        override fun onTransitionResume(transition: Transition) {
        }

        override fun onTransitionStart(transition: Transition) {
        }
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
