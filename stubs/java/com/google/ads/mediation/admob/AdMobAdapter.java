// Stand-in for the Google Mobile Ads SDK (com.google.ads.mediation.admob.AdMobAdapter): the key under which
// an AdRequest carries its network extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
