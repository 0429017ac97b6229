/*
 * A leading-margin span that indents each line it covers by indentWidth and draws its label text
 * once.
 */
package app.log

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

internal class IndentSpan(
    private val indentWidth: Int,
    private val depth: Int,
    private val string: String,
) : LeadingMarginSpan {

    /**
     * The first and later lines get the same margin.
     */
    override fun getLeadingMargin(first: Boolean) = indentWidth

    override fun drawLeadingMargin(
        c: Canvas,
        p: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        first: Boolean,
        l: Layout,
    ) {
        // Draw the label only on the line where this span begins.
        if ((text as Spanned).getSpanStart(this) != start) return
        // The x argument is not used: with indentWidth 20 and depth 3, the label starts at 60 from
        // the canvas origin.
        c.drawText(string, (indentWidth * depth).toFloat(), baseline.toFloat(), p)
    }
}
