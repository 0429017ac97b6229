/*
 * Shows one day-part forecast. The constructor inflates R.layout.single_day_part_forecast into
 * this layout and keeps its child views, and bindForecast then writes a Forecast into them. The
 * background color comes from a per-category color array, picked by the same index as the header.
 * The wind row shows either a direction label with a wind drawable or a no-wind placeholder.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Forecast;

import app.weather.Units;
import app.weather.WeatherViews;

public class DayPartForecastView extends LinearLayout {

    private WeatherViews weatherHelper;
    private TextView headerView;
    private TextView rainfallView;
    private ImageView weatherIconView;
    private TextView windView;
    private TextView temperatureView;
    private TextView sunPercentageView;

    public DayPartForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.single_day_part_forecast, this);
        windView = (TextView) findViewById(R.id.wind);
        headerView = (TextView) findViewById(R.id.header);
        rainfallView = (TextView) findViewById(R.id.rainfall);
        sunPercentageView = (TextView) findViewById(R.id.sun_percentage);
        temperatureView = (TextView) findViewById(R.id.temperature);
        weatherIconView = (ImageView) findViewById(R.id.weather_icon);
        weatherHelper= new WeatherViews(getContext());

    }

    /**
     * Maps a category to the resource id of its color array. It is static, so all instances share
     * it and the name lookup runs only once per category.
     */
    private static ArrayMap<String, Integer> iconColorCache = new ArrayMap<String, Integer>(25);

    /**
     * index picks both the header and the color, so it must fit within headers and within the
     * category's array. A category with no "_color" array throws IllegalStateException after the
     * header has already been set.
     */
    public void bindForecast(Forecast forecast, int index, String category, String[] headers) {
        headerView.setText(headers[index]);

        Integer id = iconColorCache.get(category);
        if (id == null) {
            // Looks up an array resource named category + "_color" in this package; getIdentifier
            // gives 0 when no such resource exists.
            id = getContext().getResources().getIdentifier(category + "_color", "array", getContext().getPackageName());
            if (id == 0) throw new IllegalStateException();
            iconColorCache.put(category, id);
        }

        int[] colorsList = getContext().getResources().getIntArray(id);
        setBackgroundColor(colorsList[index]);

        temperatureView.setText(getContext().getString(R.string.degrees, WeatherViews.parseTemperature(forecast.temperature)));

        if (WeatherViews.isSnow(forecast.getCode(), forecast.temperature)) {
            rainfallView.setText(getContext().getString(R.string.snow_height_cm, forecast.precip));
            rainfallView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.snow_white_small), null, null, null);
        } else {
            rainfallView.setText(getContext().getString(R.string.rain_mm, forecast.precip));
        }
        sunPercentageView.setText(getResources().getString(R.string.probability, forecast.sunPercentage));
        // The label is hidden but still takes its space when the percentage is null or "0".
        // equalsIgnoreCase returns false for null, so the null case falls to the second test.
        sunPercentageView.setVisibility("0".equalsIgnoreCase(forecast.sunPercentage) || forecast.sunPercentage == null
                ? View.INVISIBLE : View.VISIBLE);

        weatherIconView.setImageResource(weatherHelper.getIconResId(forecast.getCode(), "weather_white_"));
        // direction is null when there is no wind direction; an unknown code comes back as "!"
        // plus the code.
        String direction = (forecast.windDirection != null) ? WeatherViews.getDirectionLabel(getContext(), forecast.windDirection) : null;
        // Wind is shown unless direction is the wind_none label or the force is exactly 0. A null
        // force still counts as wind.
        if (!getContext().getString(R.string.wind_none).equals(direction) && (forecast.windForce == null || forecast.windForce.floatValue() != 0.0)) {
            String value = Units.formatWind(forecast, Units.getWindUnit());
            Drawable drawable = weatherHelper.getWindDrawable(R.color.wind_tint_white, forecast.windDirection, value);
            // setCompoundDrawables draws with the drawable's own bounds, hence the square
            // wind_icon_size box. A null drawable simply clears the top slot.
            int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.wind_icon_size);
            if (drawable != null) {
                drawable.setBounds(0, 0, iconSize, iconSize);
            }
            windView.setCompoundDrawables(null, drawable, null, null);

            // With no direction, the wind drawable is swapped for the placeholder at its intrinsic
            // size, and the text becomes a single space.
            if (forecast.windDirection == null) {
                windView.setVisibility(View.VISIBLE);
                windView.setText(" ");
                windView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_wind_placeholder, 0, 0);
            } else if (!direction.startsWith("!")) {
                windView.setVisibility(View.VISIBLE);
                windView.setText(direction);
            }
        } else {
            // Calm case: the placeholder goes on top with the no_wind text. Visibility is not
            // changed here.
            Drawable drawable = getResources().getDrawable(R.drawable.no_wind_placeholder);
            windView.setCompoundDrawables(null, drawable, null, null);
            windView.setText(getContext().getString(R.string.no_wind));
        }
    }

}
