/*
 * Shows one invite passed in as a serialized InviteData extra, lets the signed-in user like,
 * dislike or spam-report it, and opens its group link. onCreate reads the extra, fills the views
 * and highlights the icons that match the user's stored vote and report state. Clicks send POST
 * requests, and their callbacks update both the views and the shared inviteData. The vote and spam
 * endpoints toggle, so the response message decides whether a count goes up or down. When the
 * screen is destroyed the changed inviteData is handed back to the list, and coming back from the
 * group link shows an interstitial ad.
 */
package com.garvonex.android.app.wgilinks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvonex.android.app.wgilinks.adapters.InviteData;
import com.garvonex.android.app.wgilinks.utils.DataStoreManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteView extends AppCompatActivity implements View.OnClickListener {

    ImageView inviteIcon;
    TextView
            inviteTitle,
            inviteDescription,
            inviteLikes,
            inviteDisLikes,
            inviteReports;

    ImageButton
            actionLike,
            actionDisLike,
            actionReport;

    Button
            actionJoinGroup;

    InterstitialAd interstitialAd;
    AdRequest adRequest, adRequestBanner;
    AdView bannerAdView;

    AppController appController;
    Tracker mTracker;
    DataStoreManager dsm;

    /**
     * Holds the state shared by the views, the vote and spam callbacks and onDestroy.
     * userVoteStatus is 1 for a like, 0 for a dislike and -1 for no vote; userSpamReport is 1 once
     * reported and -1 when not.
     */
    InviteData inviteData;
    /**
     * Kept so onDestroy can check for the "intent_from" extra after onCreate has returned.
     */
    Intent inputIntent;

    /**
     * Set when the join button opens the group link, and read by onResume to decide whether to
     * show the interstitial.
     */
    boolean joinClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsm = new DataStoreManager(this);

        inputIntent = getIntent();

        // Without the extra there is nothing to display, so the screen shows a toast and closes.
        if (inputIntent.hasExtra("invite_data")) {
            inviteData = (InviteData) inputIntent.getSerializableExtra("invite_data");
            // A screen recreated after a rotation shows the invite as it was changed.
            if (savedInstanceState != null)
                inviteData = (InviteData) savedInstanceState.getSerializable("invite_data");
            getSupportActionBar().setTitle(inviteData.getInviteTitle());
        } else {
            Toast.makeText(this, "Unable to Should Details of Group!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Every request below sends this token, so without one the user is sent to sign in.
        if(dsm.getToken()== null) {
            Toast.makeText(this, "Sign in to continue!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }

        // Logs a screen view for analytics, tagged with the stored email id when there is one.
        ContentViewEvent contentViewEvent = new ContentViewEvent()
                .putContentName(this.getLocalClassName())
                .putContentType("Screen");

        if(dsm.getEmailId() != null)
            contentViewEvent.putContentId(dsm.getEmailId());

        Answers.getInstance().logContentView(contentViewEvent);

        appController = (AppController) getApplication();
        mTracker = appController.getDefaultTracker();
        mTracker.setScreenName("Screen - " + this.getLocalClassName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        MobileAds.initialize(this, getString(R.string.ad_app_id));

        // The interstitial and the banner each get their own request object.
        adRequest = new AdRequest.Builder().build();
        adRequestBanner = new AdRequest.Builder().build();


        bannerAdView = findViewById(R.id.invite_view_ad_view);
        // Load ads into Banner Ad.
        bannerAdView.loadAd(adRequestBanner);

        // Loading starts here so the ad is likely ready by the time the user returns from the
        // group link.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit));
        // Begin loading your Interstitial Ad.
        interstitialAd.loadAd(adRequest);

        inviteIcon = findViewById(R.id.invite_view_icon);
        inviteTitle = findViewById(R.id.invite_view_title);
        inviteDescription = findViewById(R.id.invite_view_description);
        inviteLikes = findViewById(R.id.invite_view_likes_count);
        inviteDisLikes = findViewById(R.id.invite_view_dis_likes_count);
        inviteReports = findViewById(R.id.invite_view_reports_count);
        actionLike = findViewById(R.id.invite_view_action_like);
        actionDisLike = findViewById(R.id.invite_view_action_dis_like);
        actionReport = findViewById(R.id.invite_view_action_report);
        actionJoinGroup = findViewById(R.id.invite_view_join_group);

        //Load picture into imageview
        Glide.with(this)
                .load(Uri.parse("https://chat.whatsapp.com/invite/icon/" + inviteData.getInviteLink()))
                .apply(new RequestOptions()
                        .circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_action_link))
                .into(inviteIcon);

        inviteTitle.setText(inviteData.getInviteTitle());
        inviteDescription.setText(inviteData.getInviteDescription());
        // The vote callbacks later read these counts back from the TextViews, so the views must
        // start with the numbers from inviteData.
        inviteLikes.setText(String.valueOf(inviteData.getUpVotes()));
        inviteDisLikes.setText(String.valueOf(inviteData.getDownVotes()));
        inviteReports.setText(String.valueOf(inviteData.getSpamReport()));

        // 0 highlights dislike and 1 highlights like; any other value, such as -1, leaves both
        // icons inactive.
        if(inviteData.getUserVoteStatus() == 0)
            actionDisLike.setImageResource(R.drawable.ic_action_dis_like_active);
        else if(inviteData.getUserVoteStatus() == 1)
            actionLike.setImageResource(R.drawable.ic_action_like_active);

        if(inviteData.getUserSpamReport() == 1)
            actionReport.setImageResource(R.drawable.ic_action_report_active);

        actionLike.setOnClickListener(this);
        actionDisLike.setOnClickListener(this);
        actionReport.setOnClickListener(this);
        actionJoinGroup.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the group link shows the interstitial
        if(joinClicked)
            displayInterstitial();
    }

    /**
     * If the ad has not finished loading, nothing is shown and no retry is made.
     */
    public void displayInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing leads to onDestroy, which passes the updated invite back to the list.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("invite_data", inviteData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hand the updated invite back to the list so it can refresh its entry. A screen that is
        // only recreated, or that closed at once without an invite or a sign-in, hands nothing back.
        if (isFinishing() && inviteData != null && dsm.getToken() != null && !inputIntent.hasExtra("intent_from")) {
            Intent intent = new Intent(this, InvitesListActivity.class);
            intent.putExtra("invite_data", inviteData);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; all four buttons share this listener, which onCreate registers.
        switch (v.getId()) {
            case R.id.invite_view_action_like:
                likeInvite();
                break;
            case R.id.invite_view_action_dis_like:
                disLikeInvite();
                break;
            case R.id.invite_view_action_report:
                confirmSpamReportInvite();
                break;
            case R.id.invite_view_join_group:
                // Set before leaving, so the interstitial appears when the user comes back to this
                // screen.
                joinClicked = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The invite link is appended to the group invite base URL and opened by whichever
                // app handles ACTION_VIEW for it.
                intent.setData(Uri.parse("https://chat.whatsapp.com/invite/" + inviteData.getInviteLink()));
                startActivity(intent);
                break;
        }
    }


    private void confirmSpamReportInvite() {
        // Confirmation is asked only when the user has not reported yet. When the invite is
        // already reported, the request goes out at once, the server answers "Spam Deleted!", and
        // the callback removes the report.
        if(inviteData.getUserSpamReport() == -1) {
            new AlertDialog.Builder(this)
                    .setTitle("Alert")
                    .setMessage("Do you want make this group as spam? Once you continue, this link will be unlisted for you. Do you want to continue?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            spamReportInvite();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                    .show();
        } else {
            spamReportInvite();
        }
    }

    private void spamReportInvite() {
        // The map is sent as the JSON body, which holds the token and invite id.
        final HashMap<String, String> httpParamsMap = new HashMap<>();
        httpParamsMap.put("token", dsm.getToken());
        httpParamsMap.put("invite_id", inviteData.getInviteId());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://invites.example/api/rest/v1/spam",
                new JSONObject(httpParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        try {
                            // A status other than "ok" changes nothing. An unknown message leaves
                            // the count as it was but still rewrites its text.
                            if (response.getString("status").equals("ok")) {
                                if (response.getString("message").equals("Spam Inserted!")) {
                                    // For example, a report count of 4 becomes 5, and the report
                                    // icon turns active.
                                    inviteData.setSpamReport(inviteData.getSpamReport() + 1);
                                    inviteData.setUserSpamReport(1);
                                    actionReport.setImageResource(R.drawable.ic_action_report_active);
                                } else if (response.getString("message").equals("Spam Deleted!")) {
                                    // For example, a count of 5 goes back to 4, and the state
                                    // returns to not reported (-1).
                                    inviteData.setSpamReport(inviteData.getSpamReport() - 1);
                                    inviteData.setUserSpamReport(-1);
                                    actionReport.setImageResource(R.drawable.ic_action_report);
                                }
                                inviteReports.setText(String.valueOf(inviteData.getSpamReport()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures are only logged, so the counts and icons keep their
                // previous state.
                Log.d(getLocalClassName(), error.toString());
            }
        });

        //Adding request to request-queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void disLikeInvite() {
        final HashMap<String, String> httpParamsMap = new HashMap<>();
        httpParamsMap.put("token", dsm.getToken());
        // Vote state "0" asks for a dislike, and likeInvite sends "1" to the same endpoint.
        httpParamsMap.put("vote_state", "0");
        httpParamsMap.put("invite_id", inviteData.getInviteId());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://invites.example/api/rest/v1/vote",
                new JSONObject(httpParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        try {
                            if(response.getString("status").equals("ok")) {
                                // Any message other than "Vote Deleted!" means the dislike is now
                                // set. "Vote Updated!" also means an earlier like was switched, so
                                // the like count drops too.
                                if (!response.getString("message").equals("Vote Deleted!")) {
                                    actionDisLike.setImageResource(R.drawable.ic_action_dis_like_active);
                                    // For example, with likes 5, dislikes 3 and a stored like,
                                    // "Vote Updated!" gives dislikes 4, likes 4 and a vote status
                                    // of 0.
                                    inviteDisLikes.setText(String.valueOf(Integer.parseInt(inviteDisLikes.getText().toString())+1));
                                    if(response.getString("message").equals("Vote Updated!")) {
                                        actionLike.setImageResource(R.drawable.ic_action_like);
                                        inviteLikes.setText(String.valueOf(Integer.parseInt(inviteLikes.getText().toString())-1));
                                    }
                                    inviteData.setUserVoteStatus(0);
                                } else {
                                    // "Vote Deleted!" means the existing dislike was removed, so
                                    // the vote is cleared to -1 and the dislike count drops by
                                    // one.
                                    inviteData.setUserVoteStatus(-1);
                                    actionDisLike.setImageResource(R.drawable.ic_action_dis_like);
                                    inviteDisLikes.setText(String.valueOf(Integer.parseInt(inviteDisLikes.getText().toString())-1));
                                }
                                // Both counts are copied from the TextViews back into inviteData,
                                // so the list receives the same numbers in onDestroy.
                                inviteData.setDownVotes(Integer.parseInt(inviteDisLikes.getText().toString()));
                                inviteData.setUpVotes(Integer.parseInt(inviteLikes.getText().toString()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getLocalClassName(), error.toString());
            }
        });

        //Adding request to request-queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void likeInvite() {
        final HashMap<String, String> httpParamsMap = new HashMap<>();
        httpParamsMap.put("token", dsm.getToken());
        // Vote state "1" asks for a like, and the server replies with the same three messages as
        // for a dislike.
        httpParamsMap.put("vote_state", "1");
        httpParamsMap.put("invite_id", inviteData.getInviteId());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://invites.example/api/rest/v1/vote",
                new JSONObject(httpParamsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        try {
                            if(response.getString("status").equals("ok")) {
                                // Mirrors the dislike case. For example, likes 5 and dislikes 3
                                // with a stored dislike become likes 6 and dislikes 2 after "Vote
                                // Updated!", and the vote status becomes 1.
                                if (!response.getString("message").equals("Vote Deleted!")) {
                                    actionLike.setImageResource(R.drawable.ic_action_like_active);
                                    inviteLikes.setText(String.valueOf(Integer.parseInt(inviteLikes.getText().toString())+1));
                                    if(response.getString("message").equals("Vote Updated!")) {
                                        actionDisLike.setImageResource(R.drawable.ic_action_dis_like);
                                        inviteDisLikes.setText(String.valueOf(Integer.parseInt(inviteDisLikes.getText().toString())-1));
                                    }
                                    inviteData.setUserVoteStatus(1);
                                } else {
                                    // Removing the like clears the vote to -1 and lowers the like
                                    // count; the dislike count is left as it was.
                                    inviteData.setUserVoteStatus(-1);
                                    actionLike.setImageResource(R.drawable.ic_action_like);
                                    inviteLikes.setText(String.valueOf(Integer.parseInt(inviteLikes.getText().toString())-1));
                                }
                                // The displayed counts are written back so inviteData matches the
                                // screen.
                                inviteData.setDownVotes(Integer.parseInt(inviteDisLikes.getText().toString()));
                                inviteData.setUpVotes(Integer.parseInt(inviteLikes.getText().toString()));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(getLocalClassName(), error.toString());
            }
        });

        //Adding request to request-queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
