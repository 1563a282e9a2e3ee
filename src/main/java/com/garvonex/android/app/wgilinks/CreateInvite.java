/*
 * Collects a new group invite (link, name, optional description and category), checks it locally,
 * and posts it to the server with the user's token. The category choices come only from the cache
 * that the categories screen writes; no network request is made for them. The chosen title is
 * mapped back to an id through the parallel categoryDataArrayList. A success response shows a
 * dialog that cannot be cancelled. Pressing Ok shows a loaded interstitial and closes the form. A
 * failure shows the server's message when its body is JSON.
 */
package com.garvonex.android.app.wgilinks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvonex.android.app.wgilinks.adapters.CategoryData;
import com.garvonex.android.app.wgilinks.utils.AutoCompleteDropDown;
import com.garvonex.android.app.wgilinks.utils.DataStoreManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateInvite extends AppCompatActivity implements View.OnClickListener {

    public DataStoreManager dsm;
    AutoCompleteDropDown inviteCategory;
    /**
     * Holds the same categories as categoryTitles in the same order, and is used by getCategoryId
     * to turn a chosen title back into an id.
     */
    ArrayList<CategoryData> categoryDataArrayList;
    ProgressDialog mProgressDialog;
    ArrayAdapter spinnerAdapter;
    ArrayList<String> categoryTitles;
    EditText inviteLink, inviteTitle, inviteDescription;
    Button actionCreateInvite;
    TextView inviteHelp;
    Tracker mTracker;
    AppController appController;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_invite);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dsm = new DataStoreManager(this);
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
        mTracker.setScreenName("Screen - " + getLocalClassName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //End Google Analytics

        //Initialise the TextView
        inviteHelp = findViewById(R.id.invite_help);
        inviteHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert("Steps to Create Group Invite Link", getString(R.string.invite_creation_steps
                ));
            }
        });
        categoryDataArrayList = new ArrayList<>();
        categoryTitles = new ArrayList<>();
        inviteLink = findViewById(R.id.create_invite_link);
        inviteTitle = findViewById(R.id.create_invite_title);
        inviteDescription = findViewById(R.id.create_invite_description);
        actionCreateInvite = findViewById(R.id.action_create_invite);
        actionCreateInvite.setOnClickListener(this);
        inviteCategory = findViewById(R.id.create_invite_categories);
        // The adapter reads categoryTitles directly, so getCategories only has to fill that list
        // and call notifyDataSetChanged.
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, categoryTitles);
        inviteCategory.setAdapter(spinnerAdapter);
        // This runs synchronously from the cache, so the dropdown is filled before onCreate
        // returns.
        getCategories();

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        interstitialAd.loadAd(adRequest);
    }

    public void displayInterstitial() {

        // There is no null check because the only caller is the success dialog, which is reached
        // only after onCreate has created interstitialAd.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Loads the cached categories and leaves out the "ALL" entry, because it cannot be chosen as a
     * target. categoryDataArrayList and categoryTitles stay index-aligned. No cache, or a cache
     * with no "categories" array, leaves both lists empty.
     */
    private void getCategories() {
        showProgressDialog();
        try {
            JSONObject getCategories = new JSONObject(dsm.getCategories() == null ? "{}" : dsm.getCategories());
            JSONArray categories = getCategories.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                // Three CategoryData objects are built from the same JSON element. One is used for
                // the name test, one is stored, and one supplies the title.
                if (!new CategoryData(categories.getJSONObject(i)).getCategoryName().equals("ALL")) {
                    categoryDataArrayList.add(new CategoryData(categories.getJSONObject(i)));
                    categoryTitles.add(new CategoryData(categories.getJSONObject(i)).getCategoryName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Show and hide run in the same call with no network wait, so the dialog appears only
        // while the cache is parsed.
        hideProgressDialog();
        spinnerAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is the up arrow enabled in onCreate, and it closes the form.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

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
            // The field is cleared so the next showProgressDialog builds a new dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.action_create_invite) {

            String createInviteLink = inviteLink.getText().toString();
            String createInviteTitle = inviteTitle.getText().toString();
            String createInviteDescription = inviteDescription.getText().toString();
            String createInviteCategory = inviteCategory.getText().toString();
            // Checks run in order and only the first failure is reported. The link must contain
            // the invite prefix anywhere in the text. The name needs at least 6 characters, so a
            // 5-character name such as "Study" is rejected. The description may be empty.
            if (createInviteLink.isEmpty()) {
                alert("Error!", "Group Invite Link should not be empty!");
            } else if (!createInviteLink.contains("https://chat.whatsapp.com/")) {
                alert("Error!", "Invalid Group Invite Link");
            } else if (createInviteTitle.isEmpty()) {
                alert("Error!", "Group Invite Name should not be empty!");
            } else if (createInviteTitle.length() < 6) {
                alert("Error!", "Group Invite Name should be more than 5 characters!");
            } else if (createInviteCategory.isEmpty()) {
                // The dropdown accepts typed text, so a non-empty value here can still match no
                // category.
                alert("Error!", "Please Select the Category of Group");
            } else {
                if (AppController.getInstance().isNetworkAvailable()) {
                    // getCategoryId returns null when the typed text matches no stored title
                    // exactly.
                    createInvite(createInviteLink, createInviteTitle, createInviteDescription, getCategoryId(createInviteCategory));
                } else {
                    alert("Oops!", "No Internet Connection Available!");
                }
            }
        }
    }

    private void createInvite(String inviteLink, String inviteTitle, String inviteDescription, String categoryId) {
        showProgressDialog();
        String url = "https://grouplinks.example/api/rest/v1/new";
        HashMap<String, String> params = new HashMap<>();
        // Every occurrence of the prefix is removed, so the prefix followed by AbC123 is sent as
        // just AbC123.
        inviteLink = inviteLink.replace("https://chat.whatsapp.com/", "");
        params.put("token", dsm.getToken());
        params.put("invite_link", inviteLink);
        params.put("invite_title", inviteTitle);
        params.put("invite_description", inviteDescription);
        params.put("category_id", categoryId);
        JsonObjectRequest createInvite = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        hideProgressDialog();
                        try {
                            // A status other than "ok" shows nothing, because the progress dialog
                            // is already hidden.
                            if (response.getString("status").equals("ok")) {
                                //Fabric
                                CustomEvent customEvent = new CustomEvent("Create Invite");
                                if (dsm.getEmailId() != null) {
                                    customEvent.putCustomAttribute("User", dsm.getEmailId());
                                }
                                Answers.getInstance().logCustom(customEvent);
                                //Fabric End
                                // A form that the user has left shows no dialog.
                                if (isFinishing()) return;
                                // The dialog cannot be cancelled, so the only way out is Ok, which
                                // dismisses it, shows a loaded interstitial and finishes the
                                // activity.
                                new AlertDialog.Builder(CreateInvite.this)
                                        .setTitle("Success")
                                        .setMessage("Successfully Created the group Invite Link!")
                                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                displayInterstitial();
                                                finish();

                                            }
                                        })
                                        .show().setCancelable(false);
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
                if (isFinishing()) return;
                // An error carries a body only when the server replied. Timeouts and connection
                // failures have no networkResponse and are only logged.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {

                    // The byte array is decoded with the platform default charset.
                    String responseBody = new String(response.data);
                    try {
                        JSONObject errorResponse = new JSONObject(responseBody);
                        // The server's "message" field is shown. A body that is not JSON, or that
                        // has no message field, is only logged.
                        alert("Oops Failed", errorResponse.getString("message"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        });
        AppController.getInstance().addToRequestQueue(createInvite);

    }

    /**
     * Linear search with an exact, case-sensitive comparison; the first matching name wins.
     */
    String getCategoryId(String category) {
        for (CategoryData categoryData : categoryDataArrayList) {
            if (categoryData.getCategoryName().equals(category)) {
                return categoryData.getCategoryId();
            }
        }
        return null;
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
}
