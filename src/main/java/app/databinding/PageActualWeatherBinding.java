/*
 * View binding for the page_actual_weather layout with a LinearLayout root. inflate creates the
 * layout detached, optionally adds it to a parent, and calls bind. bind finds six required views
 * (the temperature, icon, observation time, humidity text, wind text and wind-direction image) and
 * stores them in public final fields. The first missing id stops the lookups and becomes the
 * message of a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

public final class PageActualWeatherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView degrees;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView obsDateTime;

  @NonNull
  public final TextView obsHumiditySight;

  @NonNull
  public final TextView wind;

  @NonNull
  public final ImageView windDirection;

  private PageActualWeatherBinding(@NonNull LinearLayout rootView, @NonNull TextView degrees,
      @NonNull ImageView icon, @NonNull TextView obsDateTime, @NonNull TextView obsHumiditySight,
      @NonNull TextView wind, @NonNull ImageView windDirection) {
    this.rootView = rootView;
    this.degrees = degrees;
    this.icon = icon;
    this.obsDateTime = obsDateTime;
    this.obsHumiditySight = obsHumiditySight;
    this.wind = wind;
    this.windDirection = windDirection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageActualWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater hands back the LinearLayout root that bind casts.
    View root = inflater.inflate(R.layout.page_actual_weather, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageActualWeatherBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block, leaving id set to the view that was not found.
    missingId: {
      id = R.id.degrees;
      TextView degrees = ViewBindings.findChildViewById(rootView, id);
      if (degrees == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.obs_date_time;
      TextView obsDateTime = ViewBindings.findChildViewById(rootView, id);
      if (obsDateTime == null) {
        break missingId;
      }

      id = R.id.obs_humidity_sight;
      TextView obsHumiditySight = ViewBindings.findChildViewById(rootView, id);
      if (obsHumiditySight == null) {
        break missingId;
      }

      id = R.id.wind;
      TextView wind = ViewBindings.findChildViewById(rootView, id);
      if (wind == null) {
        break missingId;
      }

      // This id is camel case (windDirection), unlike the snake-case ids above, and the lookup
      // must match R exactly as spelled.
      id = R.id.windDirection;
      ImageView windDirection = ViewBindings.findChildViewById(rootView, id);
      if (windDirection == null) {
        break missingId;
      }

      // Two TextView pairs and two ImageViews sit side by side in this argument list, so the order
      // must follow the constructor's parameters.
      return new PageActualWeatherBinding((LinearLayout) rootView, degrees, icon, obsDateTime,
          obsHumiditySight, wind, windDirection);
    }
    // Reached only after a break, so id is always the last id tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
