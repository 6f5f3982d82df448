// Stands in for the AdMob mediation adapter class, used only as the key of a network-extras bundle
// by the ad stand-in in com.google.android.gms.ads.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
