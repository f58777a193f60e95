// Stand-in for Google's AdMob SDK (an ad service that needs Google Play services and Google's ad server):
// a banner request.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
