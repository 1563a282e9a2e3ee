/*
 * Reads an e-mail address, checks that it is not blank and that a network is up, then posts it to
 * the sign-in endpoint. On an "ok" reply it stores the returned token and the e-mail through
 * DataStoreManager, opens the categories screen and finishes. A failed request with an error body
 * shows the server's message. A progress dialog covers the request and is hidden on the reply, on
 * an error or on pause.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garvonex.android.app.wgilinks.utils.DataStoreManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with an e-mail address. The server answers with a token, which is stored
 * with the e-mail; then the categories open.
 */
public class SignInActivity extends AppCompatActivity {

    DataStoreManager dsm;
    EditText signInEmail;
    Button actionSignIn;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dsm = new DataStoreManager(this);

        signInEmail = findViewById(R.id.sign_in_email);
        actionSignIn = findViewById(R.id.action_sign_in);
        actionSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes an address of only spaces count as empty. Beyond that, the text
                // is not checked.
                String email = signInEmail.getText().toString().trim();
                if (email.isEmpty()) {
                    alert("Error!", "E-mail address should not be empty!");
                } else if (AppController.getInstance().isNetworkAvailable()) {
                    signIn(email);
                } else {
                    alert("Oops!", "No Internet Connection Available!");
                }
            }
        });
    }

    /**
     * The e-mail is final so the success listener can store the exact address that was sent.
     */
    private void signIn(final String email) {
        showProgressDialog();
        String url = "https://grouplinks.example/api/rest/v1/signin";
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        JsonObjectRequest signIn = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(getLocalClassName(), response.toString());
                        // The dialog is hidden first, so it goes even if parsing throws.
                        hideProgressDialog();
                        try {
                            // Any status other than "ok" keeps the user on this screen with no
                            // message. A missing key throws JSONException, which is only printed.
                            if (response.getString("status").equals("ok")) {
                                // apply updates the in-memory preferences at once, so the
                                // categories screen reads the new token as soon as it starts.
                                dsm.setToken(response.getString("token"));
                                dsm.setEmailId(email);
                                startActivity(new Intent(SignInActivity.this, CategoriesActivity.class));
                                // Finishing removes sign-in from the back stack, so back from the
                                // categories screen does not return here.
                                finish();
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
                // A body is present only when the server answered. It is parsed as JSON for its
                // "message". Timeouts and no-connection errors are only logged.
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
        AppController.getInstance().addToRequestQueue(signIn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog while the screen is in the background. A later reply then finds it null
        // and does nothing.
        hideProgressDialog();
    }

    private void showProgressDialog() {
        // The dialog is reused while it exists and rebuilt after each hide.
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
            // Dropping the reference means the next showProgressDialog builds a fresh dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Package-private; shows a dialog whose only button dismisses it.
     */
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
