// Stands in for Google Mobile Ads (AdMob) InterstitialAd: a plain stand-in that never serves an ad
// and never touches the network, so isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        // no ad is ever loaded
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
