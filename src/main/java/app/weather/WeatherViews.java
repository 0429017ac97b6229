/*
 * Builds forecast row views and the icons inside them. Two static tables, filled once when the
 * class loads, map wind direction codes to label string resources and those resources to
 * RotateDrawable levels. The label, degree and wind-icon methods all look codes up through these
 * tables. Each instance caches weather icon ids and wind drawables for its lifetime. createView
 * attaches a ForecastViewHolder so callers can reach a row's child views without searching again.
 */
package app.weather;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaldavia.app.R;
import com.jaldavia.app.views.widget.ForecastTemperatureView;

import java.util.Objects;

import weather.views.TextIconDrawable;

public class WeatherViews {

    /**
     * getDirectionDegrees treats a level of 10000 as a full 360-degree turn; VAR and STIL have
     * labels but no entry in this table.
     */
    private static final ArrayMap<Integer, Integer> directionLevelByRes = new ArrayMap<>(32);
    private static final ArrayMap<String, Integer> directionResByCode = new ArrayMap<>(32);

    static {
        directionLevelByRes.put(R.string.wind_n, 0);
        directionLevelByRes.put(R.string.wind_nno, 0x26D);
        directionLevelByRes.put(R.string.wind_nnw, 0x238B);
        directionLevelByRes.put(R.string.wind_no, 0x4BF);
        directionLevelByRes.put(R.string.wind_nw, 0x2139);
        directionLevelByRes.put(R.string.wind_o, 0x9C4);
        directionLevelByRes.put(R.string.wind_ono, 0x711);
        directionLevelByRes.put(R.string.wind_ozo, 0xBEB);
        directionLevelByRes.put(R.string.wind_w, 0x1D4C);
        directionLevelByRes.put(R.string.wind_wnw, 0x1EE7);
        directionLevelByRes.put(R.string.wind_wzw, 0x1A0D);
        directionLevelByRes.put(R.string.wind_z, 0x1388);
        directionLevelByRes.put(R.string.wind_zo, 0xE3D);
        directionLevelByRes.put(R.string.wind_zw, 0x17BB);
        directionLevelByRes.put(R.string.wind_zzo, 0x108F);
        directionLevelByRes.put(R.string.wind_zzw, 0x1569);

        directionResByCode.put("N", R.string.wind_n);
        directionResByCode.put("NNO", R.string.wind_nno);
        directionResByCode.put("NNW", R.string.wind_nnw);
        directionResByCode.put("NO", R.string.wind_no);
        directionResByCode.put("NW", R.string.wind_nw);
        directionResByCode.put("O", R.string.wind_o);
        directionResByCode.put("ONO", R.string.wind_ono);
        directionResByCode.put("OZO", R.string.wind_ozo);
        directionResByCode.put("W", R.string.wind_w);
        directionResByCode.put("WNW", R.string.wind_wnw);
        directionResByCode.put("WZW", R.string.wind_wzw);
        directionResByCode.put("Z", R.string.wind_z);
        directionResByCode.put("ZO", R.string.wind_zo);
        directionResByCode.put("ZW", R.string.wind_zw);
        directionResByCode.put("ZZO", R.string.wind_zzo);
        directionResByCode.put("ZZW", R.string.wind_zzw);
        directionResByCode.put("VAR", R.string.wind_var);
        directionResByCode.put("STIL", R.string.wind_none);
    }

    private final Context context;
    /**
     * Keyed by prefix plus the lowercased id; it also holds 0 for names with no drawable, so
     * failed lookups are not repeated.
     */
    private final ArrayMap<String, Integer> weatherIconIds = new ArrayMap<>(32);
    private final ArrayMap<String, Drawable> drawableCache = new ArrayMap<>(32);

    public WeatherViews(Context context) {
        this.context = context;
    }

    public static int parseTemperature(String temperature) {
        double temp = Double.parseDouble(Objects.requireNonNull(temperature));
        // Reads the text as Celsius, converts it to the chosen unit and truncates toward zero:
        // "21.6" gives 21 in Celsius, and 21.6 * 1.8 + 32 = 70.88, so 70 in Fahrenheit. Null
        // throws NullPointerException and non-numeric text throws NumberFormatException.
        return (int) Units.temperatureUnit.convert(temp);
    }

    public static String getDirectionLabel(Context context, String direction) {
        Integer res = directionResByCode.get(direction);
        if (res != null) {
            return context.getString(res);
        }
        // An unmapped code comes back with a "!" prefix instead of failing, so the raw code stays
        // visible in the label; "X" gives "!X".
        return "!" + direction;
    }

    /**
     * The arrow's rotation in degrees, the same turn as the level getWindDrawable sets; VAR and
     * STIL give 0. Unknown codes are logged to Logcat and Crashlytics, then 0 is returned.
     */
    public static int getDirectionDegrees(String direction) {
        Integer res = directionResByCode.get(direction);
        if (res == null) {
            Log.e("WeatherViews", "No mapping for wind direction " + direction);
            FirebaseCrashlytics.getInstance().log("No mapping for wind direction " + direction);
            FirebaseCrashlytics.getInstance().recordException(new Exception("No mapping for wind direction"));
            return 0;
        } else {
            Integer level = directionLevelByRes.get(res);
            // The multiplication comes before the division, so only the final result is truncated.
            return level != null ? level * 360 / 10000 : 0;
        }
    }

    /**
     * Returns whether a forecast shows snow. A negative temperature means snow; otherwise the
     * forecast code decides.
     *
     * @param code        Forecast code
     * @param temperature Forecast temperature
     * @return a boolean of whether the forecast shows snow.
     */
    public static boolean isSnow(String code, String temperature) {
        //first check the temperature
        if ((temperature != null) && temperature.length() > 0) {
            // A leading '-' decides without parsing, so even a non-numeric value like "-x" counts
            // as snow.
            if (temperature.charAt(0) == '-') {
                return true;
            }
            try {
                double temperatureValue = Double.parseDouble(temperature);
                if (temperatureValue < 0) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        //then check the forecast code
        return (code != null) && (code.startsWith("P") || code.startsWith("O"));
    }

    public View createView(ViewGroup parent) {
        // attachToRoot is false, so the parent supplies layout params but the caller adds the view
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.forecast_weather, parent, false);
        ForecastViewHolder holder = new ForecastViewHolder(view);
        // The holder rides on the view's tag, so a reused view can get it back with getTag.
        view.setTag(holder);
        return view;
    }

    public int getWeatherIconRes(String weatherId) {
        return getIconResId(weatherId, "weather_");
    }

    public int getIconResId(String weatherId, String prefix) {
        Integer iconId = weatherIconIds.get(prefix + weatherId.toLowerCase());
        if (iconId == null) {
            // getIdentifier returns 0 when no drawable has that name; for "A1" with prefix
            // "weather_" the name looked up is "weather_a1".
            iconId = context.getResources().getIdentifier(prefix + weatherId.toLowerCase(), "drawable", context.getPackageName());
            weatherIconIds.put(prefix + weatherId.toLowerCase(), iconId);
        }
        return iconId;
    }

    public Drawable getWindDrawable(@ColorRes int iconTintColor, String windDirection, String windSpeed) {
        if ((windDirection == null) || (windSpeed == null)) {
            Log.e("WeatherViews", "windDirection = " + windDirection + " windForce = " + windSpeed);
            return context.getResources().getDrawable(R.drawable.no_wind_placeholder);
        }

        String cacheKey = windDirection + windSpeed;
        Drawable drawable = drawableCache.get(cacheKey);
        int directionRes = directionResByCode.get(windDirection) != null ? directionResByCode.get(windDirection) : 0;
        // A speed of exactly "0" forces the VAR icon whatever the direction, even for an unmapped
        // code; "0.0" does not match.
        if (windSpeed.equals("0")) {
            directionRes = R.string.wind_var;
        }

        if (drawable == null) {
            // An unknown direction caches nothing, and the method returns the placeholder.
            if (directionRes != 0) {
                if (directionRes == R.string.wind_var) {
                    drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.wind_var, null);
                } else {
                    // The wind_direction resource must be a RotateDrawable or the cast throws;
                    // mutate gives this arrow its own state, so setting its level does not turn
                    // other arrows loaded from the same resource.
                    RotateDrawable rotateDrawable = (RotateDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.wind_direction, null).mutate();
                    Integer arrowLevel = directionLevelByRes.get(directionRes);
                    if (arrowLevel != null) {
                        rotateDrawable.setLevel(arrowLevel);
                    } else {
                        rotateDrawable.setLevel(0);
                    }

                    TextIconDrawable textDrawable = new TextIconDrawable(context, windSpeed, iconTintColor);

                    // LayerDrawable draws its layers in array order, so the speed text sits on top
                    // of the rotated arrow.
                    drawable = new LayerDrawable(new Drawable[]{rotateDrawable, textDrawable});
                }

                drawableCache.put(cacheKey, drawable);
            }
        }

        if (drawable != null) {
            // The arrow's level is read before mutate and set again after it, so the returned
            // drawable keeps its rotation.
            int level = drawable instanceof LayerDrawable ? ((LayerDrawable) drawable).getDrawable(0).getLevel() : 0;
            drawable = drawable.mutate();
            if (drawable instanceof LayerDrawable) {
                ((LayerDrawable) drawable).getDrawable(0).setLevel(level);
            }
            // The tint is applied on every call, cache hits included; SRC_IN paints the drawable's
            // visible pixels in that color.
            drawable.setColorFilter(context.getResources().getColor(iconTintColor), PorterDuff.Mode.SRC_IN);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.no_wind_placeholder);
        }

        return drawable;
    }

    public static class ForecastViewHolder {
        public TextView header;
        public ImageView weatherIcon;
        public TextView wind;
        public ForecastTemperatureView temperature;
        public TextView sunPercentage;
        public TextView rainPercentage;

        /**
         * Looks up each child once per inflated row; an id missing from the layout leaves that
         * field null.
         */
        public ForecastViewHolder(View root) {
            this.header = root.findViewById(R.id.header);
            this.weatherIcon = root.findViewById(R.id.weather_icon);
            this.sunPercentage = root.findViewById(R.id.sun_percentage);
            this.rainPercentage = root.findViewById(R.id.rain_percentage);
            this.wind = root.findViewById(R.id.wind);
            this.temperature = root.findViewById(R.id.temperature);
        }
    }
}
