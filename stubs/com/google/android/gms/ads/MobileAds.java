// Stands in for Google Mobile Ads (AdMob) MobileAds: a plain stand-in that never serves an ad and
// never touches the network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        // nothing to set up: no ad is ever served
    }
}
