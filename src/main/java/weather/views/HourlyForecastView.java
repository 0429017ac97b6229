/*
 * Renders one hourly forecast entry: time, precipitation amount, condition icon, temperature and a
 * wind drawable. setForecast fills every view from a Forecast, and the setters change tint, text
 * color, wind visibility or the time label. setIconTintColor only takes effect on the rain icon at
 * the next setForecast call.
 */
package weather.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Forecast;

import java.text.SimpleDateFormat;

import app.weather.Units;
import app.weather.WeatherViews;

public class HourlyForecastView extends LinearLayout {
    private TextView timeView;
    private TextView rainView;
    private ImageView iconView;
    private TextView temperatureView;
    private ImageView windView;

    @ColorRes
    private int windTintColor = R.color.wind_tint_gray;

    private WeatherViews weatherIcons;
    /**
     * Formats times as 24-hour hours and minutes, e.g. 14:05, using the default locale and time
     * zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Null leaves the rain icon with its own tint.
     */
    private Integer iconTint;

    public HourlyForecastView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.hourly_forecast_single, this);

        timeView = findViewById(R.id.time);
        rainView = findViewById(R.id.rain_percentage);
        iconView = findViewById(R.id.weather_icon);
        temperatureView = findViewById(R.id.temperature);
        windView = findViewById(R.id.wind);
        weatherIcons = new WeatherViews(getContext());
    }

    /**
     * An unparsable probability such as "n/a" becomes 0 instead of throwing, which keeps the rain
     * view hidden.
     */
    private int parseIntOrZero(String probability) {
        try {
            return Integer.parseInt(probability);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setForecast(Forecast forecast) {
        timeView.setText(timeFormat.format(forecast.parseDate()));

        // Only show precipitation if the probability is at least 30%
        String probability = forecast.precipProbability;
        // For example "45" shows rain, while "20", "abc" or null hide it.
        boolean showRain = (probability != null) && parseIntOrZero(probability) >= 30;

        if (showRain) {
            rainView.setVisibility(VISIBLE);
            // Amounts below 1, e.g. 0.4, use the float_1_decimal string; 1 and above use
            // float_rounded.
            if (forecast.precip < 1) {
                rainView.setText(getContext().getString(R.string.float_1_decimal, forecast.precip));
            } else {
                rainView.setText(getContext().getString(R.string.float_rounded, forecast.precip));
            }
        } else {
            // INVISIBLE keeps the row's spacing; a later forecast with rain shows it again.
            rainView.setVisibility(INVISIBLE);
        }

        if (iconTint != null) {
            // Tints the left compound drawable. This runs on every call, so a tint that is set
            // once is applied again on each rebind.
            DrawableCompat.setTint(rainView.getCompoundDrawables()[0], iconTint);
        }

        iconView.setImageResource(weatherIcons.getWeatherIconRes(forecast.getCode()));

        String temperature;
        // A missing temperature sets null text, clearing the previous entry's value rather than
        // keeping it.
        if (forecast.temperature != null) {
            int roundedTemperature = WeatherViews.parseTemperature(forecast.temperature);
            temperature = getContext().getString(R.string.degrees, roundedTemperature);
        } else {
            temperature = null;
        }
        temperatureView.setText(temperature);

        // The wind value is formatted in the unit returned by Units.getWindUnit() and drawn into
        // one image together with the direction.
        String windValue = Units.formatWind(forecast, Units.getWindUnit());
        windView.setImageDrawable(weatherIcons.getWindDrawable(R.color.hourly_text_color, forecast.windDirection, windValue));
    }

    public void setIconTintColor(Integer iconTint) {
        this.iconTint = iconTint;
    }

    public void setShowWind(boolean visible) {
        // GONE, unlike INVISIBLE, lets the row reclaim the wind icon's space.
        windView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTextColor(int textColor) {
        this.timeView.setTextColor(textColor);
        this.rainView.setTextColor(textColor);
        this.temperatureView.setTextColor(textColor);
    }

    /**
     * Replaces the formatted time with a fixed string; a later setForecast overwrites it again.
     */
    public void setTime(@StringRes int stringRes) {
        timeView.setText(stringRes);
    }
}
