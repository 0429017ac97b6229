package app.log

import androidx.core.text.HtmlCompat

/** Turns the configuration's HTML texts (links, breaks) into styled text; null gives "". */
object HtmlTextFormatter {
    fun format(html: String?): CharSequence =
        HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
