/*
 * Shows a day's minimum and maximum temperature. The constructor inflates
 * R.layout.forecast_temperature and keeps its two TextViews. bindTemperatures fills them, and
 * setTemperatures just forwards to it.
 */
package com.jaldavia.app.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavia.app.R;

import app.weather.WeatherViews;

public class ForecastTemperatureView extends LinearLayout {


    private TextView minView;
    private TextView maxView;

    public ForecastTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.forecast_temperature, this);
        minView = (TextView) findViewById(R.id.min_degrees);
        maxView = (TextView) findViewById(R.id.max_degrees);
    }


    public void bindTemperatures(String minTemperature, String maxTemperature) {

        // Both values go through WeatherViews.parseTemperature and then the degrees format string,
        // the same formatting DayPartForecastView uses.
        minView.setText(getContext().getString(R.string.degrees, WeatherViews.parseTemperature(minTemperature)));
        maxView.setText(getContext().getString(R.string.degrees, WeatherViews.parseTemperature(maxTemperature)));
    }

    /** The name the day rows call bindTemperatures by. */
    public void setTemperatures(String minTemperature, String maxTemperature) {
        bindTemperatures(minTemperature, maxTemperature);
    }


}
