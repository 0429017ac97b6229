package util

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.consent.ConsentManager

/**
 * Helpers of the consent screens: they style views from the configuration's hex colours and font
 * names. A null, blank or malformed colour or font leaves the view as it is.
 */
object ViewUtils {
    /** A copy of the list, so later changes to the original do not show; null stays null. */
    fun <T> copyOrNull(list: List<T>?): List<T>? = list?.toList()
}

private fun parseColorOrNull(color: String?): Int? =
    if (color.isNullOrBlank()) null else try { Color.parseColor(color) } catch (e: IllegalArgumentException) { null }

fun TextView.setColor(color: String?) {
    parseColorOrNull(color)?.let { setTextColor(it) }
}

/** Link colour of the text (HTML links). */
fun TextView.applyAccentColor(color: String?) {
    parseColorOrNull(color)?.let { setLinkTextColor(it) }
}

fun TextView.setFontFamily(fontName: String?) {
    if (!fontName.isNullOrBlank()) typeface = Typeface.create(fontName, Typeface.NORMAL)
}

fun TextView.setUnderline(color: String?) {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    applyAccentColor(color)
}

fun TextView.setTextContent(text: String?) {
    this.text = text
    contentDescription = text
}

/** The end drawable, tinted with the colour; the other drawables stay. */
fun TextView.setDrawableRight(drawable: Drawable?, color: String?) {
    val tinted = drawable?.let { d -> parseColorOrNull(color)?.let { DrawableCompat.wrap(d.mutate()).also { w -> DrawableCompat.setTint(w, it) } } ?: d }
    val current = compoundDrawables
    setCompoundDrawablesWithIntrinsicBounds(current[0], current[1], tinted, current[3])
}

/** Start and end drawables by resource id (0 = none). */
fun TextView.setSideDrawables(start: Int, end: Int) {
    setCompoundDrawablesWithIntrinsicBounds(start, 0, end, 0)
}

/** Start and end drawables by resource name. */
fun TextView.setDrawablesByName(start: String, end: String) {
    val res = context.resources
    setSideDrawables(res.getIdentifier(start, "drawable", context.packageName),
        res.getIdentifier(end, "drawable", context.packageName))
}

/** The paragraph colour on every text of the view. */
fun View.setTintColor(color: String?) {
    when (this) {
        is TextView -> setColor(color)
        is ViewGroup -> for (i in 0 until childCount) getChildAt(i).setTintColor(color)
    }
}

fun View.setBackgroundColor(color: String?) {
    parseColorOrNull(color)?.let { setBackgroundColor(it) }
}

fun View.applyRippleColor(color: String?) {
    val ripple = foreground as? RippleDrawable ?: return
    parseColorOrNull(color)?.let { ripple.setColor(ColorStateList.valueOf(it)) }
}

/** Shows a collapsed view and collapses a shown one. */
fun View.expand() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

fun Context.isDarkTheme(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/** Thumb and track in the accent colour when on, grey when off. */
fun SwitchCompat.applyAttributes(isDarkTheme: Boolean, context: Context) {
    val on = parseColorOrNull(ConsentManager.uiConfig?.accentFontColor)
        ?: ContextCompat.getColor(context, android.R.color.holo_orange_dark)
    val off = if (isDarkTheme) Color.DKGRAY else Color.LTGRAY
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    thumbTintList = ColorStateList(states, intArrayOf(on, off))
    trackTintList = ColorStateList(states, intArrayOf(on, off))
}
