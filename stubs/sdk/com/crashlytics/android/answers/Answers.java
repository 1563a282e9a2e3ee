/*
 * Stand-in for Fabric Answers, which no registry here serves: only the members the app calls.
 * Events are logged, not sent.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logRating(RatingEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logShare(ShareEvent event) {
        Log.d("Answers", event.toString());
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.toString());
    }
}
