/*
 * Keeps the running application reachable through a static field and lazily builds one Volley
 * queue and one analytics tracker, which every caller then reuses. Screens also ask it whether a
 * connected network exists before they send a request.
 */
package com.garvonex.android.app.wgilinks;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: one Volley request queue and one analytics tracker for every screen.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns this object only from here on; before onCreate runs, it returns
        // null.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null, so being offline counts as
        // false. So does a network that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            // Built from the application context on the first request, so the queue is not tied to
            // any one activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }

    public synchronized Tracker getDefaultTracker() {
        // The method is synchronized, so two first callers cannot build two trackers.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
