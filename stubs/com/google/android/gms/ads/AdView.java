package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' AdView, which can't be had here: LansaVia.hasAdMob only checks
 * that this class is present.
 */
public class AdView {
}
