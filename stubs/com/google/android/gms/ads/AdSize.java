package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size (no ad service here).
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
