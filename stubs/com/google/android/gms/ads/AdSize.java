// Stands in for Google Mobile Ads (AdMob) AdSize: a plain stand-in that never serves an ad and
// never touches the network.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
