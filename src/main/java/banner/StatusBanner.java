package banner;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * The one status banner (a Snackbar over the fragment's view) for every screen. At most one banner
 * shows at a time: hide() removes it.
 */
public final class StatusBanner {
  private static Snackbar current;

  private StatusBanner() {
  }

  /**
   * @param icon     drawable shown before the text (0: none)
   * @param duration Toast.LENGTH_LONG shows the banner for a while, anything else until hide()
   * @param tapToDismiss a tap on the banner removes it
   * @param replace  an earlier banner is removed first
   */
  public static void show(Fragment fragment, @DrawableRes int icon, String text, int duration,
                          boolean tapToDismiss, boolean replace) {
    View anchor = fragment.getView();
    if (anchor == null || !fragment.isAdded()) {
      return;
    }
    if (replace) {
      hide();
    }
    final Snackbar snackbar = Snackbar.make(anchor, text,
        duration == Toast.LENGTH_LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE);
    TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
    if (textView != null && icon != 0) {
      textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
      textView.setCompoundDrawablePadding(textView.getPaddingLeft());
    }
    if (tapToDismiss) {
      snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
    }
    current = snackbar;
    snackbar.show();
  }

  public static void hide() {
    if (current != null) {
      current.dismiss();
      current = null;
    }
  }
}
