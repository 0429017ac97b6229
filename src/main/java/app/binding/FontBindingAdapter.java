package app.binding;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import java.util.Locale;

/**
 * The font binding of the data-binding layouts: a Roboto style name such as "Roboto-Light" selects
 * the system family of that style ("sans-serif-light"); "-Regular" or no style selects "sans-serif".
 */
public final class FontBindingAdapter {
  private FontBindingAdapter() {
  }

  @BindingAdapter("font")
  public static void setFont(TextView view, String font) {
    int dash = font.indexOf('-');
    String style = dash < 0 ? "regular" : font.substring(dash + 1).toLowerCase(Locale.ROOT);
    String family = "regular".equals(style) ? "sans-serif" : "sans-serif-" + style;
    view.setTypeface(Typeface.create(family, Typeface.NORMAL));
  }
}
