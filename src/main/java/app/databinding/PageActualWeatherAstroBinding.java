/*
 * View binding for the page_actual_weather_astro layout with a LinearLayout root. inflate builds
 * the layout without attaching it, optionally adds it to a parent, and passes the root to bind.
 * bind looks up the day-length text, four moon-phase texts and a SunDialView, in that order. It
 * throws a NullPointerException naming the first id that is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;
import com.jaldavia.app.views.widget.SunDialView;

public final class PageActualWeatherAstroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dayLength;

  /**
   * The four moon-phase fields map one to one onto the ids moon_phase_1 to moon_phase_4, in the
   * same order.
   */
  @NonNull
  public final TextView moonPhase1;

  @NonNull
  public final TextView moonPhase2;

  @NonNull
  public final TextView moonPhase3;

  @NonNull
  public final TextView moonPhase4;

  @NonNull
  public final SunDialView sunDial;

  private PageActualWeatherAstroBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dayLength, @NonNull TextView moonPhase1, @NonNull TextView moonPhase2,
      @NonNull TextView moonPhase3, @NonNull TextView moonPhase4, @NonNull SunDialView sunDial) {
    this.rootView = rootView;
    this.dayLength = dayLength;
    this.moonPhase1 = moonPhase1;
    this.moonPhase2 = moonPhase2;
    this.moonPhase3 = moonPhase3;
    this.moonPhase4 = moonPhase4;
    this.sunDial = sunDial;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageActualWeatherAstroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the LinearLayout root, not the parent.
    View root = inflater.inflate(R.layout.page_actual_weather_astro, parent, false);
    if (attachToParent) {
      // A null parent is only valid when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageActualWeatherAstroBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks to the shared throw below, and id still holds the id being
    // searched.
    missingId: {
      id = R.id.day_length;
      TextView dayLength = ViewBindings.findChildViewById(rootView, id);
      if (dayLength == null) {
        break missingId;
      }

      // These lookups run in numeric order, so if several moon-phase views are missing, the
      // message names the lowest-numbered one.
      id = R.id.moon_phase_1;
      TextView moonPhase1 = ViewBindings.findChildViewById(rootView, id);
      if (moonPhase1 == null) {
        break missingId;
      }

      id = R.id.moon_phase_2;
      TextView moonPhase2 = ViewBindings.findChildViewById(rootView, id);
      if (moonPhase2 == null) {
        break missingId;
      }

      id = R.id.moon_phase_3;
      TextView moonPhase3 = ViewBindings.findChildViewById(rootView, id);
      if (moonPhase3 == null) {
        break missingId;
      }

      id = R.id.moon_phase_4;
      TextView moonPhase4 = ViewBindings.findChildViewById(rootView, id);
      if (moonPhase4 == null) {
        break missingId;
      }

      id = R.id.sun_dial;
      // If the view under sun_dial is not a SunDialView, the assignment throws ClassCastException
      // rather than returning null.
      SunDialView sunDial = ViewBindings.findChildViewById(rootView, id);
      if (sunDial == null) {
        break missingId;
      }

      // The constructor takes the four moon-phase views in numbered order, and swapping two of
      // them would still compile.
      return new PageActualWeatherAstroBinding((LinearLayout) rootView, dayLength, moonPhase1,
          moonPhase2, moonPhase3, moonPhase4, sunDial);
    }
    // getResourceName turns the failing numeric id into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
