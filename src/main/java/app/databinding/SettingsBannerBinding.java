/*
 * Wraps a banner layout whose only bound view is its LinearLayout root; bind checks for null, then
 * casts.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SettingsBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SettingsBannerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBannerBinding bind(@NonNull View rootView) {
    // Throws for a null root even though the parameter is @NonNull, since the annotation is not
    // enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new SettingsBannerBinding((LinearLayout) rootView);
  }
}
