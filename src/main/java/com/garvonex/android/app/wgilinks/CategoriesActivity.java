/*
 * Shows the signed-in user's categories in a list whose column count depends on screen size and
 * orientation, and offers a menu for refresh, licences, the user's invites, rating and sharing.
 * Categories come from the JSON string cached in DataStoreManager when there is one. Otherwise
 * they come from a POST to the categories endpoint, whose successful response is cached and then
 * rendered by parseCategoriesResponse into the list that backs the adapter. One ProgressDialog
 * field is shown before each load and cleared by the load paths or by onPause. A banner and an
 * interstitial load at startup, and any loaded interstitial is shown again when the activity is
 * destroyed.
 */
package com.garvonex.android.app.wgilinks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvonex.android.app.wgilinks.adapters.CategoryAdapter;
import com.garvonex.android.app.wgilinks.adapters.CategoryData;
import com.garvonex.android.app.wgilinks.utils.DataStoreManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesActivity extends AppCompatActivity {

    public DataStoreManager dsm;
    Button new_group_invite;
    RecyclerView category_recycler;
    /**
     * Backing list shared with categoryAdapter. parseCategoriesResponse only appends to it, so a
     * reload must clear it first.
     */
    ArrayList<CategoryData> categoryDataArrayList;
    /**
     * Set by displayInterstitial, so the random display in onAdLoaded can show an ad at most once
     * per activity instance.
     */
    boolean firstAdDisplayed = false;
    CategoryAdapter categoryAdapter;
    ProgressDialog mProgressDialog;
    Tracker mTracker;
    AppController appController;
    /**
     * Used for the banner and for the first interstitial load. adRequestInterstitial is used for
     * the reloads after an ad closes.
     */
    AdRequest adRequest;
    AdView bannerAdView;
    InterstitialAd interstitialAd;
    AdRequest adRequestInterstitial;

    // Random int between min and max, both inclusive
    public static int randInt(int min, int max) {
        // Math.random() is in [0, 1), so for randInt(1, 100) the product lies in [0, 100), the
        // cast gives 0..99, and adding min gives 1..100.
        return min + (int) (Math.random() * (max - min + 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.ic_action_categories);
        dsm = new DataStoreManager(this);
        //Initialise AdMob SDK
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        // With no token the activity redirects and returns before any field below is set, so
        // interstitialAd stays null. displayInterstitial, which onDestroy still calls, checks for
        // that null.
        if (dsm.getToken() == null) {
            Toast.makeText(this, "Sign in to continue!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }
        //Fabric
        ContentViewEvent contentViewEvent = new ContentViewEvent().putContentName(getLocalClassName()).putContentType("Screen");
        if (dsm.getEmailId() != null) {
            contentViewEvent.putContentId(dsm.getEmailId());
        }
        Answers.getInstance().logContentView(contentViewEvent);
        //Fabric End


        //Google Analytics
        appController = (AppController) getApplication();
        mTracker = appController.getDefaultTracker();
        Log.d(getLocalClassName(), "Screen - " + getLocalClassName());
        mTracker.setScreenName("Screen - " + getLocalClassName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //End Google Analytics


        new_group_invite = findViewById(R.id.new_group_invite);
        category_recycler = findViewById(R.id.category_recycler);
        new_group_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createInviteIntent = new Intent(CategoriesActivity.this, CreateInvite.class);
                startActivity(createInviteIntent);
            }
        });
        adRequest = new AdRequest.Builder().build();

        bannerAdView = findViewById(R.id.category_ad_view);
        bannerAdView.loadAd(adRequest);
        categoryDataArrayList = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(this, categoryDataArrayList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // Large screens get a grid of 3 columns in portrait or 5 in landscape. Normal screens get
        // 2 or 3 columns. Every other size class, including xlarge (a separate constant from
        // large), falls back to a single-column linear list.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            RecyclerView.LayoutManager tabLayoutManager;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                tabLayoutManager = new GridLayoutManager(this, 3);
            } else {
                tabLayoutManager = new GridLayoutManager(this, 5);
            }
            category_recycler.setLayoutManager(tabLayoutManager);
        } else {
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                RecyclerView.LayoutManager otherLayoutManager;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    otherLayoutManager = new GridLayoutManager(this, 2);
                } else {
                    otherLayoutManager = new GridLayoutManager(this, 3);
                }
                category_recycler.setLayoutManager(otherLayoutManager);
            } else {
                category_recycler.setLayoutManager(layoutManager);
            }
        }
        // The RecyclerView's own size does not change when items are added; only its contents
        // change.
        category_recycler.setHasFixedSize(true);
        category_recycler.setAdapter(categoryAdapter);
        // The dialog is dismissed by parseCategoriesResponse, by the request callbacks, or before the
        // alert when there is no cache and no network.
        showProgressDialog();
        // A cached categories string is rendered with no network call. Only the refresh menu item
        // or an empty cache triggers a fetch.
        if (dsm.getCategories() == null) {
            if (AppController.getInstance().isNetworkAvailable()) {
                getCategories();
            } else {
                hideProgressDialog();
                alert("Oops!", "No Internet Connection Available!");
            }
        } else {
            try {
                // If the cached string is malformed, the error is only logged and the list stays
                // empty.
                JSONObject getCategories = new JSONObject(dsm.getCategories());
                parseCategoriesResponse(getCategories);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        // The listener is attached after loadAd is called, and the load completes asynchronously
        // before onAdLoaded fires.
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (!firstAdDisplayed) {
                    int adDisplayPercentage = randInt(1, 100);
                    // Half of the values from 1 to 100 are even, so roughly one first load in two
                    // shows the ad, and only while firstAdDisplayed is false.
                    if (adDisplayPercentage % 2 == 0) {
                        displayInterstitial();
                    }

                }

            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                interstitialAd.loadAd(adRequestInterstitial);

            }
        });
    }

    void alert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                })
                .show();
    }

    public void displayInterstitial() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The flag is set before show so that no later onAdLoaded can trigger another
            // automatic display.
            firstAdDisplayed = true;
            interstitialAd.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_categories, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            //Check for internet connection
            if (AppController.getInstance().isNetworkAvailable()) {
                showProgressDialog();
                // The list must be cleared before fetching because parseCategoriesResponse
                // appends. Without this step a refresh would duplicate every category.
                categoryDataArrayList.clear();
                categoryAdapter.notifyDataSetChanged();
                getCategories();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Oops! Broken")
                        .setMessage("No Internet Connection!")
                        .show();
            }
        } else if (item.getItemId() == R.id.action_licenses) {
            displayLicensesAlertDialog();
        } else if (item.getItemId() == R.id.action_my_invites) {
            Intent myInvitesListIntent = new Intent(this, MyInvitesListActivity.class);
            startActivity(myInvitesListIntent);
        } else if (item.getItemId() == R.id.action_rate_app) {
            //Fabric
            RatingEvent ratingEvent = new RatingEvent().putContentId(dsm.getEmailId());

            Answers.getInstance().logRating(ratingEvent);
            //Fabric End
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the back stack. MULTIPLE_TASK together with
            // NEW_DOCUMENT opens it in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (item.getItemId() == R.id.action_share_app) {
            //Fabric
            ShareEvent shareEvent = new ShareEvent();
            if (dsm.getEmailId() != null) {
                shareEvent.putContentId(dsm.getEmailId());
            }
            Answers.getInstance().logShare(shareEvent);
            //Fabric End
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Group Invite Links");
                String shareMessage = "\nLet me recommend you this application\n\n";
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share App"));

            } catch (Exception e) {
            }
        }

        // Every branch falls through to the superclass result, including the items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void displayLicensesAlertDialog() {
        // The cast requires the dialog_licenses layout's root to be a WebView. The null parent is
        // passed because the dialog supplies the container through setView.
        WebView webView = (WebView) LayoutInflater.from(this).inflate(R.layout.dialog_licenses, null);
        webView.loadUrl("file:///android_asset/open_source_licenses.html");

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("Open Source Licences")
                .setView(webView);
        builder.show();

    }

    /**
     * The server expects the session token in the JSON body of a POST. Volley delivers both
     * callbacks on the main thread, so they can touch views and the dialog directly.
     */
    private void getCategories() {
        String url = "https://grouplinks.example/api/rest/v1/getcategories";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", dsm.getToken());
        JsonObjectRequest getCategories = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        hideProgressDialog();
                        try {
                            // Only a response whose status is "ok" is cached and rendered. Any
                            // other status leaves the list and the cache unchanged. A response
                            // with no status field throws, and the exception is caught below.
                            if (response.getString("status").equals("ok")) {
                                // The response is cached before rendering, so the next onCreate
                                // reads it without a network call.
                                dsm.setCategories(response.toString());
                                parseCategoriesResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getLocalClassName(), error.toString());
                hideProgressDialog();


            }
        });
        AppController.getInstance().addToRequestQueue(getCategories);
    }

    /**
     * Expects a "categories" array and turns each element into a CategoryData. A response with no
     * array leaves the list as it was. The dialog is hidden on every path.
     */
    private void parseCategoriesResponse(JSONObject response) {
        try {
            JSONArray categories = response.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                categoryDataArrayList.add(new CategoryData(categories.getJSONObject(i)));
                categoryAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hideProgressDialog();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is closed whenever the activity leaves the foreground so it does not stay
        // attached to a window that is no longer shown.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Shows an interstitial only if one is loaded at teardown; displayInterstitial guards both
        // the null and not-loaded cases.
        displayInterstitial();
        super.onDestroy();

    }

    /**
     * Reuses the existing dialog while the field is non-null. hideProgressDialog clears the field,
     * so the next call builds a new one.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // The field is reset so that showProgressDialog creates a new dialog rather than
            // reshowing a dismissed one.
            mProgressDialog = null;
        }
    }
}
