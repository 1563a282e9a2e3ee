/*
 * Base for the Robolectric app tests. Its helpers drive the real activities, idle the main looper
 * until replies arrive, and pick up each activity the app started so it can be launched in turn.
 * post calls the backend directly over HTTP with the stored token. The dsm field reads and writes
 * the same preferences file the activities use, so a test can seed or inspect stored state.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvonex.android.app.wgilinks.utils.DataStoreManager;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the backend stand-in, as a person would use it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Built on the test application, so it opens the same "wgilinks" preferences as every
     * activity.
     */
    final DataStoreManager dsm = new DataStoreManager(RuntimeEnvironment.getApplication());

    /** Idles the main looper until the condition holds, as the app's replies arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 seconds. Each round idles the main looper so that queued
        // callbacks, such as Volley replies, run before the condition is checked. An exception
        // thrown by the condition ends the wait at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Signs a new user in on the sign-in screen; returns the categories screen that follows. */
    CategoriesActivity signIn() throws Exception {
        // The nanoTime suffix gives each run a new address, so every call signs up a fresh user.
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        ((TextView) signIn.findViewById(R.id.sign_in_email)).setText("user" + System.nanoTime() + "@example.com");
        signIn.findViewById(R.id.action_sign_in).performClick();
        // Sign-in finishes only after an "ok" reply, so this waits for the token to be stored.
        waitFor(signIn::isFinishing);
        CategoriesActivity categories = started(CategoriesActivity.class);
        RecyclerView recycler = categories.findViewById(R.id.category_recycler);
        // Waits for four categories, the count the backend is expected to return.
        waitFor(() -> recycler.getAdapter().getItemCount() == 4);
        return categories;
    }

    /** Signs in and opens the category tile at this position: 1 has 12 invites, 3 none. */
    InvitesListActivity openCategory(int position) throws Exception {
        row(signIn().findViewById(R.id.category_recycler), position).performClick();
        return started(InvitesListActivity.class);
    }

    /** The activity that the app started last, launched as the host would. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // This takes the next recorded start, and the assertion fails if another activity was
        // started. The same intent builds the activity, so its extras arrive; setup runs create,
        // start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T started(Class<T> type) {
        return launch(type).get();
    }

    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    static ShadowAlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so while a request is loading it would be the latest
        // dialog. It is reported as null instead.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog);
    }

    static void assertAlert(String title, String message) throws Exception {
        waitFor(() -> alert() != null);
        assertEquals(title, alert().getTitle());
        assertEquals(message, alert().getMessage());
        // The reset keeps the next assertAlert from matching this dialog again.
        ShadowAlertDialog.reset();
    }

    static View row(RecyclerView recycler, int position) throws Exception {
        // Rows exist only after layout, so this waits for the holder before using it.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Calls the backend stand-in directly, to set up or check its state. */
    JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is changed in place: the stored token is put into it, replacing any token
            // it held.
            out.write(body.put("token", dsm.getToken()).toString().getBytes("UTF-8"));
        }
        // HttpURLConnection throws on reading the input stream of a 400-or-higher response. The
        // error stream is read instead, so error JSON comes back as a result.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The "\\A" delimiter matches only at the start of input, so next() reads the whole
        // stream.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }
}
