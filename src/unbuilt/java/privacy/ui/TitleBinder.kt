package privacy.ui

import android.text.method.LinkMovementMethod
import app.log.HtmlTextFormatter
import com.selmemex.mobilesdk.model.configuration.UiConfig
import util.ViewUtils

fun bindTitle(titleText: String?, descriptionText: String?, holder: TitleHolder, fontName: String?, config: UiConfig?) {
    // Description is parsed as HTML, and LinkMovementMethod makes its links tappable.
    holder.description.apply {
        text = HtmlTextFormatter.format(descriptionText)
        movementMethod = LinkMovementMethod.getInstance()
    }

    holder.title.text = titleText

    ViewUtils.applyTextColor(holder.title, config?.tabTitleFontColor)
    ViewUtils.applyFont(holder.title, fontName)
    ViewUtils.applyTextColor(holder.description, config?.paragraphFontColor)
    // Links take the accent color, falling back to a fixed orange when the config has none.
    ViewUtils.applyAccentColor(holder.description, config?.accentFontColor ?: "#ff8b00")
    ViewUtils.applyFont(holder.description, fontName)
}
