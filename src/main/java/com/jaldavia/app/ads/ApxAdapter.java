package com.jaldavia.app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import timber.log.Timber;

/**
 * Custom event banner that loads the server parameter as ad unit in a wrapped AdView.
 */
public class ApxAdapter implements CustomEventBanner {
	/**
	 * Kept so that onDestroy can release the wrapped banner. Each request replaces it.
	 */
	private AdView adView;

	/**
	 * Called when the app is sent to the background
	 */
	@Override
	public void onPause() {
	}

	/**
	 * Called when the user returns to the app
	 */
	@Override
	public void onResume() {
	}

	/**
	 * Called when the Banner is removed from the view
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		adView = new AdView(context);

		//set the listener of this wrapped adview
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				listener.onAdFailedToLoad(loadAdError);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				listener.onAdLoaded(adView);
			}
		});

		adView.setAdUnitId(serverParameter);

		// Size the banner to the AdSize requested by the server.
		Timber.d("adsize: %s",size.toString());
		// AdSize is in dp, so it is multiplied by density to get pixels. For example, 320x50 at
		// density 2.0 becomes 640x100.
		float scale = context.getResources().getDisplayMetrics().density;

		adView.setLayoutParams(new ViewGroup.LayoutParams((int)(size.getWidth()*scale),(int)(size.getHeight()*scale)));
		adView.setAdSize(size);

		// A new request with no extras. The mediation request and customEventExtras are not passed
		// on.
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		adView.loadAd(adRequest);
	}
}
