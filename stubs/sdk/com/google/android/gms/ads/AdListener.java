/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
 * An ad "fills" at once; nothing is fetched or drawn.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
