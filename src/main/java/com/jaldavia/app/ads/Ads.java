/*
 * Builds and manages the app's Google Mobile Ads banners and native ads through static methods.
 * createAdView inflates a container and picks a banner size from the container's AdSize tag or
 * from the ad unit name, then loadBannerAd adds a hidden AdView that turns visible with padding
 * once an ad loads. Each AdView is held through a weak reference and labelled with a caller tag,
 * so pause, resume and destroy can act on one tag's views or on all of them. buildAdRequest fills
 * an AdMob extras bundle with location, zone, region domain, consent and caller parameters, and
 * several public methods forward to these under other names.
 */
package com.jaldavia.app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jaldavia.app.R;
import com.jaldavia.app.model.Geo;
import com.jaldavia.app.model.LocationData;

import app.gdpr.consent.ConsentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import app.weather.AppContext;
import app.weather.LocationPreferences;
import timber.log.Timber;

public class Ads {
	// Tracks all Adviews and instances to which they belong. Used to call pause() and resume() on lifecycle events
	private static final List<WeakReference<AdView>> adViews = new ArrayList<>(100);
	private static List<WeakReference<Object>> weakRefs = new ArrayList<>(100);
	static Queue<Object> pendingQueue = new LinkedList<>();
	/**
	 * Becomes true on the first initialize call and is never reset in this class.
	 */
	static boolean inited = false;
	static boolean enabled = false;
	/**
	 * Banner top padding in pixels, computed once from 8dp on the first createAdView call; a
	 * density of 2.0 gives 16.
	 */
	private static int defaultPadding = 0;
	/**
	 * Set through setLocation and attached to every request built afterwards; while null no
	 * location is added.
	 */
	private static Location location;

	@SuppressWarnings("SameParameterValue")
	public static View createAdView(Context context, AdRequest adRequest, ViewGroup container, int adId, Object tag) {
		return Ads.createAdView(context, adRequest, container, context.getString(adId), tag, null);
	}

	@SuppressWarnings("SameParameterValue")
	public static View createAdView(Context context, AdRequest adRequest, ViewGroup container, String adId, Object tag, AdListener adListener) {
		return createAdView(context, adRequest, container, adId, tag, adListener, null);
	}

	/**
	 * The container is inflated without attaching, so the caller must add the returned view. A
	 * container whose tag is an AdSize overrides the size derived from adId, and tag groups the
	 * banner for pauseAds, resumeAds and destroyAds.
	 */
	public static View createAdView(Context context, AdRequest adRequest, ViewGroup container, String adId, Object tag, AdListener adListener, Rect padding) {
		Timber.d("Creating ad for zone %s", adId);
		LayoutInflater inflater = LayoutInflater.from(context);

		ViewGroup adContainer = (ViewGroup) inflater.inflate(R.layout.dfp_container, container, false);

		if (defaultPadding == 0) {
			defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		}

		Object containerTag = container.getTag();
		AdSize customAdSize = containerTag instanceof AdSize ? (AdSize) containerTag : null;

		Timber.d("CustomAdSize: " + customAdSize);

		AdSize adSize = customAdSize == null ? sizeForZone(adId) : customAdSize;

		loadBannerAd(context, adRequest, adId, tag, adSize, adListener, adContainer, padding);

		return adContainer;
	}

	/**
	 * All asset views are registered on the NativeAdView before setNativeAd is called, and the
	 * filled layout is then added to the container.
	 */
	public static void inflateNativeAd(ViewGroup container, NativeAd nativeAd) {
		Context context = container.getContext();
		View unifiedNativeAdLayout = LayoutInflater.from(context).inflate(R.layout.unified_ad, container, false);
		NativeAdView adView = unifiedNativeAdLayout.findViewById(R.id.adview);

		TextView headline = adView.findViewById(R.id.headline);
		headline.setText(nativeAd.getHeadline());
		adView.setHeadlineView(headline);

		TextView body = adView.findViewById(R.id.body);
		body.setText(nativeAd.getBody());
		adView.setBodyView(body);

		Button actionButton = adView.findViewById(R.id.action);
		actionButton.setText(nativeAd.getCallToAction());
		adView.setCallToActionView(actionButton);

		MediaView mediaView = adView.findViewById(R.id.mediaView);
		adView.setMediaView(mediaView);

		// Images the media view adds get adjustViewBounds, so their height follows the image's
		// aspect ratio.
		mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child instanceof ImageView) {
					ImageView imageView = (ImageView) child;
					imageView.setAdjustViewBounds(true);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}
		});

		adView.setNativeAd(nativeAd);
		container.addView(unifiedNativeAdLayout);
	}

	/**
	 * Checks run in order: a zone ending in "ATF" gets a 320x50 banner, one ending in "BTF" a
	 * 300x250 medium rectangle, one containing "ActualWeather/BannerHeader" a 320x100 large
	 * banner, anything else a standard banner. "ATFgroot" does not end in "ATF", so it reaches the
	 * second branch.
	 */
	private static AdSize sizeForZone(String zone) {
		AdSize adSize;

		if (zone.endsWith("ATF")) {
			adSize = AdSize.BANNER;
		} else if (zone.endsWith("ATFgroot") || zone.endsWith("BTF") || zone.endsWith("OvervOne") || zone.endsWith("OvervTwo")) {
			adSize = AdSize.MEDIUM_RECTANGLE;
		} else if (zone.contains("ActualWeather/BannerHeader")) {
			adSize = AdSize.LARGE_BANNER;
		} else {
			adSize = AdSize.BANNER;
		}

		return adSize;
	}

	/**
	 * Prefers the name in the geo's countries map under its country code, falling back to
	 * geo.country when the map is null or lacks the code.
	 */
	private static String getCountryName(LocationData loc) {
		if (loc.geo.countries != null && loc.geo.countries.containsKey(loc.geo.countryCode)) {
			return loc.geo.countries.get(loc.geo.countryCode);
		} else {
			return loc.geo.country;
		}
	}

	// Maps the region preference to the site domain
	private static String getRegionDomain(Context context) {
		// Reads the region the application stores from the SIM country; only the listed upper-case
		// codes match, and an empty or other value gives the default domain.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String regionPrefKey = context.getString(R.string.pref_key_region);
		String region = preferences.getString(regionPrefKey, "");
		switch (region) {
			case "CH":
				return "region-ch.example";
			case "DE":
				return "region-de.example";
			case "BE":
				return "region-be.example";
			case "FR":
				return "region-fr.example";
			case "IT":
				return "region-it.example";
			case "ES":
				return "region-es.example";
			case "AT":
				return "region-at.example";
			case "UK":
				return "region-uk.example";
			case "NL":
				return "region-nl.example";
			default:
				return "region.example";
		}
	}

	/**
	 * A null tag acts on every tracked view; otherwise tags are compared by identity, not equals.
	 * Cleared references are dropped during the walk, while destroyed views stay listed until
	 * collected.
	 */
	public static void destroyAds(Object tag) {
		Iterator<WeakReference<AdView>> iterator = adViews.iterator();

		while (iterator.hasNext()) {
			WeakReference<AdView> adViewRef = iterator.next();
			AdView adView = adViewRef.get();

			if (adView == null) {
				iterator.remove();
				continue;
			}

			if (tag == null || adView.getTag(R.id.adview_tag) == tag) {
				adView.destroy();
			}
		}
	}

	/**
	 * Same walk and tag rule as destroyAds, pausing the matching views.
	 */
	public static void pauseAds(Object tag) {
		Iterator<WeakReference<AdView>> iterator = adViews.iterator();

		while (iterator.hasNext()) {
			WeakReference<AdView> adViewRef = iterator.next();
			AdView adView = adViewRef.get();

			if (adView == null) {
				iterator.remove();
				continue;
			}

			if (tag == null || adView.getTag(R.id.adview_tag) == tag) {
				adView.pause();
				adView.findViewById(R.id.ad);
			}
		}
	}

	@SuppressWarnings("WeakerAccess")
	public static void resumeAds(Object tag) {
		Iterator<WeakReference<AdView>> iterator = adViews.iterator();

		while (iterator.hasNext()) {
			WeakReference<AdView> adViewRef = iterator.next();
			AdView adView = adViewRef.get();

			if (adView == null) {
				iterator.remove();
				continue;
			}

			if (tag == null || adView.getTag(R.id.adview_tag) == tag) {
				adView.resume();
			}
		}
	}

	/**
	 * The AdView starts GONE and becomes VISIBLE only in onAdLoaded, so a failed load leaves the
	 * container empty and unpadded. Caller padding replaces the default top-only padding. The weak
	 * reference lets the view be collected once its screen drops it.
	 */
	private static void loadBannerAd(Context context, AdRequest adRequest, String adId, Object tag, AdSize adSize, AdListener adListener,
			ViewGroup containerFinal, Rect padding) {
		AdView adView = new AdView(context);
		adView.setAdSize(adSize);
		adView.setAdUnitId(adId);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				if (adListener != null) {
					adListener.onAdFailedToLoad(loadAdError);
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (padding == null) {
					containerFinal.setPadding(0, defaultPadding, 0, 0);
				} else {
					containerFinal.setPadding(padding.left, padding.top, padding.right, padding.bottom);
				}

				adView.setVisibility(View.VISIBLE);

				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
		adView.setVisibility(View.GONE);
		containerFinal.addView(adView);

		adViews.add(new WeakReference<>(adView));

		adView.loadAd(adRequest);
		adView.setTag(R.id.adview_tag, tag);
		// Callers can fetch the AdView from the container under R.id.adview.
		containerFinal.setTag(R.id.adview, adView);
	}

	@SuppressWarnings("unused")
	public static void trackZone(String zone) {
	}

	/**
	 * Called once consent is settled, with the consent audit id. It becomes the publisher-provided
	 * id (PPID) that PPIDContentProvider hands out.
	 */
	public static void initialize(String auditId) {
		// A null audit id keeps any PPID stored earlier; inited is set either way.
		if (auditId != null) {
			AppContext.getContext().getSharedPreferences("ppid", Context.MODE_PRIVATE).edit()
					.putString("dalvatia.network.ads.ppid", auditId).apply();
		}
		inited = true;
	}

	/**
	 * Same as initialize.
	 */
	public static void preload(String auditId) {
		initialize(auditId);
	}

	// The names the callers use.
	public static View createBannerView(Context context, AdRequest adRequest, ViewGroup container, int adId, Object tag) {
		return createAdView(context, adRequest, container, adId, tag);
	}

	public static AdRequest.Builder createAdRequestBuilder(Context context, TargetZone zone, LocationData loc, Map<String, String> extraParams) {
		return buildAdRequest(context, zone, loc, extraParams);
	}

	public static AdRequest.Builder createAdRequestBuilder(Context context, TargetZone zone, LocationData loc, String contentUrl,
			Map<String, String> extraParams) {
		return buildAdRequest(context, zone, loc, contentUrl, extraParams);
	}

	public static AdRequest.Builder createRequestBuilder(Context context, TargetZone zone, LocationData loc, Map<String, String> extraParams) {
		return buildAdRequest(context, zone, loc, extraParams);
	}

	/**
	 * destroy and release both forward to destroyAds.
	 */
	public static void destroy(Object tag) {
		destroyAds(tag);
	}

	public static void release(Object tag) {
		destroyAds(tag);
	}

	public static void pause(Object tag) {
		pauseAds(tag);
	}

	public static void resume(Object tag) {
		resumeAds(tag);
	}

	public static AdRequest.Builder buildAdRequest(Context context, TargetZone zone, LocationData loc, Map<String, String> extraParams) {
		return buildAdRequest(context, zone, loc, null, extraParams);

	}

	/**
	 * With loc null the saved location from LocationPreferences is used; if that is also null,
	 * city, country and geoid are left out. Keys are written in order, so an extraParams entry
	 * with an earlier key, such as "zone" or "TCFconsent", replaces that value. For zone
	 * WEERPLAZA_HOME the bundle gets "zone" => "WEERPLAZA_HOME".
	 */
	public static AdRequest.Builder buildAdRequest(Context context, TargetZone zone, LocationData loc, String contentUrl,
			Map<String, String> extraParams) {
		AdRequest.Builder builder = new AdRequest.Builder();
		if (loc == null) {
			loc = LocationPreferences.getLocationData();
		}

		Bundle bundle = new Bundle();

		if (loc != null) {
			Timber.d("creating AdRequest for %s", loc.geo.name);

			bundle.putString("city", loc.geo.name);
			bundle.putString("country", getCountryName(loc));
			bundle.putString("geoid", loc.geo.geoId);
		}

		if (zone != null) {
			bundle.putString("zone", zone.toString());
		}

		String regionDomain = getRegionDomain(context);
		// url and site both carry the same region domain.
		bundle.putString("url", regionDomain);
		bundle.putString("site", regionDomain);
		bundle.putString("app_version", "2.1.17");

		//add consent parameters to bundle
		addConsentParams(bundle);

		if (extraParams != null) {

			for (String key : extraParams.keySet()) {
				Timber.d("Adding " + key + " => " + extraParams.get(key));

				//put all given extra params in key, value
				bundle.putString(key, extraParams.get(key));
			}
		}

		if (location != null) {
			builder.setLocation(location);
		}

		builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

		if (contentUrl != null) {
			Timber.d("content URL: %s", contentUrl);
			builder.setContentUrl(contentUrl);
		}

		builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
		return builder;
	}

	public static void setLocation(Location location) {
		Ads.location = location;
	}

	/**
	 * Adds the consent status string and two Yes/No flags, taken from ConsentManager's
	 * legitimate-interest check for core purposes and its purpose-one consent check.
	 */
	private static void addConsentParams(Bundle bundle) {
		String consentStatus = ConsentManager.getConsentStatus();
		boolean hasPersonalizedAds = ConsentManager.hasLegIntForCorePurposes();
		boolean hasNonPersonalizedAds = ConsentManager.hasPurposeOneConsent();

		Timber.d("Consent status: %s, hasPersonalizedAds: %s, hasNonPersonalizedAds:%s",
				consentStatus, hasPersonalizedAds, hasNonPersonalizedAds);

		bundle.putString("TCFconsent", consentStatus);
		bundle.putString("TCFPAads", hasPersonalizedAds ? "Yes" : "No");
		bundle.putString("TCFNPAads", hasNonPersonalizedAds ? "Yes" : "No");
	}

	/**
	 * Targeting zone for ad requests; its constant name is sent as the "zone" extra.
	 */
	public enum TargetZone implements Parcelable {
		WEERPLAZA_HOME,
		WEERPLAZA_BUIENRADAR,
		WEERPLAZA_WERELDWEER,
		WEERPLAZA_WINTERSPORT,
		WEERPLAZA_OTHER;

		public static final Parcelable.Creator<TargetZone> CREATOR = new Parcelable.Creator<TargetZone>() {
			public TargetZone createFromParcel(Parcel in) {
				// Parcels carry the ordinal, so the constant order must match between writer and
				// reader; an out-of-range value throws ArrayIndexOutOfBoundsException.
				return TargetZone.values()[in.readInt()];
			}

			public TargetZone[] newArray(int size) {
				return new TargetZone[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}
	}
}
