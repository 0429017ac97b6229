/*
 * Settings (drawer): the preferences the app reads (temperature, distance and wind units, the
 * region) as rows that open a single-choice dialog, and the settings menu (tutorial,
 * notifications, feedback, privacy) with a banner for free users. A unit takes effect at once
 * through Units; a new region relaunches the main screen when it resumes.
 */
package com.jaldavia.app.views.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.intro.WeatherplazaIntroActivity;
import com.jaldavia.app.views.base.BaseActivity;

import java.util.Arrays;
import java.util.List;

import app.databinding.FragmentSettingsMenuBinding;
import app.gdpr.consent.ConsentManager;
import app.weather.LocationPreferences;
import app.weather.SessionTracker;
import app.weather.Units;
import billing.SubscriptionManager;

public class SettingsActivity extends BaseActivity {

    /**
     * One object made per screen and handed to Ads.createBannerView with the banner; nothing here
     * reads it.
     */
    private final Object adHolder = new Object();
    /**
     * Assigned in onCreate before any row is built. addChoice reads it when a row is made and
     * again on each tap, and writes the chosen value to it.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        ViewGroup choices = findViewById(R.id.settings_choices);
        // Entries are the labels and values are the stored strings, paired by index: entries[i] is
        // shown for values[i], so both arrays need the same order and length. The default counts
        // as chosen while nothing is saved under the key.
        addChoice(choices, R.string.unit_temperature_title, "unit_temperature", "celsius",
                getResources().getStringArray(R.array.unit_temperature_entries), getResources().getStringArray(R.array.unit_temperature_values));
        addChoice(choices, R.string.unit_distance_title, "unit_distance", "metric",
                getResources().getStringArray(R.array.unit_distance_entries), getResources().getStringArray(R.array.unit_distance_values));
        // The app reads "metric" when no wind unit is saved, which Units takes as Beaufort.
        addChoice(choices, R.string.unit_wind_title, "unit_wind", "beaufort",
                getResources().getStringArray(R.array.unit_wind_entries), getResources().getStringArray(R.array.unit_wind_values));
        // Names and codes come as parallel lists, so the region row shows a country name but saves
        // its code. With the empty default and no saved region, no code matches: the summary stays
        // blank and the dialog opens with nothing checked.
        List<String> countryNames = LocationPreferences.getCountryNames().first;
        List<String> countryCodes = LocationPreferences.getCountryNames().second;
        addChoice(choices, R.string.region_title, getString(R.string.pref_key_region), "",
                countryNames.toArray(new String[0]), countryCodes.toArray(new String[0]));

        FragmentSettingsMenuBinding menu = FragmentSettingsMenuBinding.inflate(getLayoutInflater(), findViewById(R.id.settings_menu), true);
        menu.howToUse.setOnClickListener(v -> startActivity(new Intent(this, WeatherplazaIntroActivity.class)));
        menu.notifications.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())));
        menu.feedback.setOnClickListener(v -> SessionTracker.sendFeedback(this));
        menu.privacy.setOnClickListener(v -> ConsentManager.requestConsentCheck());
        // The banner is added only when the subscription reports ads; otherwise the container
        // stays empty.
        if (SubscriptionManager.Companion.getInstance(this).hasAds()) {
            menu.bannerContainer.addView(Ads.createBannerView(this, Ads.createRequestBuilder(this, Ads.TargetZone.WEERPLAZA_OTHER, null, null).build(),
                    menu.bannerContainer, R.string.zone_banner_header, adHolder));
        }
    }

    /** One row: the title and the chosen entry; a tap offers the entries and saves the value chosen. */
    private void addChoice(ViewGroup parent, int titleRes, String key, String defaultValue, String[] entries, String[] values) {
        // text1 holds the title and text2 the chosen label. The row is not attached here and goes
        // into the parent only once its click handler is set.
        View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(titleRes);
        TextView summary = row.findViewById(android.R.id.text2);
        // indexOf gives -1 when the saved string is not among the values, and the summary is then
        // blank. For example, with values {"metric", "imperial"} and "imperial" saved, checked is
        // 1 and entries[1] is shown.
        int checked = Arrays.asList(values).indexOf(preferences.getString(key, defaultValue));
        summary.setText(checked >= 0 ? entries[checked] : "");
        // The checked index is looked up again at tap time instead of reusing checked, so the
        // dialog marks a value saved by an earlier tap on this row.
        row.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setSingleChoiceItems(entries, Arrays.asList(values).indexOf(preferences.getString(key, defaultValue)), (dialog, which) -> {
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so the next read on this row sees the new value.
                    preferences.edit().putString(key, values[which]).apply();
                    applyUnit(key, values[which]);
                    summary.setText(entries[which]);
                    // A tap on an item both saves and closes; the dialog has no confirm button.
                    dialog.dismiss();
                })
                .show());
        parent.addView(row);
    }

    /** Units as the Application sets them at start, so the weather screens show the new unit. */
    private static void applyUnit(String key, String value) {
        // Only the three unit keys change Units. The region key matches no case, so a new region
        // is only saved here.
        switch (key) {
            case "unit_temperature":
                Units.setTemperatureUnit(value);
                break;
            case "unit_distance":
                Units.setDistanceUnit(value);
                break;
            case "unit_wind":
                Units.setWindUnit(value);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate. Finishing returns to the screen that
        // started this one, and true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
