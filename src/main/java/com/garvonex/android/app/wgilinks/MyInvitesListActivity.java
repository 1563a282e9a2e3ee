/*
 * Shows the signed-in user's own invites and deletes one on request. onCreate sends anyone without
 * a stored token to sign-in; otherwise it records a screen view, sets up the list and adapter, and
 * fetches the invites if a network is up. Both requests post the stored token as a JSON body.
 * Their success callbacks change inviteDataArrayList in place and then notify the adapter. A
 * progress dialog is shown before each request and hidden on the reply, on an error, or when the
 * screen pauses.
 */
package com.garvonex.android.app.wgilinks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvonex.android.app.wgilinks.adapters.InviteData;
import com.garvonex.android.app.wgilinks.adapters.MyInvitesRecyclerAdapter;
import com.garvonex.android.app.wgilinks.utils.DataStoreManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the invites the user created, and deletes one after a confirmation.
 */
public class MyInvitesListActivity extends AppCompatActivity {

    RecyclerView my_invites_recycler;
    /**
     * Handed to the adapter at creation. The fetch appends to this list and a delete removes from
     * it, each followed by notifyDataSetChanged.
     */
    ArrayList<InviteData> inviteDataArrayList;
    MyInvitesRecyclerAdapter myInvitesRecyclerAdapter;
    DataStoreManager dsm;
    /**
     * Null whenever no dialog is showing: showProgressDialog creates it and hideProgressDialog
     * drops it.
     */
    ProgressDialog mProgressDialog;
    AppController appController;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invites_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsm = new DataStoreManager(this);
        // The return stops the rest of onCreate, so no request is ever built without a token.
        if (dsm.getToken() == null) {
            Toast.makeText(this, "Sign in to continue!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }

        appController = (AppController) getApplication();
        mTracker = appController.getDefaultTracker();
        // The screen name joins a fixed prefix and the class name relative to the package, e.g.
        // "Screen - MyInvitesListActivity".
        mTracker.setScreenName("Screen - " + this.getLocalClassName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        my_invites_recycler = findViewById(R.id.my_invites_recycler);
        // The list and adapter are in place before the request goes out, so the reply callbacks
        // find them ready.
        inviteDataArrayList = new ArrayList<>();
        myInvitesRecyclerAdapter = new MyInvitesRecyclerAdapter(this, inviteDataArrayList);
        my_invites_recycler.setLayoutManager(new LinearLayoutManager(this));
        my_invites_recycler.setAdapter(myInvitesRecyclerAdapter);

        if (appController.isNetworkAvailable()) {
            getMyInvites();
        } else {
            // Offline, nothing is requested and the list stays empty behind the alert.
            alert("Oops!", "No Internet Connection Available!");
        }
    }

    private void getMyInvites() {
        showProgressDialog();
        HashMap<String, String> httpParamsMap = new HashMap<>();
        httpParamsMap.put("token", dsm.getToken());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://invites.example/api/rest/v1/getmyinvites",
                new JSONObject(httpParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        // The dialog is hidden before parsing, so it goes away even when parsing
                        // throws.
                        hideProgressDialog();
                        try {
                            // A missing "status" key throws JSONException, which the catch below
                            // only prints. A status other than "ok" changes nothing and shows
                            // nothing.
                            if (response.getString("status").equals("ok")) {
                                JSONArray invites = response.getJSONArray("invites");
                                for (int i = 0; i < invites.length(); i++) {
                                    // Each element becomes one InviteData and is appended in the
                                    // server's order after whatever the list already holds.
                                    inviteDataArrayList.add(new InviteData(invites.getJSONObject(i)));
                                }
                                myInvitesRecyclerAdapter.notifyDataSetChanged();
                                // This alert appears only when the status is "ok" and the list is
                                // still empty afterwards.
                                if (inviteDataArrayList.isEmpty()) {
                                    alert("Oops!", "You have not created any Invite Links yet!");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Fetch errors are only logged; no alert is shown, unlike on delete.
                Log.d(getLocalClassName(), error.toString());
                hideProgressDialog();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Deletion happens only on "Yes". The link is final so the click listener can capture it.
     */
    public void askAndDelete(final String inviteLink) {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you want to delete this Group Invite Link?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteInvite(inviteLink);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .show();
    }

    private void deleteInvite(final String inviteLink) {
        showProgressDialog();
        HashMap<String, String> httpParamsMap = new HashMap<>();
        httpParamsMap.put("token", dsm.getToken());
        // The body carries the token and the link that identifies the invite to delete.
        httpParamsMap.put("invite_link", inviteLink);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://invites.example/api/rest/v1/delete",
                new JSONObject(httpParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        hideProgressDialog();
                        try {
                            if (response.getString("status").equals("ok")) {
                                // Removes only the first entry whose link matches. For example,
                                // links [a, b, a] become [b, a] when a is deleted. If nothing
                                // matches, the list stays as it was.
                                for (int i = 0; i < inviteDataArrayList.size(); i++) {
                                    if (inviteDataArrayList.get(i).getInviteLink().equals(inviteLink)) {
                                        inviteDataArrayList.remove(i);
                                        break;
                                    }
                                }
                                // Notified even when nothing was removed.
                                myInvitesRecyclerAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getLocalClassName(), error.toString());
                hideProgressDialog();
                // An error with a body has that body parsed as JSON, and its "message" is shown.
                // With no response or no body, the error is only logged. A body that isn't JSON,
                // or has no "message", only prints a stack trace.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        alert("Oops Failed", new JSONObject(new String(response.data)).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Public, so code outside this activity can show the same single-button message.
     */
    public void alert(String title, String message) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes this screen. The item still goes to super afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden on pause so a pending request does not leave it up. The reply's later hide call
        // then finds null and does nothing.
        hideProgressDialog();
    }

    private void showProgressDialog() {
        // Created only on first use, or after hideProgressDialog has dropped it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Dropping the reference makes the next show build a fresh dialog. Calling this with
        // nothing showing does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
