// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.nativead.NativeAdView): a frame that
// keeps the asset views registered on it and the ad shown.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }


    public void setBodyView(View view) {
        bodyView = view;
    }


    public void setCallToActionView(View view) {
        callToActionView = view;
    }


    public void setMediaView(MediaView view) {
        mediaView = view;
    }


    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

}
