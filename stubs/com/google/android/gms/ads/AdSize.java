// Stand-in for Google's AdMob SDK (an ad service that needs Google Play services and Google's ad server):
// the banner sizes.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String mName;

    private AdSize(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
