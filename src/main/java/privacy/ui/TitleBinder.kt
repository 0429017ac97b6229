/*
 * Fills a title row: the title as plain text and the description as formatted text with clickable
 * links. Colors come from the passed config and the font is the given one.
 */
package privacy.ui

import android.text.method.LinkMovementMethod
import app.log.HtmlTextFormatter
import com.selmemex.mobilesdk.model.configuration.UiConfig
import util.applyAccentColor
import util.setColor
import util.setFontFamily

fun bindTitle(titleText: String?, descriptionText: String?, holder: TitleHolder, fontName: String?, config: UiConfig?) {
    holder.description.apply {
        text = HtmlTextFormatter.format(descriptionText)
        // LinkMovementMethod makes taps on link spans in the formatted description open those
        // links.
        movementMethod = LinkMovementMethod.getInstance()
    }

    holder.title.text = titleText

    holder.title.setColor(config?.tabTitleFontColor)
    holder.title.setFontFamily(fontName)
    holder.description.setColor(config?.paragraphFontColor)
    // The fixed default is used only when the accent color is null, from a null config or a null
    // field; a blank string is passed through as is.
    holder.description.applyAccentColor(config?.accentFontColor ?: "#ff8b00")
    holder.description.setFontFamily(fontName)
}
