// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.mediation.MediationAdRequest): the request
// handed to a mediation adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
