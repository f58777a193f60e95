// Stand-in for Google's AdMob SDK (an ad service that needs Google Play services and Google's ad server):
// the request AdMob hands to a custom event.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
