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
import android.view.View;
import android.widget.FrameLayout;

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
import app.weather.AppContext;
import dalvatia.network.ads.ppid.PPIDContentProvider;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestCarriesPlaceRegionConsentAndExtraKeys() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_region), "BE").commit();
        LocationData data = new LocationData();
        data.geo = new Geo();
        data.geo.name = "Gent";
        data.geo.geoId = "2797656";
        data.geo.countryCode = "BE";
        data.geo.country = "Belgium";
        data.geo.countries = new HashMap<>(Collections.singletonMap("BE", "België"));

        Bundle extras = Ads.createAdRequestBuilder(app, Ads.TargetZone.WEERPLAZA_HOME, data,
                Collections.singletonMap("temp", "12")).build().getNetworkExtrasBundle(AdMobAdapter.class);

        assertEquals("Gent", extras.getString("city"));
        assertEquals("België", extras.getString("country"));
        assertEquals("2797656", extras.getString("geoid"));
        assertEquals("WEERPLAZA_HOME", extras.getString("zone"));
        assertEquals("region-be.example", extras.getString("site"));
        assertEquals(ConsentManager.getConsentStatus(), extras.getString("TCFconsent"));
        assertEquals(ConsentManager.hasLegIntForCorePurposes() ? "Yes" : "No", extras.getString("TCFPAads"));
        assertEquals(ConsentManager.hasPurposeOneConsent() ? "Yes" : "No", extras.getString("TCFNPAads"));
        assertEquals("12", extras.getString("temp"));
    }

    @Test
    public void bannersLoadAndAreDestroyedByTag() {
        FrameLayout parent = new FrameLayout(app);
        Object first = new Object();
        Object second = new Object();
        View a = Ads.createAdView(app, Ads.buildAdRequest(app, null, null, null).build(), parent, R.string.zone_btf, first);
        View b = Ads.createAdView(app, Ads.buildAdRequest(app, null, null, null).build(), parent, R.string.zone_atf, second);
        shadowOf(Looper.getMainLooper()).idle();
        AdView bannerA = (AdView) a.getTag(R.id.adview);
        AdView bannerB = (AdView) b.getTag(R.id.adview);
        assertEquals(View.VISIBLE, bannerA.getVisibility());
        assertEquals(1, bannerB.getChildCount());

        Ads.destroy(first);

        assertEquals(0, bannerA.getChildCount());
        assertEquals(1, bannerB.getChildCount());
    }

    @Test
    public void ppidProviderAnswersTheIdGivenAtInitialize() {
        AppContext.Companion.init(app);
        PPIDContentProvider provider = Robolectric.setupContentProvider(PPIDContentProvider.class,
                "dalvatia.network.ads.ppid.provider." + app.getPackageName());

        Ads.initialize("audit-42");

        Cursor cursor = provider.query(Uri.parse("content://dalvatia.network.ads.ppid.provider." + app.getPackageName() + "/ppid"),
                null, null, null, null);
        assertNotNull(cursor);
        assertTrue(cursor.moveToFirst());
        assertEquals("audit-42", cursor.getString(0));
    }
}
