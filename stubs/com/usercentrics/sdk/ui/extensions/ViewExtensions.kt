// Stand-in for the consent SDK's view helpers, which no registry serves.
package com.usercentrics.sdk.ui.extensions

import android.content.Context
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.usercentrics.sdk.ui.Styles
import kotlin.math.roundToInt

public object ViewFactory {
    /** Horizontal margins on both sides and the vertical margin on top; the last item also gets it at the bottom. */
    public fun setMargins(view: View, horizontal: Int, vertical: Int, isLast: Boolean) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(horizontal, vertical, horizontal, if (isLast) vertical else 0)
        view.layoutParams = params
    }
}

/** Adds the element unless the list holds it; true when added. */
public fun <T> MutableList<T>.addIfNotPresent(element: T): Boolean = if (contains(element)) false else add(element)

/** Adds (add = true) or removes the value; true when the set changed. */
public fun MutableSet<Int>.updateSet(value: Int, add: Boolean): Boolean = if (add) add(value) else remove(value)

public fun dpToPx(dp: Number, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

public fun Int.dpToPx(context: Context): Int = dpToPx(this, context).roundToInt()

public fun dpToPxInt(dp: Int, context: Context): Int = dp.dpToPx(context)

public fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View = LayoutInflater.from(context).inflate(layoutRes, this, false)

/** The context with the SDK's dialog theme. */
public fun Context.toDialogContext(): Context = ContextThemeWrapper(this, Styles.dialogTheme)
