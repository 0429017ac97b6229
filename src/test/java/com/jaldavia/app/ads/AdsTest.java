/*
 * Exercises the Ads helpers: the network extras an ad request carries, whether location-detail
 * lists contain banner rows for free and for paying users, how banners are destroyed by the tag
 * object they were made with, and what the PPID content provider answers. The subscription test
 * records a purchase through TestPurchases, refreshes SubscriptionManager, then clears the
 * purchase and refreshes again in a finally block, because the manager lives for the whole
 * process.
 */
package com.jaldavia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import billing.SubscriptionManager;
import com.android.billingclient.api.TestPurchases;
import com.jaldavia.app.api.Hosts;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.views.localweather.LocationDetailActivity;
import com.jaldavia.server.StandInServer;

import org.robolectric.RuntimeEnvironment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.jaldavia.app.R;
import com.jaldavia.app.model.Geo;
import com.jaldavia.app.model.LocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

import app.gdpr.consent.ConsentManager;
import app.weather.Units;
import app.weather.AppContext;
import dalvatia.network.ads.ppid.PPIDContentProvider;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestCarriesPlaceRegionConsentAndExtraKeys() {
        // Region BE sets the site extra, and the country extra comes from geo.countries looked up
        // by countryCode, so "België" is expected rather than geo.country's "Belgium".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_region), "BE").commit();
        LocationData data = new LocationData();
        data.geo = new Geo();
        data.geo.name = "Gent";
        data.geo.geoId = "2797656";
        data.geo.countryCode = "BE";
        data.geo.country = "Belgium";
        data.geo.countries = new HashMap<>(Collections.singletonMap("BE", "België"));

        // The helper's keys end up in the extras bundle for the AdMob adapter class, which is read
        // back here.
        Bundle extras = Ads.createAdRequestBuilder(app, Ads.TargetZone.WEERPLAZA_HOME, data,
                Collections.singletonMap("temp", "12")).build().getNetworkExtrasBundle(AdMobAdapter.class);

        assertEquals("Gent", extras.getString("city"));
        assertEquals("België", extras.getString("country"));
        assertEquals("2797656", extras.getString("geoid"));
        assertEquals("WEERPLAZA_HOME", extras.getString("zone"));
        assertEquals("region-be.example", extras.getString("site"));
        // The consent extras are compared with ConsentManager's state at call time, so the test
        // holds whether or not consent was given.
        assertEquals(ConsentManager.getConsentStatus(), extras.getString("TCFconsent"));
        assertEquals(ConsentManager.hasLegIntForCorePurposes() ? "Yes" : "No", extras.getString("TCFPAads"));
        assertEquals(ConsentManager.hasPurposeOneConsent() ? "Yes" : "No", extras.getString("TCFNPAads"));
        assertEquals("12", extras.getString("temp"));
    }

    /**
     * Depth-first search that returns true if the view or any of its descendants is an AdView.
     */
    private static boolean hasBanner(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasBanner(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return view instanceof AdView;
    }

    /** The rows of a local-weather list that hold a banner. */
    private static int adRows(Fragment fragment) {
        ListAdapter rows = ((ListFragment) fragment).getListAdapter();
        int ads = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            // getView without a convertView builds each row afresh in a throwaway parent, so the
            // count does not depend on what the list has laid out.
            ads += hasBanner(rows.getView(i, null, new FrameLayout(fragment.requireContext()))) ? 1 : 0;
        }
        return ads;
    }

    private static Fragment showDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailActivity.class)
                .putExtra("geo_id", "2001").putExtra("name", "Amsterdam").putExtra("country_code", "nl");
        LocationDetailActivity activity = Robolectric.buildActivity(LocationDetailActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Up to 200 rounds of 50 ms until the adapter exists and holds at least five rows.
        for (int i = 0; i < 200 && (((ListFragment) fragment).getListAdapter() == null
                || ((ListFragment) fragment).getListAdapter().getCount() < 5); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return fragment;
    }

    @Test
    public void freeUserGetsBannersAndPaidUserNone() throws Exception {
        System.setProperty(Hosts.PROPERTY, StandInServer.start(0));
        GlobalRequestQueue.init(app);
        Units.setWindUnit("beaufort"); // as the app start does from the preferences
        assertTrue(adRows(showDetail()) > 0);

        // The manager is one per process (made by the screen above): set paid, then free again for later tests.
        SubscriptionManager manager = SubscriptionManager.Companion.getInstance(Robolectric.setupActivity(LocationDetailActivity.class));
        // Owning the yearly subscription id makes queryExistingPurchases see a paying user, and
        // idling delivers the result before a new screen is built.
        TestPurchases.own("ads.subscription.year");
        try {
            manager.queryExistingPurchases();
            shadowOf(Looper.getMainLooper()).idle();
            // A fresh detail screen is built so that its rows reflect the paid state.
            assertEquals(0, adRows(showDetail()));
        } finally {
            // Clearing and querying again leaves a free user for later tests, even if an assertion
            // above failed.
            TestPurchases.clear();
            manager.queryExistingPurchases();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bannersLoadAndAreDestroyedByTag() {
        // Two banners share one parent but have separate tag objects, so destroy(first) must touch
        // only the banner made with first.
        FrameLayout parent = new FrameLayout(app);
        Object first = new Object();
        Object second = new Object();
        View a = Ads.createAdView(app, Ads.buildAdRequest(app, null, null, null).build(), parent, R.string.zone_btf, first);
        View b = Ads.createAdView(app, Ads.buildAdRequest(app, null, null, null).build(), parent, R.string.zone_atf, second);
        shadowOf(Looper.getMainLooper()).idle();
        // createAdView returns a wrapper, and the AdView itself is kept as its R.id.adview tag.
        AdView bannerA = (AdView) a.getTag(R.id.adview);
        AdView bannerB = (AdView) b.getTag(R.id.adview);
        assertEquals(View.VISIBLE, bannerA.getVisibility());
        assertEquals(1, bannerB.getChildCount());

        Ads.destroy(first);

        // Destroying empties that AdView's children, while the other banner keeps its one child.
        assertEquals(0, bannerA.getChildCount());
        assertEquals(1, bannerB.getChildCount());
    }

    @Test
    public void ppidProviderAnswersTheIdGivenAtInitialize() {
        AppContext.Companion.init(app);
        // The authority is the fixed prefix plus the package name; the query URI below repeats it
        // and adds the /ppid path.
        PPIDContentProvider provider = Robolectric.setupContentProvider(PPIDContentProvider.class,
                "dalvatia.network.ads.ppid.provider." + app.getPackageName());

        // initialize runs after the provider exists, so the answer must reflect a value given
        // later rather than one read when the provider was created.
        Ads.initialize("audit-42");

        Cursor cursor = provider.query(Uri.parse("content://dalvatia.network.ads.ppid.provider." + app.getPackageName() + "/ppid"),
                null, null, null, null);
        assertNotNull(cursor);
        // The id is read from the first column of the first row.
        assertTrue(cursor.moveToFirst());
        assertEquals("audit-42", cursor.getString(0));
    }
}
