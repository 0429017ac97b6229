/*
 * Shows up to four part-of-day forecasts side by side, or stacked when the is_landscape resource
 * is true. initViews inflates the layout and gathers the four section views into an array.
 * setForecast then loads a string array resource named after the first forecast's dayPart and
 * gives each section its forecast, index, dayPart and that array.
 */
package weather.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.views.widget.DayPartForecastView;

import java.util.List;

public class DayForecastView extends LinearLayout {
    private DayPartForecastView firstSection;
    private DayPartForecastView secondSection;
    private DayPartForecastView thirdSection;
    private DayPartForecastView fourthSection;

    private DayPartForecastView[] sections;
    /**
     * Caches resource ids by dayPart, so the by-name getIdentifier lookup runs once per distinct
     * dayPart.
     */
    private ArrayMap<String, Integer> dayPartArrayIds = new ArrayMap<>(10);

    public DayForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    void initViews() {
        View.inflate(getContext(), R.layout.day_forecast, this);
        firstSection = findViewById(R.id.section1);
        secondSection = findViewById(R.id.section2);
        thirdSection = findViewById(R.id.section3);
        fourthSection = findViewById(R.id.section4);

        setOrientation(getResources().getBoolean(R.bool.is_landscape) ? VERTICAL : HORIZONTAL);

        sections = new DayPartForecastView[]{
            firstSection,
            secondSection,
            thirdSection,
            fourthSection,
        };
    }

    public void setForecast(List<Forecast> forecasts) {
        // The first forecast's dayPart is used for every section, so an empty list throws here.
        String dayPart = forecasts.get(0).dayPart;
        Integer arrayId = dayPartArrayIds.get(dayPart);
        if (arrayId == null) {
            arrayId = getContext().getResources().getIdentifier(dayPart, "array", getContext().getPackageName());
            dayPartArrayIds.put(dayPart, arrayId);
        }
        String[] conditions = getContext().getResources().getStringArray(arrayId);

        // Binds only min(size, 4) sections. With six forecasts the last two are ignored; with two,
        // sections three and four keep whatever they showed before.
        for (int i = 0; i < forecasts.size() && i < sections.length; i++) {
            sections[i].bindForecast(forecasts.get(i), i, dayPart, conditions);
        }
    }
}
