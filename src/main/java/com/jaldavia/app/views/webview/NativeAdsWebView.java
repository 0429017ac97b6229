/*
 * Extends WebView to load pages, place native ad views over marked divs, and route some web-app
 * links to native screens. After each page finishes, the page's banner list is fetched over the
 * "adsInterface" JavaScript bridge. Banners are then loaded one at a time: the page reports a
 * div's offset, an ad view is added there, its height is written back into the page, and
 * viewSubject triggers the next banner after a delay. Link clicks pass through
 * shouldOverrideUrlLoading, which opens native screens, forwards to the listener, opens a custom
 * tab or lets the view load the page. Pausing, going back and reloading all remove the ad views.
 */
package com.jaldavia.app.views.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.latLongForContinentRequest;
import com.jaldavia.app.api.latLongForCountryRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.views.localweather.LocationDetailActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;
import timber.log.Timber;

/**
 * The Volley listeners receive the lat/long lookups started by handleRegenradarUrl, and the error
 * listener also serves the location-data lookup.
 */
public class NativeAdsWebView extends WebView implements Response.Listener<LatLongResponse>, Response.ErrorListener {


    /**
     * Filled by Gson from the page's banner JSON, so the field names must match its keys.
     */
    public static class Banner {
       public String bannerId;
       public String divId;
    }

    /**
     * One instance per ad view; it keeps the div id and pixel offset needed to place the ad and
     * size the div once the ad arrives.
     */
    private class AdSlot extends AdListener {

        private String divId;
        private View adView;
        private int offsetY;

        private void displayAd() {
            Timber.d("display ad " + divId);
            // A null parent means clearBanners removed the view before the ad arrived, so nothing
            // is shown or chained.
            if (adView.getParent() == null) {
                Timber.d("Ad already removed (for %s)", divId);
                return;
            }

            adView.setVisibility(View.INVISIBLE);
            adView.setY((float) offsetY);

            // Waits until the view has been laid out, then after another 100 ms reads its height.
            // Example: 150 px at 480 dpi is 150 / 3 = 50 dp, which is sent to the page so the div
            // opens to the ad's size.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    adView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            final float height = (float) adView.getHeight() / (displayMetrics.densityDpi / 160f);
                            Observable.just(height).subscribe(new Consumer<Float>() {
                                @Override
                                public void accept(Float value) {
                                    // voer de JS uit in de WebView

                                    evaluateJs(String.format(Locale.US, "javascript:wpAppBanner.setHeight('%s',%f)", divId, height), new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            Timber.d("Got ad for: %s, height: %d (%f dp) [%s]", divId, adView.getHeight(), height, getUrl());
                                            // en geef de adview te zien

                                            post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adView.setVisibility(View.VISIBLE);
                                                    // Emitting here makes the delayed subscriber in
                                                    // setupWebView request the next banner's offset.
                                                    viewSubject.onNext(adView);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    }, 100L);

                    //Remove so that it doesn't trigger multiple times
                    adView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

                    return true;
                }
            };
            adView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            adView.requestLayout();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            // Posted so placement and measuring happen on the view's UI thread.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    displayAd();
                }
            });


        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // No fill or an error: the div stays collapsed and the next banner is still requested.
            viewSubject.onNext(adView);
        }
    }

    /**
     * Methods marked JavascriptInterface are called on a bridge thread, so each one posts its view
     * and script work to the UI thread.
     */
    private class AdsJsInterface {

        @JavascriptInterface
        public void onOffsetReceived(String offsetStr) {
            // The page sends the div's offset from the top in dp; loadBanner converts it to
            // pixels.
            final float offset = Float.valueOf(offsetStr);
            post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(offset);
                }
            });

        }

        @JavascriptInterface
        public void onReceiveAdsInfo(final String val) {

            try {
                JSONArray banners = new JSONObject(val).optJSONArray("banners");
                // A report with no "banners" array leaves the current state untouched.
                if (banners==null) {
                    return;
                }
                // A report with the same count as the stored list is ignored, so repeat scans on
                // scroll do not restart loading. After clearBanners the list is empty, so any
                // non-empty report starts over.
                if (NativeAdsWebView.this.banners.length==banners.length() || isPaused) {
                    return;
                }
                NativeAdsWebView.this.banners = new Gson().fromJson(banners.toString(), Banner[].class);

                post(new Runnable() {
                    @Override
                    public void run() {

                        // All reported divs are collapsed to zero height before any ad is placed.
                        for (Banner banner : NativeAdsWebView.this.banners) {
                            runJavascript(String.format(Locale.US, "javascript:wpAppBanner.setHeight('%s',%f)", banner.divId, 0.0f));
                        }
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Here banners refers to the field, the stored array; the JSON array was local to the
            // try block.
            if (banners==null || banners.length==0) return;
            post(new Runnable() {
                @Override
                public void run() {
                    // The index is reset on the UI thread, then the page is asked for the first
                    // div's offset, which comes back through onOffsetReceived.
                    bannerIndex = 0;
                    if (banners.length==0) return;
                    runJavascript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));",
                            "adsInterface", banners[0].divId));
                }
            });
        }

    }

    public interface Listener {
        void showProgress();
        void onLocationChanged(JaldaViaLocation location);
        void openInNewActivity(String url);
        void onPageLoaded(String url);
    }

    /**
     * Passed unchanged to Ads.createAdView for every banner.
     */
    private byte[] adTag = new byte[0];

    /**
     * The page's banner list; bannerIndex points at the next one to load and only grows until the
     * list is replaced.
     */
    Banner[] banners = new Banner[0];
    int bannerIndex = 0;
    private Listener listener;

    /**
     * Starts true, so no ads are requested until onResume has run once.
     */
    private boolean isPaused = true;
    private boolean doOverride = true;
    private boolean forwardLinks = false;
    PublishSubject<View> viewSubject = PublishSubject.create();
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    boolean fileChooserPending;

    private Disposable subscription;
    private Ads.TargetZone targetZone;
    private final Handler handler = new Handler();
    private boolean adsEnabled = false;

    public NativeAdsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    public NativeAdsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public NativeAdsWebView(Context context) {
        super(context);
        setupWebView();
    }

    public void setAds(boolean ads){
        this.adsEnabled = ads;
    }

    private void loadBanner(final float offsetY) {

        Resources resources = getResources();

        // Past the end of the list, no ad is created and the chain stops.
        if (bannerIndex>=banners.length) return;

        Timber.d("getting banner " + banners[bannerIndex].bannerId);

        AdSlot adSlot = new AdSlot();
        adSlot.adView = createAdView(this, banners[bannerIndex].bannerId, adTag, adSlot, new HashMap<String, String>());
        adSlot.adView.setVisibility(View.INVISIBLE);
        // Converts the dp offset to pixels: 100 dp at 480 dpi gives 300 px, used as the ad view's
        // y position in displayAd.
        adSlot.offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetY, resources.getDisplayMetrics());
        adSlot.divId = banners[bannerIndex].divId;
        addView(adSlot.adView);
        // Advanced after adding the view, so the next viewSubject emission asks for the following
        // banner's div.
        bannerIndex += 1;
    }

    private void clearBanners() {
        Timber.d("clear banners");
        banners = new Banner[0];
        // Removing the child views discards every ad view; displayAd then sees a null parent for
        // any ad that arrives late.
        removeAllViews();
    }

    /**
     * Creates the ad view for the given ad unit.
     */
    private View createAdView(ViewGroup container, String adUnitId, Object adTag, AdSlot adListener, Map<String, String> adProperties) {

        // The request carries the target zone and the current page URL, and adListener receives
        // the load result.
        return Ads.createAdView(getContext(), Ads.createAdRequestBuilder(getContext(), targetZone, null, getUrl(), adProperties).build(), container, adUnitId, adTag, adListener);

    }

    /**
     * Handles web app urls that are opened natively
     *
     * @param url the currently loading url
     * @return true if the url is handled by this method, otherwise false
     */
    private boolean handleUrl(String url) {
        // url example: /wereldweer/neerslagtafel/europa/duitsland
        String webAppBase = "https://webapp.forecast.example/";
        if (!url.startsWith(webAppBase)) {
            return false;
        }

        // Removing the base prefix and splitting on "/" gives the segments. A trailing slash adds
        // no empty segment, so "regenradar/" yields one segment.
        String[] segments = url.replace(webAppBase, "").split("/");
        if (segments.length==0) return false;
        switch (segments[0]) {
            case "regenradar":
                return handleRegenradarUrl(segments);
            case "wereldweer":
                return handleWereldweerUrl(segments);
        }
        return false;
    }

    private boolean handleRegenradarUrl(String[] segments) {
        // /regenradar/<continentName (in lowercase with dashes?)>/<countryName (in lowercase with dashes?)>
        switch (segments.length) {
            // Three segments look up the country in segments[2], two look up the continent in
            // segments[1], and one uses a fixed country; both lookups come back through onResponse
            // or onErrorResponse.
            case 3:
                GlobalRequestQueue.get().add(new latLongForCountryRequest(segments[2], this, this));
                break;
            case 2:
                GlobalRequestQueue.get().add(new latLongForContinentRequest(segments[1], this, this));
                break;
            case 1:
                GlobalRequestQueue.get().add(new latLongForCountryRequest("nederland", this, this));
                break;
            default:
                return false;
        }
        return true;
    }

    private boolean handleWereldweerUrl(String[] segments) {
        // example: /wereldweer/temperatuurtafel/europa/duitsland/berlin
        // 0 - wereldweer, 1 - tempuratuurtafel/neerslagtafel, 2 - continent, 3 - country, 4 - city

        if (segments.length!=5) return false;
        final String location = segments[4];
        // A last segment of "neerslag" or "temperatuur" is not a location, so the URL is not
        // handled here.
        if (location!=null && (!location.equals("neerslag") && !location.equals("temperatuur"))) {
            GlobalRequestQueue.get().add(new LocationDataRequest(location, data -> openLocationDetail(data), this));
            return true;
        }
        return false;
    }



    private void runJavascript(String script) {
        evaluateJs(script, null);
    }

    private void evaluateJs(String script, ValueCallback<String> valueCallback) {
        evaluateJavascript(script, valueCallback);
    }



    private void setupWebView() {

        // delay emits on a background scheduler, so the index is read there and the JavaScript
        // call is posted to the UI thread. Each ad shown or failed leads, 500 ms later, to the
        // next div's offset request.
        viewSubject.delay(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<View>() {
            @Override
            public void accept(View ignore) {
                Timber.d("loading next ad");
                // Read once: the UI thread may replace the list or reset the index meanwhile.
                final Banner[] current = banners;
                final int index = bannerIndex;
                if (index<current.length) {
                    final String divId = current[index].divId;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            runJavascript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));", "adsInterface", divId));
                        }
                    });

                }
            }
        });
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Third-party cookies are accepted for this view, including in ad content.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // The name "adsInterface" must match the object named in every injected script.
        addJavascriptInterface(new AdsJsInterface(), "adsInterface");

        setWebViewClient(new WebViewClient() {

            private String lastUrl = null;
            private long lastRequestTime = 0;


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener!=null) {
                    listener.onPageLoaded(getTitle());
                }

                // Ads are requested 2000 ms after each page finishes, and only when resumed and
                // enabled.
                loadAds(true);
            }

            @RequiresApi(api = 21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback delegates to the string version so both API paths
                // follow the same rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // With interception off, the web view loads every link itself and none of the
                // steps below run.
                if (!doOverride) {
                    return false;
                }

                if (handleUrl(url)) {
                    return true;
                }

                // When forwarding, every link not handled natively goes to the listener and never
                // loads in this view.
                if (forwardLinks) {
                    if (listener!=null) listener.openInNewActivity(url);
                    return true;
                }

                // Ads are removed before the duplicate check, so even an ignored click clears
                // them.
                clearBanners();

                // ignore repeated loads of the same url in quick succession
                if ((System.currentTimeMillis() - lastRequestTime)<1500 && url.equals(lastUrl)) {
                    Timber.d("ignoring => '%s', because it is called too soon after a previous request ", url);
                    return true;
                }

                Timber.d("loading " + url);

                lastUrl = url;
                lastRequestTime = System.currentTimeMillis();

                if (listener!=null) listener.showProgress();

                // externe links => open in chrome custom tab
                if (!url.startsWith("https://webapp.forecast.example/")) {
                    try {
                        new CustomTabsIntent.Builder()
                                .setShowTitle(true)
                                .enableUrlBarHiding()
                                .setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                                .build()
                                .launchUrl(getContext(), Uri.parse(url));
                    } catch (ActivityNotFoundException e) {
                        Timber.e(e, "Unable to open url %s", url);
                    }

                    // The page here does not change, so the listener is told it has loaded to hide
                    // the spinner it was shown.
                    if (listener!=null) listener.onPageLoaded(getTitle());
                    return true;
                }

                // Web-app URLs return false, so they load in this view.
                return false;
            }
        });





    }

    @Override
    public void goBack() {
        super.goBack();
        // The ad views belong to the page being left, so they are removed after navigating back.
        clearBanners();
    }

    private void openLocationDetail(LocationData location) {
        Intent exploreDetail = new Intent(getContext(), LocationDetailActivity.class);
        exploreDetail.putExtra("geo_id", location.geo.geoId);
        exploreDetail.putExtra("name", location.geo.name);
        exploreDetail.putExtra("country_code", location.geo.countryCode);
        exploreDetail.putExtra("show_climate_card",true);
        getContext().startActivity(exploreDetail);
    }

    private void sendAdsInfo() {
        // The page's banner list comes back through onReceiveAdsInfo on the bridge.
        runJavascript(String.format("javascript:%s.onReceiveAdsInfo(JSON.stringify(wpAppBanner.android()));", "adsInterface"));
    }


    private void scheduleScrollUpdate() {
        // Runs without delay; onReceiveAdsInfo only acts on it when the banner count has changed.
        loadAds(false);
    }


    private void loadAds(boolean delayed) {

        Timber.d("LoadAds called");
        // While paused or with ads off, the banner list is not requested.
        if (isPaused || !adsEnabled) return;

        postDelayed(() -> {
            sendAdsInfo();
        }, delayed ? 2000 : 0);


    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Timber.e(error);
        // Reporting the page as loaded hides the spinner after a failed lookup.
        if (listener!=null) listener.onPageLoaded(getTitle());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hardware back key is consumed only when there is history; showProgress runs before
        // going back.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            if (listener!=null) listener.showProgress();
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending scroll update so no ad scan fires after pausing.
        handler.removeCallbacksAndMessages(null);
        clearBanners();
        isPaused = true;
        if (subscription!=null) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void onResponse(final LatLongResponse response) {
        GlobalRequestQueue.get().add(new LocationByLatLonSearchRequest(response.latitude, response.longitude, new Response.Listener<JaldaViaLocation>() {
            @Override
            public void onResponse(JaldaViaLocation location) {
                // The found location gets the response's name, a zoom one below the response's
                // level, and the country-or-continent flag.
                location.zoomLevel = response.zoomLevel - 1;
                location.name = response.name;
                location.isCountryOrContinent = true;
                if (listener!=null) listener.onLocationChanged(location);

                if (listener!=null) listener.onPageLoaded(getTitle());
            }
        }, this));

    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // reload banners
        if (fileChooserPending) {
            fileChooserPending = false;
        }
        else {
            reload();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Each scroll restarts a 1000 ms timer, so the ad scan runs only once scrolling has
        // stopped for a second.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            scheduleScrollUpdate();
        }, 1000);

        super.onScrollChanged(l, t, oldl, oldt);
    }



    public void propagateToListener(boolean forward) {
        this.forwardLinks = forward;
    }

    @Override
    public void reload() {
        // Each known div is collapsed in the page before the ad views are removed and the page
        // reloads.
        for (Banner banner : banners) {
            runJavascript(String.format(Locale.US, "javascript:wpAppBanner.setHeight('%s',%f)", banner.divId, 0.0f));
        }
        clearBanners();
        super.reload();
    }

    public void setAdTargetZone(Ads.TargetZone targetZone) {
        this.targetZone = targetZone;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDoOverride(boolean doOverride) {
        this.doOverride = doOverride;
    }
}
