/*
 * Builds the rows of one location's local weather list and serves them to a list view as a
 * BaseAdapter. populateItems turns the location data and the meteorologist response into an
 * ordered list of typed items. getView creates a row for an item's type when no recycled view is
 * given, then binds the item's payload into it. Rows keep their sub-views in tags or holder
 * objects set at creation, which the bind methods read back. The hourly strip and the inner pager
 * of current conditions switch input on the outer pager and the swipe-to-refresh layout, so
 * horizontal drags and pull-to-refresh don't compete for one gesture, while clicks go to weakly
 * held listeners or open a web view activity.
 */
package com.jaldavia.app.views.localweather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import app.databinding.AlertRowBinding;
import app.databinding.LocalClimateBinding;
import app.databinding.MeteoBlockBinding;
import app.databinding.SplashFlashRowBinding;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.model.MeteoBlockResponse;
import com.jaldavia.app.model.MeteoWarning;
import com.jaldavia.app.model.Warning;
import com.jaldavia.app.model.WarningElement;
import com.jaldavia.app.views.webview.NativeAdsWebViewActivity;
import app.weather.Units;
import app.weather.WeatherViews;
import weather.views.DayForecastView;
import weather.views.HourlyForecastView;
import com.rd.PageIndicatorView;

import actualweather.ActualWeatherPagerAdapter;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class LocalWeatherAdapter extends BaseAdapter {

    /**
     * Each TYPE_ value is both the tag of a ListItem and the view type reported to the list, so it
     * must stay below TYPE_COUNT for view recycling to work.
     */
    private static final int TYPE_WARNING = 1;

    private static final int TYPE_FORECAST = 2;

    private static final int TYPE_AD = 3;

    /**
     * Ad row placed among the daily forecasts; populateItems marks it highlighted, so createAdRow
     * hides it until the ad loads and draws a separator under it.
     */
    private static final int TYPE_AD_PADDED = 9;

    private static final int TYPE_DAYPART = 4;
    private static final int TYPE_HOURLY = 6;
    private static final int TYPE_ACTUAL_WEATHER = 7;
    private static final int TYPE_WARNING_ELEMENT = 8;
    private static final int TYPE_FAVORITE = 10;
    private static final int TYPE_FORECAST_REPORT = 11;
    private static final int TYPE_CLIMATE = 12;
    // View types run from 0 to TYPE_CLIMATE, so the count is one more than the highest type.
    private static final int TYPE_COUNT = 13;

    /**
     * Cap on hourly entries shown: with 48 hourly forecasts only the first 36 become the hourly
     * row, which then holds 36 views and 35 separators.
     */
    private static final int HOURLY_FORECASTS_COUNT = 36;
    private final boolean showClimate;
    private final Ads.TargetZone targetZone;
    private final WeatherViews viewFactory;
    private final List<ListItem> items;
    private final FragmentManager fragmentManager;
    private final LayoutInflater inflater;
    private final Context context;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Four density-independent pixels converted to pixels, e.g. 8 px at a density of 2.0; used as
     * the plain ad row's minimum height and as ad padding.
     */
    private final int adPadding;
    /**
     * The outer pager that holds this list; setPagerInputEnabled switches its touch input while
     * the hourly strip or the inner pager is dragged. May be null.
     */
    public ViewPager2 pager;
    private LocationData locationData;
    private String countryCode;
    private Map<String, String> adParams;
    /**
     * Set by populateItems when a merged warning row comes before the splash and flash row;
     * createWarningRow reads it to choose that row's top padding.
     */
    private boolean hasWarningElement;
    private boolean showWarning = false;
    private int selectedIndex = 0;
    private int adSlotIndex;
    private final int adSlotId;
    private Object adTarget;
    /**
     * Listeners are held weakly, so the adapter doesn't keep its owner alive; each callback is
     * skipped once the reference has been cleared.
     */
    private final WeakReference<FavoriteListener> favoriteListenerRef;
    private final WeakReference<LocationActionListener> locationListenerRef;
    /**
     * Null means no favorite row is added; otherwise it is the switch state, updated whenever the
     * user toggles the switch.
     */
    private Boolean showFavorite;
    /**
     * hourlyBuilt and forecastSet let the hourly and daypart rows bind once per populateItems
     * call; both are cleared again when a fresh row view is created, since that view starts empty.
     */
    private boolean hourlyBuilt;
    private boolean forecastSet;
    private String upperCaseName;
    /**
     * Last touch position inside the hourly strip; onHourlyTouch replaces it on every accepted
     * move, so each check compares with the previous event, not the first.
     */
    float touchStartX, touchStartY;

    /**
     * Fields are assigned before populateItems runs at the end, because that method reads context,
     * adSlotIndex, adSlotId, showFavorite and showClimate. adTarget is only set later through
     * setAdTarget, so ad rows created before that call get null.
     */
    public LocalWeatherAdapter(final Context context, final FragmentManager fragmentManager, LocationData locationData, MeteoBlockResponse forecast,
                               final boolean showWarning, final Ads.TargetZone targetZone, final int adSlotIndex, final int adSlotId, final Boolean showFavorite,
                               final FavoriteListener favoriteListener, final LocationActionListener locationListener, SwipeRefreshLayout swipeRefreshLayout,
                               ViewPager2 pager, boolean showAds, Map<String, String> adParams, boolean showClimate) {
        favoriteListenerRef = new WeakReference<>(favoriteListener);
        locationListenerRef = new WeakReference<>(locationListener);
        this.showFavorite = showFavorite;
        this.context = context;
        this.targetZone = targetZone;
        viewFactory = new WeatherViews(context);
        items = new ArrayList<>(30);
        this.fragmentManager = fragmentManager;
        this.adSlotIndex = adSlotIndex;
        this.adSlotId = adSlotId;
        this.inflater = LayoutInflater.from(context);
        this.adParams = adParams;
        this.refreshLayout = swipeRefreshLayout;
        this.pager = pager;
        this.showClimate = showClimate;
        adPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.getResources().getDisplayMetrics());
        populateItems(locationData, forecast, showWarning, showAds);
    }

    /**
     * Read only when an ad row is created; ad rows that already exist keep the target they were
     * built with.
     */
    public void setAdTarget(Object adTarget) {
        this.adTarget = adTarget;
    }

    /**
     * Rebuilds the whole item list in display order: favorite switch, merged warning, splash and
     * flash row, current conditions, hourly strip, ad, dayparts, meteorologist report, daily
     * forecasts with a second ad, then climate. data and data.geo must be non-null. Ends with
     * notifyDataSetChanged so the list rebinds every row.
     */
    public void populateItems(LocationData data, MeteoBlockResponse response, boolean showWarning,
                              boolean showAds) {
        // An unset region preference reads as an empty string, which matches neither nl nor be, so
        // the report row is then left out.
        String region = PreferenceManager.getDefaultSharedPreferences(context).getString
                (context.getString(R.string.pref_key_region), "");

        // Cleared so the hourly and daypart rows bind the new data instead of being skipped as
        // already built.
        hourlyBuilt = false;
        forecastSet = false;
        locationData = data;
        countryCode = data.geo.countryCode;
        this.showWarning = showWarning;

        items.clear();

        // Null-safe, case-insensitive test; the result is also the payload of the favorite row.
        boolean countryNL = locationData.geo.countryCode != null && locationData.geo.countryCode.equalsIgnoreCase("nl");

        if (showFavorite != null) {
            items.add(new ListItem(TYPE_FAVORITE, countryNL));
        }

        this.hasWarningElement = false;
        // A merged warning row appears only when warnings are shown and at least one element is
        // red, orange or yellow; the splash and flash row below is added in every case.
        if (this.showWarning && locationData.meteoWarning != null) {
            final WarningElement mergedWarning = mergeWarnings(locationData.meteoWarning.elements);
            if (mergedWarning != null) {
                this.hasWarningElement = true;
                items.add(new ListItem(TYPE_WARNING_ELEMENT, mergedWarning));
            }
        }

        items.add(new ListItem(TYPE_WARNING, null));

        upperCaseName = data.geo.name != null ? data.geo.name.toUpperCase() : null;

        // Current conditions are shown only when every field the slider needs is present; one
        // missing field drops the whole row.
        if (data.obs != null && data.obs.parseDate() != null && data.obs.getCode() != null
                && data.obs.windDirection != null && data.obs.windForce != null && data.obs.temperature != null) {
            items.add(new ListItem(TYPE_ACTUAL_WEATHER, data));
        }

        if (locationData.hourly != null && !locationData.hourly.isEmpty()) {
            // subList gives a view of the first 36 entries, not a copy, so the row reads the
            // location's own list.
            List<Forecast> hourly = locationData.hourly.size() > HOURLY_FORECASTS_COUNT ?
                    locationData.hourly.subList(0, HOURLY_FORECASTS_COUNT) : locationData.hourly;
            items.add(new ListItem(TYPE_HOURLY, hourly));
        }

        // Ad slot values are string resource ids; zero or less means there is no slot.
        if (this.adSlotIndex > 0 && showAds) {
            items.add(new ListItem(TYPE_AD, this.adSlotIndex));
        }

        if (data.daypart != null && !data.daypart.isEmpty()) {
            items.add(new ListItem(TYPE_DAYPART, data.daypart));
        }
        // The meteorologist report needs both a location in the Netherlands and a region
        // preference of nl or be, in any letter case.
        if (countryNL && (region.toLowerCase().equals("nl") || region.toLowerCase().equals("be"))) {
            items.add(new ListItem(TYPE_FORECAST_REPORT, response));
        }

        if (data.fullday != null && !data.fullday.isEmpty()) {
            for (int i = 0; i < data.fullday.size(); i++) {
                // The padded ad goes before the fourth day, so with ten days the rows read day 1
                // to 3, ad, day 4 to 10; with fewer than four days there is no second ad.
                if (i == 3 && adSlotId > 0 && showAds) {
                    ListItem item = new ListItem(TYPE_AD_PADDED, adSlotId);
                    item.highlighted = true;
                    items.add(item);
                }

                // From the ninth day on, sun minutes are set to -1 in the model itself, which
                // makes bindDayRow show only the sun percentage for those days.
                if (i > 7) {
                    data.fullday.get(i).sunMinutes = -1;
                }
                items.add(new ListItem(TYPE_FORECAST, data.fullday.get(i)));
            }
        }

        if (showClimate)
            items.add(new ListItem(TYPE_CLIMATE, data));

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).payload;
    }

    /**
     * Ids are positions, so they change whenever the list is rebuilt.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Only warning element rows, and rows whose type value is 5, report as enabled; all other rows
     * take no clicks through the list.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_WARNING_ELEMENT || getItemViewType(position) == 5;
    }

    /**
     * Works in two steps: create a row for the item's type when needed, then bind the payload into
     * it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        View result = convertView;

        // A null convertView leads to creation. A recycled view is assumed to match this item's
        // type because getItemViewType reports it; a warning element row is always created anew,
        // because its layout and colour follow the warning's colour.
        if (result == null || item.type == TYPE_WARNING_ELEMENT) {
            switch (item.type) {
                case TYPE_ACTUAL_WEATHER:
                    result = createActualWeatherRow(parent);
                    break;
                case TYPE_WARNING_ELEMENT:
                    result = createWarningElementRow(parent, (WarningElement) item.payload);
                    break;
                case TYPE_WARNING:
                    result = createWarningRow(parent);
                    break;
                case TYPE_FORECAST:
                    result = createForecastRow(parent);
                    break;
                case TYPE_HOURLY:
                    result = createHourlyRow(parent);
                    break;
                case TYPE_DAYPART:
                    result = createDaypartRow(parent);
                    break;
                case TYPE_FORECAST_REPORT:
                    result = createMeteorologistRow(parent);
                    break;
                case TYPE_FAVORITE:
                    result = createFavoriteRow(parent);
                    break;
                // Ad rows are filled at creation only and have no bind step, so a recycled ad row
                // keeps the ad it loaded.
                case TYPE_AD:
                case TYPE_AD_PADDED:
                    result = createAdRow(parent, (int) item.payload, adTarget, item.highlighted);
                    break;
                case TYPE_CLIMATE:
                    result = createClimateRow(parent);
            }
        }

        // Binding runs for new and recycled rows alike; the hourly and daypart binds return early
        // once their flags are set.
        switch (item.type) {
            case TYPE_ACTUAL_WEATHER:
                bindPagerRow(result);
                break;
            case TYPE_WARNING:
                bindWarningRow(result);
                break;
            case TYPE_FORECAST:
                bindDayRow(result, (Forecast) item.payload);
                break;
            case TYPE_HOURLY:
                // The hourly row's tag holds the container that receives the hour views.
                bindHourlyRow(result, (ViewGroup) result.getTag(), (List<Forecast>) item.payload);
                break;
            case TYPE_DAYPART:
                bindDaypartRow(result, (List<Forecast>) item.payload);
                break;
            case TYPE_FORECAST_REPORT:
                bindMeteorologistRow(result, (MeteoBlockResponse) item.payload);
                break;
            case TYPE_WARNING_ELEMENT:
                bindWarningElement(result, (WarningElement) item.payload);
                break;
            case TYPE_FAVORITE:
                bindFavoriteRow(result, (Boolean) item.payload);
                break;
            case TYPE_CLIMATE:
                bindClimateRow(result);
        }
        return result;
    }

    @NonNull
    private View createHourlyRow(@NonNull ViewGroup parent) {
        // Reset because the new container is empty and must be filled by the next bindHourlyRow
        // call.
        hourlyBuilt = false;
        final View rowView = inflater.inflate(R.layout.hourly_forecast, parent, false);
        rowView.setTag(rowView.findViewById(R.id.container));
        final HorizontalScrollView scrollView = (HorizontalScrollView) rowView.findViewById(R.id.hourly_scrollview);
        // The touch listener decides on each move whether the strip or the surrounding pager and
        // refresh layout get the drag.
        scrollView.setOnTouchListener((v, event) ->
                LocalWeatherAdapter.this.onHourlyTouch(scrollView, v, event));
        return rowView;
    }

    /**
     * Inflates the favorite switch row and keeps its views in a FavoriteHolder tag; listeners are
     * attached in bindFavoriteRow.
     */
    @NonNull
    private View createFavoriteRow(@NonNull ViewGroup parent) {
        View result;
        final FavoriteHolder holder;
        result = inflater.inflate(R.layout.location_favorite_switch, parent, false);
        holder = new FavoriteHolder();
        holder.alertText = (TextView) result.findViewById(R.id.alert_text);
        holder.info = result.findViewById(R.id.info);
        holder.favorite = (SwitchCompat) result.findViewById(R.id.favorite);
        result.setTag(holder);
        return result;
    }

    /**
     * The daypart row is built in code; clearing forecastSet makes the first bind fill it.
     */
    @NonNull
    private View createDaypartRow(@NonNull ViewGroup parent) {
        forecastSet = false;
        return new DayForecastView(context, null);
    }

    /**
     * Keeps the binding's views in a LocalClimateHolder tag for bindClimateRow.
     */
    @NonNull
    private View createClimateRow(@NonNull ViewGroup parent) {
        final LocalClimateBinding binding = LocalClimateBinding.inflate(inflater,parent,false);
        final LocalClimateHolder holder = new LocalClimateHolder(binding);
        binding.getRoot().setTag(holder);
        return binding.getRoot();
    }

    /**
     * The holder also attaches the click that opens the weather report page, so that listener is
     * set once per row view.
     */
    @NonNull
    private View createMeteorologistRow(@NonNull final ViewGroup parent) {
        MeteoBlockBinding binding = MeteoBlockBinding.inflate(inflater, parent, false);
        WeatherReportHolder holder = new WeatherReportHolder(binding);
        binding.getRoot().setTag(holder);
        return binding.getRoot();
    }

    /**
     * The row's tag is its inner pager, which bindPagerRow reads back.
     */
    @NonNull
    private View createActualWeatherRow(@NonNull final ViewGroup parent) {
        final View result = inflater.inflate(R.layout.actual_weather_slider, parent, false);
        result.setTag(result.findViewById(R.id.actual_weather_pager));
        return result;
    }

    @NonNull
    private View createWarningRow(@NonNull final ViewGroup parent) {
        final SplashFlashRowBinding binding = SplashFlashRowBinding.inflate(inflater, parent, false);
        final View rowView = binding.getRoot();

        // Without a warning element above, the top padding is made equal to the bottom one. This
        // is decided at creation, so a recycled row keeps the padding of the list it was built
        // for.
        if (!this.hasWarningElement) {
            rowView.setPadding(rowView.getPaddingLeft(),
                    rowView.getPaddingBottom(),
                    rowView.getPaddingRight(),
                    rowView.getPaddingBottom());
        }

        // Titles and default icons are set once here; bindWarningRow later swaps the splash icon
        // by colour.
        final SplashFlashHolder holder = new SplashFlashHolder(binding);
        holder.splashBinding.title.setText(R.string.splash_title);
        holder.splashBinding.icon.setImageResource(R.drawable.ic_splash);
        holder.flashBinding.title.setText(R.string.flash_title);
        holder.flashBinding.icon.setImageResource(R.drawable.ic_flash);

        rowView.setTag(holder);
        return rowView;
    }

    @NonNull
    private View createWarningElementRow(@NonNull final ViewGroup parent, @NonNull final WarningElement mergedWarning) {
        // Red and orange warnings use the severe layout, and orange alone also tints the warning
        // view; any other colour uses the plain layout. The tag is the warning view, which
        // bindWarningElement treats as a TextView.
        int layout = R.layout.home_warning;
        if ("red".equals(mergedWarning.color) || "orange".equals(mergedWarning.color)) {
            layout = R.layout.home_warning_severe;
        }
        final View rowView = inflater.inflate(layout, parent, false);

        final View warningView = rowView.findViewById(R.id.warning);

        if ("orange".equals(mergedWarning.color)) {
            warningView.setBackgroundColor(ContextCompat.getColor(context, R.color.warning_orange));
        }

        rowView.setTag(warningView);
        // The click opens a web view for the current location's geo id, read from locationData at
        // click time rather than at creation.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(
                        new Intent(view.getContext(), NativeAdsWebViewActivity.class)
                                .putExtra("title", "Waarschuwing")
                                .putExtra("url", "https://webapp.weatherportal.example/waarschuwing/?geoid=" + locationData.geo.geoId)
                                .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_OTHER)
                );
            }
        });

        return rowView;
    }

    /**
     * Opens the climate page in the web view; the path is built from the country, name and geo id
     * of the current location.
     */
    private void openForecastPage(View v) {
        Context context = v.getContext();

        Intent intent = new Intent(context, NativeAdsWebViewActivity.class)
                .putExtra("title", "Weerbericht")
                .putExtra("url", "https://webapp.weatherportal.example/wereldweer/" +
                        "europa/" + locationData.geo.country + "/" + locationData.geo.name + "/" +
                        locationData.geo.geoId + "/klimaat/temperatuur/")
                .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_OTHER);
        context.startActivity(intent);
    }

    /**
     * The flag passed on is the one bound into the favorite row, that is whether the location is
     * in the Netherlands, not the switch state.
     */
    private void notifyFavoriteClick(boolean isChecked, View view) {
        FavoriteListener listener = favoriteListenerRef.get();
        if (listener != null) {
            listener.onFavoriteClicked(isChecked);
        }
    }

    /**
     * Stores the new state first, so a later rebind restores it, then tells the listener if it is
     * still alive.
     */
    private void onFavoriteChecked(CompoundButton compoundButton, boolean isChecked) {
        showFavorite = isChecked;
        FavoriteListener listener = favoriteListenerRef.get();
        if (listener != null) {
            listener.onFavoriteChecked(isChecked);
        }
    }

    /**
     * The listener gets a new location object built from the current geo data on each click.
     */
    private void handleSplashClick(LocationActionListener listener, View view) {
        listener.onSplashClick(new JaldaViaLocation(this.locationData.geo));
    }

    private void handleFlashClick(LocationActionListener listener, View view) {
        listener.onFlashClick(new JaldaViaLocation(this.locationData.geo));
    }

    // Hands the gesture back to the surrounding views once the touch leaves the hourly row
    // or the row can't scroll any further in the dragged direction.
    private boolean onHourlyTouch(HorizontalScrollView scrollView, View v, MotionEvent event) {
        switch (event.getAction()) {
            // A new touch records its start and calls setScrollingLocked(false), which turns off
            // input on the outer pager and the refresh layout while the strip may scroll.
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                setScrollingLocked(false);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_SCROLL:
                Rect hitRect = new Rect();
                scrollView.getHitRect(hitRect);

                // A move outside the strip's hit rectangle ends the strip's hold; returning true
                // consumes the event so the strip doesn't scroll.
                if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
                    setScrollingLocked(true);
                    return true;
                }

                float x = event.getX();

                // A drag to the right passes a negative direction to canScrollHorizontally, asking
                // whether content remains on the left: start 100 and now 130 gives -30. If none
                // remains, the surrounding views get the gesture.
                if (touchStartX < x && !scrollView.canScrollHorizontally((int) (touchStartX - x))) {
                    setScrollingLocked(true);
                    return true;
                }

                // Likewise a drag to the left passes a positive direction and checks for content
                // remaining on the right.
                if (touchStartX > x && !scrollView.canScrollHorizontally((int) (touchStartX - x))) {
                    setScrollingLocked(true);
                    return true;
                }

                // The strip can follow the drag, so this position becomes the new reference and
                // outer input stays off.
                touchStartX = event.getX();
                touchStartY = event.getY();
                setScrollingLocked(false);
                break;
            case MotionEvent.ACTION_UP:
                // On release the refresh layout is enabled again; the outer pager's input is left
                // as it was.
                setRefreshEnabled(true);
                break;
        }
        // Returning false lets the scroll view handle the event itself.
        return false;
    }

    /**
     * The same flag drives both: true enables input on the outer pager and the refresh layout,
     * false disables both.
     */
    private void setScrollingLocked(boolean locked) {
        setPagerInputEnabled(locked);
        setRefreshEnabled(locked);
    }

    /**
     * Does nothing when no refresh layout was given.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
            refreshLayout.requestDisallowInterceptTouchEvent(enabled);
        }
    }

    /**
     * Does nothing when no outer pager was given.
     */
    private void setPagerInputEnabled(boolean enabled) {
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(enabled);
            pager.setUserInputEnabled(enabled);
        }
    }

    /**
     * Adds a 1 dp line in the separator colour along the bottom edge of the frame.
     */
    private void addSeparator(final Context context, FrameLayout result, DisplayMetrics metrics) {
        View separator = new View(context);

        separator.setBackgroundColor(ContextCompat.getColor(context, R.color.separator_color));
        int separatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorHeight);
        lp.gravity = Gravity.BOTTOM;
        separator.setLayoutParams(lp);

        result.addView(separator);
    }

    private void bindPagerRow(View result) {
        // This local pager is the row's inner pager from its tag, shadowing the outer pager field.
        // A new adapter is built on every bind from the current location data, and the page shown
        // before is restored without animation because setting an adapter resets the position.
        final ViewPager2 pager = (ViewPager2) result.getTag();

        final int currentItem = pager.getCurrentItem();
        final PageIndicatorView indicator = (PageIndicatorView) result.findViewById(R.id.indicator);
        final ActualWeatherPagerAdapter adapter = new ActualWeatherPagerAdapter(context, locationData);

        pager.setAdapter(adapter);

        indicator.setCount(2);
        pager.setCurrentItem(currentItem, false);

        // The pager's tag holds the callback of the previous bind, which a rebind replaces.
        ViewPager2.OnPageChangeCallback previous = (ViewPager2.OnPageChangeCallback) pager.getTag();
        if (previous != null) {
            pager.unregisterOnPageChangeCallback(previous);
        }
        // Scroll state 0 is ViewPager2's idle state: when idle, outer input is switched on, and
        // while the inner pager is dragged or settling it is switched off. Page changes are
        // forwarded to the indicator.
        ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                setScrollingLocked(state == 0);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
            }
        };
        // Stored so the next bind of this row can unregister it; without that, callbacks would
        // pile up on a recycled row.
        pager.setTag(callback);
        pager.registerOnPageChangeCallback(callback);
    }

    /**
     * Texts are rebuilt on each bind from the location name, so a recycled row shows the current
     * location.
     */
    private void bindClimateRow(View result) {
        final LocalClimateHolder holder = (LocalClimateHolder) result.getTag();
        holder.title.setText(context.getString(R.string.local_climate_title, locationData.geo.name));
        holder.text.setText(context.getString(R.string.local_climate_content, locationData.geo.name));
        holder.button.setOnClickListener((v) -> openForecastPage(v));
    }

    /**
     * Fills the daypart view once per populateItems call; later binds return early, even for
     * another view of this type.
     */
    private void bindDaypartRow(View result, List<Forecast> data) {
        if (forecastSet)
            return;

        ((DayForecastView) result).setForecast(data);
        forecastSet = true;
    }

    /**
     * countryNL is the row's payload from populateItems, which the info click passes on;
     * showFavorite is non-null here because the row is only added when it is.
     */
    private void bindFavoriteRow(@NonNull final View result, boolean countryNL) {
        final FavoriteHolder holder = (FavoriteHolder) result.getTag();
        holder.alertText.setText(R.string.set_location_favorite);
        holder.info.setOnClickListener((v) -> notifyFavoriteClick(countryNL, v));
        // The old listener is dropped first, so restoring the state on a rebind reports no change.
        holder.favorite.setOnCheckedChangeListener(null);
        holder.favorite.setChecked(showFavorite);
        holder.favorite.setOnCheckedChangeListener((button, isChecked) ->
                LocalWeatherAdapter.this.onFavoriteChecked(button, isChecked));
    }

    /**
     * Skips work once built for the current data. The container holds n forecast views with n - 1
     * separators between them, so 36 hours need 71 children; if the count already matches, the
     * existing views are reused, otherwise the container is emptied and rebuilt. The first view
     * gets the now label in both cases.
     */
    private void bindHourlyRow(@NonNull final View result, @NonNull ViewGroup rowContainer, List<Forecast> data) {
        if (hourlyBuilt)
            return;

        // data is non-empty, because populateItems adds the hourly row only then, so childCount is
        // at least 1.
        int childCount = data.size() * 2 - 1;
        boolean rebuildRow = rowContainer.getChildCount() != childCount;

        if (rebuildRow) {
            rowContainer.removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                final Forecast forecast = data.get(i);
                final HourlyForecastView view = new HourlyForecastView(context);
                view.setForecast(forecast);
                if (i == 0) {
                    view.setTime(R.string.hourly_forecast_now);
                }
                rowContainer.addView(view);
                if (i < data.size() - 1) {
                    rowContainer.addView(inflater.inflate(R.layout.hourly_forecast_separator,
                            rowContainer, false));
                }
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                // Forecast views sit at even indices 0, 2, 4 and so on, with separators at the odd
                // ones.
                HourlyForecastView view = (HourlyForecastView) rowContainer.getChildAt(i * 2);
                view.setForecast(data.get(i));
                if (i == 0) {
                    view.setTime(R.string.hourly_forecast_now);
                }
            }

        }
        hourlyBuilt = true;
    }

    /**
     * Fills one daily forecast row from its ForecastViewHolder: date header, icon, minimum and
     * maximum temperature, wind, sun and precipitation.
     */
    private void bindDayRow(@NonNull final View result, @NonNull final Forecast forecast) {
        WeatherViews.ForecastViewHolder holder = (WeatherViews.ForecastViewHolder) result.getTag();
        int weatherIconRes;

        Calendar timeStampDayCal = Calendar.getInstance();
        timeStampDayCal.setTime(forecast.parseDate());

        String[] months = context.getResources().getStringArray(R.array.months);
        String[] days = context.getResources().getStringArray(R.array.header_daysofweek);

        int dayOfWeekInt = timeStampDayCal.get(Calendar.DAY_OF_WEEK);

        // The background's drawable level tells weekend days (1) from weekdays (0).
        if (dayOfWeekInt == Calendar.SATURDAY || dayOfWeekInt == Calendar.SUNDAY) {
            result.getBackground().setLevel(1);
        } else {
            result.getBackground().setLevel(0);
        }

        // DAY_OF_WEEK runs from 1 for Sunday, so the day names array starts with Sunday; MONTH is
        // zero-based and indexes the month names directly.
        String dayOfWeekName = days[timeStampDayCal.get(Calendar.DAY_OF_WEEK) - 1];
        String monthName = months[timeStampDayCal.get(Calendar.MONTH)];
        String dateString = context.getString(R.string.title_forecast, dayOfWeekName, timeStampDayCal.get(Calendar.DAY_OF_MONTH), monthName);

        holder.header.setText(dateString);

        // Without a weather code the resource is 0, which clears the icon.
        weatherIconRes = forecast.getCode() != null
                ? viewFactory.getWeatherIconRes(forecast.getCode()) : 0;
        holder.weatherIcon.setImageResource(weatherIconRes);
        holder.temperature.setTemperatures(forecast.minTemp, forecast.maxTemp);

        String windForceLabel = Units.getWindForceLabel(forecast, Units.getWindUnit());

        // setCompoundDrawables needs bounds, so a non-null wind drawable is sized to the square
        // wind icon dimension.
        Drawable windDrawable = viewFactory.getWindDrawable(R.color.wind_tint_gray, forecast.windDirection, windForceLabel);
        Resources res = context.getResources();
        int iconSize = res.getDimensionPixelSize(R.dimen.wind_icon_size);
        if (windDrawable != null) {
            windDrawable.setBounds(0, 0, iconSize, iconSize);
        }

        holder.wind.setCompoundDrawables(null, windDrawable, null, null);
        holder.wind.setText(WeatherViews.getDirectionLabel(context, forecast.windDirection));

        // Sun minutes of -1, set for days after the eighth, show only the percentage; otherwise
        // minutes are rounded to whole hours, e.g. 150 gives floor(2.5 + 0.5) = 3 and 89 gives
        // floor(1.48 + 0.5) = 1.
        if (forecast.sunMinutes > -1)
            holder.sunPercentage.setText(context.getString(R.string.sun_probability, forecast.sunPercentage, (int) Math.floor(((float) forecast.sunMinutes / 60) + 0.5f)));
        else
            holder.sunPercentage.setText(context.getString(R.string.probability, forecast.sunPercentage));

        // Snow or rain decides the icon and unit; amounts below 1, such as 0.4, use the
        // one-decimal format, larger amounts the other format.
        if (WeatherViews.isSnow(forecast.getCode(), forecast.maxTemp)) {
            holder.rainPercentage.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.snow_white_small), null, null, null);
            if (forecast.precip < 1) {
                holder.rainPercentage.setText(context.getString(R.string.snow_height_cm_1_decimal, forecast.precip));
            } else {
                holder.rainPercentage.setText(context.getString(R.string.snow_height_cm, forecast.precip));
            }
        } else {
            holder.rainPercentage.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.rain_small), null, null, null);
            if (forecast.precip < 1) {
                holder.rainPercentage.setText(context.getString(R.string.rain_mm_1_decimal, forecast.precip));
            } else {
                holder.rainPercentage.setText(context.getString(R.string.rain_mm, forecast.precip));
            }
        }

        // A wind force of exactly zero replaces the direction label set above with the
        // variable-wind text.
        if (Float.valueOf(0f).equals(forecast.windForce)) {
            holder.wind.setText(context.getString(R.string.wind_var));
        }
    }

    /**
     * Without a forecast the row keeps whatever it showed before. Otherwise the meteorologist's
     * thumbnail is loaded as a bitmap, cropped to a square and drawn as a circle, and the author,
     * heading and text are set.
     */
    private void bindMeteorologistRow(@NonNull final View result, @NonNull final MeteoBlockResponse response) {
        if (response.getForecast() == null) {
            return;
        }
        final WeatherReportHolder holder = (WeatherReportHolder) result.getTag();
        Glide.with(result.getContext()).asBitmap().load(response.getMeteorologist().getThumb())
                .transform(new BitmapTransformation() {
                    // Crops the thumbnail to a square taken from its top
                    @Override
                    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                        // The crop takes a square of the shorter side from the top left corner.
                        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
                        return Bitmap.createBitmap(toTransform, 0, 0, size, size);
                    }

                    // The fixed id is hashed into the cache key so cached crops aren't mixed with
                    // other transformed versions of the same image.
                    @Override
                    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                        messageDigest.update("com.jaldavia.square_profile_image".getBytes());
                    }
                }).into(new BitmapImageViewTarget(holder.icon) {
                    // The circular drawable is built from the cropped bitmap and takes the place
                    // of the target's default handling.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getContext().getResources(),
                                resource);
                        drawable.setCircular(true);
                        holder.icon.setImageDrawable(drawable);
                    }
                });
        holder.title.setText(response.getMeteorologist().getAuthor());
        holder.summary.setText(response.getForecast().getTitle());
        holder.body.setText(response.getForecast().getText());
    }

    /**
     * Updates the splash and flash halves of the row from locationData.splash and
     * locationData.flash; both must be non-null.
     */
    private void bindWarningRow(@NonNull final View result) {
        SplashFlashHolder holder = (SplashFlashHolder) result.getTag();
        Warning splashWarning = locationData.splash;
        if (splashWarning.color != null && splashWarning.color.equals("green")) {
            holder.splashBinding.icon.setImageResource(R.drawable.ic_no_splash);
        } else {
            holder.splashBinding.icon.setImageResource(R.drawable.ic_splash);
        }
        // The model's active flag is overwritten with splashActive before the background and the
        // text use it.
        splashWarning.active = splashWarning.splashActive;
        applyWarningBackground(holder.splashBinding.row, splashWarning);

        String alertText = "";
        // The HTML text is flattened to plain text and shown only while the splash warning is
        // active; otherwise the alert is cleared.
        if (splashWarning.text != null && splashWarning.active) {
            alertText = Html.fromHtml(splashWarning.text).toString();
        }

        holder.splashBinding.alert.setText(alertText);
        Warning flashWarning = locationData.flash;
        final TextView flashTextView = holder.flashBinding.alert;

        String userUnit = context.getString(Units.distanceUnit.getLabelRes());
        // The distance arrives as text: a negative value shows the no-data text, a missing one
        // shows two dashes, and any other value is converted to the user's distance unit.
        if (flashWarning.distance != null) {
            double distance = Double.parseDouble(flashWarning.distance);

            if (distance >= 0) {
                flashTextView.setText(context.getString(R.string.flash_distance_home, Units.distanceUnit.convert(distance), userUnit));
            } else {
                flashTextView.setText(context.getString(R.string.no_data_available));
            }
        } else {
            flashTextView.setText("--");
        }

        applyWarningBackground(holder.flashBinding.row, flashWarning);

        // Click handlers are attached only while the listener is still alive.
        LocationActionListener locationListener = locationListenerRef.get();
        if (locationListener != null) {
            holder.splashBinding.row.setOnClickListener((v) ->
                    handleSplashClick(locationListener, v));
            holder.flashBinding.row.setOnClickListener((v) ->
                    handleFlashClick(locationListener, v));
        }
    }

    /**
     * Inactive warnings get the gray colour; active red and orange warnings get their own
     * backgrounds, and any other colour gets the inactive background drawable.
     */
    private void applyWarningBackground(View row, Warning warning) {
        if (!warning.active) {
            row.setBackgroundResource(R.color.wind_tint_gray);
        } else {
            boolean red = "red".equals(warning.color);
            boolean orange = "orange".equals(warning.color);
            row.setBackgroundResource(red
                    ? R.drawable.splash_active_background
                    : (orange
                    ? R.drawable.splash_warning_background
                    : R.drawable.splash_inactive_background));
        }
    }

    /**
     * Rows of this type are always created anew, so the tag is the warning view of this very row.
     */
    private void bindWarningElement(@NonNull final View result, @NonNull final WarningElement mergedWarning) {
        final TextView textView = (TextView) result.getTag();
        textView.setText(mergedWarning.title);
    }

    // Keeps only the warnings of the most severe colour and joins their titles into one element
    @Nullable
    private WarningElement mergeWarnings(List<WarningElement> warnings) {
        // Null or empty input, or input without any red, orange or yellow element, yields null and
        // so no warning row.
        if (warnings == null || warnings.size() == 0)
            return null;

        List<WarningElement> red = new ArrayList<>();
        List<WarningElement> orange = new ArrayList<>();
        List<WarningElement> yellow = new ArrayList<>();
        for (WarningElement warning : warnings) {
            // Colours other than these three are dropped.
            switch (warning.color) {
                case "red":
                    red.add(warning);
                    break;
                case "orange":
                    orange.add(warning);
                    break;
                case "yellow":
                    yellow.add(warning);
                    break;
            }
        }

        List<WarningElement> warningElements;
        if (red.size() > 0)
            warningElements = red;
        else if (orange.size() > 0)
            warningElements = orange;
        else
            warningElements = yellow;

        WarningElement merged = new WarningElement();

        if (warningElements.isEmpty())
            return null;

        WarningElement firstWarning = warningElements.get(0);
        merged.color = firstWarning.color;
        // Example: titles 'Storm: coast' and 'Storm: inland', the second with mobile title
        // 'Storm', merge into 'Storm: coast, inland'; each later title has its mobile title and
        // colon replaced by a comma.
        StringBuilder builder = new StringBuilder(firstWarning.title);
        for (int i = 1; i < warningElements.size(); i++) {
            WarningElement element = warningElements.get(i);
            builder.append(
                    element.title.replace(
                            element.mobileTitle + ":", ","));
        }

        merged.title = builder.toString();
        return merged;
    }

    /**
     * Delegates to WeatherViews; bindDayRow expects the returned view's tag to be a
     * ForecastViewHolder.
     */
    @NonNull
    private View createForecastRow(@NonNull ViewGroup parent) {
        return viewFactory.createView(parent);
    }

    /**
     * slotRes is a string resource id whose text is passed to the ad view. A highlighted row
     * starts hidden with a separator at its bottom and appears when an ad loads; a plain row keeps
     * a minimum height of adPadding.
     */
    @NonNull
    private View createAdRow(@NonNull ViewGroup parent, int slotRes, Object adTarget, boolean highlighted) {
        final Context context = parent.getContext();
        final FrameLayout result = new FrameLayout(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (!highlighted) {
            result.setMinimumHeight(adPadding);
        } else {
            result.setVisibility(View.GONE);
            addSeparator(context, result, metrics);
        }

        result.addView(Ads.createAdView(this.context,
                Ads.createAdRequestBuilder(this.context, targetZone, locationData, adParams).build(), parent, context.getString(slotRes),
                adTarget, new AdListener() {
                    // Once loaded, the row gets horizontal padding and is shown, which matters for
                    // highlighted rows that start gone.
                    @Override
                    public void onAdLoaded() {
                        result.setPadding(adPadding, 0, adPadding, 0);
                        result.setVisibility(View.VISIBLE);
                    }
                }, new Rect(0, adPadding, 0, adPadding)));

        return result;
    }

    /**
     * Wraps the two included alert rows of the splash and flash layout.
     */
    static class SplashFlashHolder {

        @NonNull
        private final AlertRowBinding flashBinding;

        @NonNull
        private final AlertRowBinding splashBinding;

        public SplashFlashHolder(@NonNull final SplashFlashRowBinding binding) {
            this.flashBinding = binding.flashWarning;
            this.splashBinding = binding.splashWarning;
        }
    }

    /**
     * One list entry: its view type, the payload bound into its row, and whether an ad row is
     * highlighted.
     */
    private static class ListItem {

        public int type;

        public Object payload;

        public boolean highlighted = false;

        public ListItem(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /**
     * Keeps the views of the meteorologist row; its constructor also attaches the click that opens
     * the weather report page.
     */
    public static class WeatherReportHolder {

        ImageView icon;

        TextView title;

        TextView summary;

        TextView body;

        public WeatherReportHolder(final MeteoBlockBinding binding) {
            icon = binding.image;
            title = binding.name;
            summary = binding.heading;
            body = binding.message;
            binding.getRoot().setOnClickListener((v) -> openWeatherReport(v));
        }

        private static void openWeatherReport(View v) {
            v.getContext().startActivity(
                    new Intent(v.getContext(), NativeAdsWebViewActivity.class)
                            .putExtra("title", "Weerbericht")
                            .putExtra("url", "https://webapp.weatherportal.example/weerbericht/")
                            .putExtra("target_zone", (Parcelable) Ads.TargetZone.WEERPLAZA_OTHER)
            );
        }
    }

    /**
     * Views of the favorite row, set once in createFavoriteRow.
     */
    private static class FavoriteHolder {
        TextView alertText;

        View info;

        SwitchCompat favorite;
    }

    /**
     * onFavoriteChecked reports the switch's new state; onFavoriteClicked is called from the info
     * view with the row's country flag.
     */
    public interface FavoriteListener {

        void onFavoriteChecked(boolean checked);

        void onFavoriteClicked(boolean checked);
    }

    /**
     * Views of the climate row, taken from its binding.
     */
    public static class LocalClimateHolder {
        final  TextView title;
        final  TextView text;
        final   Button button;

        public LocalClimateHolder(final LocalClimateBinding binding) {

            this.title = binding.title;
            this.text = binding.text;
            this.button = binding.button;
        }
    }

    /**
     * Receives taps on the splash and flash halves of the warning row, with a location built from
     * the current geo data.
     */
    public interface LocationActionListener {

        void onSplashClick(JaldaViaLocation location);

        void onFlashClick(JaldaViaLocation location);
    }

}
