/*
 * Lists the invites of the category stored by DataStoreManager, loading them page by page from the
 * server into a RecyclerView. The Paginate callbacks ask for the next page as the user nears the
 * end, and they use nextPage and loadingInProgress, which getInvites sets, to decide when and
 * whether to load. Each response is appended to inviteDataArrayList, which the adapter displays.
 * When InviteView hands back an edited invite, onNewIntent swaps it in by id. The refresh menu
 * item clears the list and starts again from page 0.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.paginate.Paginate;
import com.garvonex.android.app.wgilinks.adapters.InviteData;
import com.garvonex.android.app.wgilinks.adapters.InvitesRecyclerAdapter;
import com.garvonex.android.app.wgilinks.utils.DataStoreManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitesListActivity extends AppCompatActivity {

    RecyclerView invites_recycler;
    ArrayList<InviteData> inviteDataArrayList;
    InvitesRecyclerAdapter invitesRecyclerAdapter;
    /**
     * -1 means there are no more pages. Because it starts at -1, Paginate treats the list as
     * complete until the first response sets the real next page.
     */
    int nextPage = -1;

    DataStoreManager dsm;
    HashMap<String, String> presentCategory;

    /**
     * True while a page request is in flight, so Paginate does not start a second one.
     */
    boolean loadingInProgress;
    boolean hasLoadedAllPages;

    ProgressDialog mProgressDialog;

    AdView bannerAdView;
    AppController appController;
    Tracker mTracker;

    Paginate.Callbacks callbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            // Requests the page number taken from the last response.
            getInvites(presentCategory.get("present_category_id"), nextPage);
        }

        @Override
        public boolean isLoading() {
            return loadingInProgress;
        }

        // The server reports -1 as the next page once the last page was sent
        @Override
        public boolean hasLoadedAllItems() {
            return (nextPage == -1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invites_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsm = new DataStoreManager(this);

        presentCategory = dsm.getPresentCategory();
        // Without a category no request can be built, so the early return stops the rest of setup
        // from running.
        if(presentCategory == null) {
            Toast.makeText(this, "Unknown Error Occurred!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }

        getSupportActionBar().setTitle(presentCategory.get("present_category_title"));

        // Requests send this token, so without one the user is sent to sign in.
        if(dsm.getToken()== null) {
            Toast.makeText(this, "Sign in to continue!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }

        ContentViewEvent contentViewEvent = new ContentViewEvent()
                .putContentName(this.getLocalClassName())
                .putCustomAttribute("Category",presentCategory.get("present_category_title"))
                .putContentType("Screen");

        if(dsm.getEmailId() != null)
            contentViewEvent.putContentId(dsm.getEmailId());

        Answers.getInstance().logContentView(contentViewEvent);

        appController = (AppController) getApplication();
        mTracker = appController.getDefaultTracker();
        mTracker.setScreenName("Screen - " + this.getLocalClassName() + " " + (presentCategory.get("present_category_title")));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        AdRequest adRequestBanner = new AdRequest.Builder().build();

        bannerAdView = findViewById(R.id.invites_list_ad_view);
        // Load ads into Banner Ad.
        bannerAdView.loadAd(adRequestBanner);

        invites_recycler = findViewById(R.id.invites_recycler);
        inviteDataArrayList = new ArrayList<>();
        invitesRecyclerAdapter = new InvitesRecyclerAdapter(this, inviteDataArrayList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        invites_recycler.setHasFixedSize(true);

        invites_recycler.setLayoutManager(linearLayoutManager);
        invites_recycler.setAdapter(invitesRecyclerAdapter);

        // Calls onLoadMore once the user scrolls within two items of the end, and shows a loading
        // row while a page loads.
        Paginate.with(invites_recycler, callbacks)
                .setLoadingTriggerThreshold(2)
                .addLoadingListItem(true)
                .build();

        // The first page is requested only when a network is available; otherwise the alert closes
        // the screen.
        if(AppController.getInstance().isNetworkAvailable())
            getInvites(presentCategory.get("present_category_id"), 0);
        else
            alert("Oops!", "No Internet Connection Available!");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(intent != null) {
            // Replaces the first entry whose invite id matches and refreshes the adapter; if no
            // entry matches, the list stays as it is.
            if (intent.hasExtra("invite_data")) {
                InviteData inviteData = (InviteData) intent.getSerializableExtra("invite_data");
                for (int i = 0; i < inviteDataArrayList.size(); i++) {
                    if(inviteDataArrayList.get(i).getInviteId().equals(inviteData.getInviteId())) {
                        inviteDataArrayList.set(i, inviteData);
                        invitesRecyclerAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    private void getInvites(String category_id, final int pageNo) {
        // Set before the request is queued, so Paginate's isLoading blocks duplicate loads.
        loadingInProgress = true;

        final HashMap<String, String> httpParamsMap = new HashMap<>();
        httpParamsMap.put("token", dsm.getToken());
        httpParamsMap.put("category_id", category_id);
        httpParamsMap.put("page_no", String.valueOf(pageNo));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://invites.example/api/rest/v1/getlatestinvites",
                new JSONObject(httpParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        hideProgressDialog();
                        try {
                            if(response.getString("status").equals("ok")) {
                                // An empty first page shows an alert, which closes the screen; an
                                // empty later page just adds nothing.
                                if (response.getInt("no_of_records") == 0 && pageNo == 0) {
                                    alert("Oops!", "Invite Links not found for this category!");
                                }
                                // For example, a response with next_page_no 2 makes the next
                                // scroll request page 2, and -1 stops further loading.
                                nextPage = response.getInt("next_page_no");
                                parseInviteResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Cleared once a response has been handled, even when its JSON could not
                        // be read.
                        loadingInProgress = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the request is logged and the progress dialog closed; the next scroll
                // may ask for the same page again.
                Log.d(getLocalClassName(), error.toString());
                hideProgressDialog();
                loadingInProgress = false;
            }
        });

        //Adding request to request-queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The alert cannot be cancelled, and its Ok button finishes the activity, so every alert ends
     * this screen.
     */
    void alert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Each element becomes an InviteData appended to the list. If an element fails to parse, the
     * ones before it are kept and the rest are skipped.
     */
    private void parseInviteResponse(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONArray("invites");
            for (int i = 0; i < jsonArray.length(); i++) {
                inviteDataArrayList.add(new InviteData(jsonArray.getJSONObject(i)));
                invitesRecyclerAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_refresh, menu);
        // Keeps the refresh item visible on the toolbar instead of moving it into the overflow
        // menu.
        menu.findItem(R.id.action_refresher).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.action_refresher) {
            if (appController.isNetworkAvailable()) {
                // The list is cleared and loading is flagged before page 0 is fetched, so Paginate
                // does not load more into an empty list meanwhile.
                inviteDataArrayList.clear();
                invitesRecyclerAdapter.notifyDataSetChanged();
                loadingInProgress = true;
                showProgressDialog();
                getInvites(presentCategory.get("present_category_id"), 0);
            } else {
                alert("Oops!", "No Internet Connection Available! Cannot refresh!");
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open progress dialog when the activity leaves the foreground.
        hideProgressDialog();
    }

    private void showProgressDialog() {
        // Creates and shows a dialog only when none is open, so there is at most one at a time.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
            mProgressDialog.dismiss();
            // Reset to null so the next showProgressDialog builds a new dialog.
            mProgressDialog = null;
        }
    }
}
