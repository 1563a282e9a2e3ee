/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
 * An ad "fills" at once; nothing is fetched or drawn.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
