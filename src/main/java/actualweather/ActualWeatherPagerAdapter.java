/*
 * Feeds a fixed two-page RecyclerView from one LocationData. Each position is also its own view
 * type, so position 0 inflates the observation layout and position 1 inflates the astro layout.
 * onBindViewHolder then picks the bind method by the binding's class, not by the position. The
 * data is read on every bind, so changed values appear only after the adapter is told to rebind.
 * sunAngle and minutes are static, and sunAngle takes the current Calendar as an argument.
 */
package actualweather;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.LocationData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.databinding.PageActualWeatherAstroBinding;
import app.databinding.PageActualWeatherBinding;
import app.weather.Units;
import app.weather.WeatherViews;

/**
 * The two pages of the actual-weather row: page 0 the latest observation (icon, temperature, time,
 * humidity and visibility, wind), page 1 the sun and moon (day length, sun dial, moon phases).
 */
public class ActualWeatherPagerAdapter extends RecyclerView.Adapter<ActualWeatherPagerAdapter.PageHolder> {
  /**
   * These page numbers double as view types, because getItemViewType returns the position.
   */
  private static final int PAGE_OBSERVATION = 0;
  private static final int PAGE_ASTRO = 1;

  private final Context context;
  private final LocationData data;
  private final WeatherViews weatherViews;

  public ActualWeatherPagerAdapter(Context context, LocationData data) {
    this.context = context;
    this.data = data;
    this.weatherViews = new WeatherViews(context);
  }

  @Override
  public int getItemCount() {
    // There are always two pages, even when data.astro is null, in which case bindAstro leaves
    // that page's views untouched.
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // Giving each page its own type means RecyclerView never hands an observation holder to the
    // astro page or the reverse, so the cast in onBindViewHolder holds.
    return position;
  }

  @NonNull
  @Override
  public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new PageHolder(viewType == PAGE_OBSERVATION
        ? PageActualWeatherBinding.inflate(inflater, parent, false)
        : PageActualWeatherAstroBinding.inflate(inflater, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull PageHolder holder, int position) {
    // The holder's binding class was fixed in onCreateViewHolder from the view type, so it tells
    // the two pages apart.
    if (holder.binding instanceof PageActualWeatherBinding) {
      bindObservation((PageActualWeatherBinding) holder.binding, data.obs);
    } else {
      bindAstro((PageActualWeatherAstroBinding) holder.binding, data.astro);
    }
  }

  private void bindObservation(PageActualWeatherBinding page, Forecast obs) {
    page.icon.setImageResource(weatherViews.getIconResId(obs.getCode(), "weather_white_"));
    page.degrees.setText(context.getString(R.string.degrees, WeatherViews.parseTemperature(obs.temperature)));
    Date date = obs.parseDate();
    // parseDate can return null, which leaves the time empty; otherwise the time is shown in the
    // device's 12- or 24-hour format.
    page.obsDateTime.setText(date != null ? DateFormat.getTimeFormat(context).format(date) : "");
    page.obsHumiditySight.setText(context.getString(R.string.humidity_sight, obs.humidity, obs.visibility));
    // The wind text is the direction label, a space, then the speed formatted in the current wind
    // unit.
    page.wind.setText(WeatherViews.getDirectionLabel(context, obs.windDirection) + " "
        + Units.formatWind(obs, Units.getWindUnit()));
    page.windDirection.setImageResource(R.drawable.wind_direction);
    // The arrow drawable is rotated by the degrees that match the wind direction.
    page.windDirection.setRotation(WeatherViews.getDirectionDegrees(obs.windDirection));
  }

  private void bindAstro(PageActualWeatherAstroBinding page, LocationData.Astro astro) {
    // With no astro data, the views keep whatever they already show.
    if (astro == null) {
      return;
    }
    page.dayLength.setText(context.getString(R.string.day_length, astro.dayLength));
    page.sunDial.setSunTimes(astro.sunrise, astro.sunset);
    page.sunDial.setAngle(sunAngle(astro.sunrise, astro.sunset, Calendar.getInstance()));
    // There are four slots: phases beyond the fourth are ignored, and slots without a phase are
    // cleared.
    android.widget.TextView[] phaseViews = {page.moonPhase1, page.moonPhase2, page.moonPhase3, page.moonPhase4};
    List<LocationData.MoonPhase> phases = astro.moonPhases;
    for (int i = 0; i < phaseViews.length; i++) {
      if (phases != null && i < phases.size()) {
        LocationData.MoonPhase phase = phases.get(i);
        // This looks up a string resource named "moon_" plus the phase, so a phase "x" looks for
        // moon_x. A result of 0 means no such resource, and the raw phase text is shown instead.
        int nameRes = context.getResources().getIdentifier("moon_" + phase.phase, "string", context.getPackageName());
        phaseViews[i].setText((nameRes != 0 ? context.getString(nameRes) : phase.phase) + "\n" + phase.date);
      } else {
        phaseViews[i].setText("");
      }
    }
  }

  /**
   * The sun's place on the dial: 0 at sunrise (left), 180 at sunset (right), clamped outside the
   * day. Times are "HH:mm"; a missing time puts the sun at the top (90).
   */
  static float sunAngle(String sunrise, String sunset, Calendar now) {
    // minutes returns -1 for a missing time, which the check below catches.
    int rise = minutes(sunrise);
    int set = minutes(sunset);
    // A missing sunrise, or a sunset not after sunrise (equal times, a missing sunset, or a sunset
    // past midnight), puts the sun at 90.
    if (rise < 0 || set <= rise) {
      return 90;
    }
    int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    // Example: sunrise 06:00 is 360 and sunset 18:00 is 1080, so noon (720) gives 180*360/720 =
    // 90; 05:00 gives a negative value, clamped to 0. The float 180f keeps the division from
    // truncating.
    return Math.max(0, Math.min(180, 180f * (current - rise) / (set - rise)));
  }

  /**
   * Reads hours and minutes from the first two colon-separated parts, so " 7 : 05" gives 425.
   * Parts that are not integers throw NumberFormatException.
   */
  private static int minutes(String time) {
    if (time == null || time.indexOf(':') < 0) {
      return -1;
    }
    String[] parts = time.split(":");
    return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
  }

  static class PageHolder extends RecyclerView.ViewHolder {
    /**
     * The binding is held as a ViewBinding so one holder class serves both layouts;
     * onBindViewHolder casts it back.
     */
    final ViewBinding binding;

    PageHolder(ViewBinding binding) {
      super(binding.getRoot());
      this.binding = binding;
    }
  }
}
