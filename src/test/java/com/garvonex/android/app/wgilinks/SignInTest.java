/*
 * Tests signing in. On a fresh start the categories screen hands over to sign-in, and a valid
 * address stores the returned token and e-mail; the categories are then fetched. An empty address,
 * one the server refuses and no network each give their own alert and store no token.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    @Test
    public void firstStartSignsInAndShowsServerCategories() throws Exception {
        // With no stored sign-in, CategoriesActivity is expected to finish at once and start
        // SignInActivity.
        assertTrue(Robolectric.setupActivity(CategoriesActivity.class).isFinishing());
        SignInActivity signIn = started(SignInActivity.class);
        ((TextView) signIn.findViewById(R.id.sign_in_email)).setText("ann@example.com");
        signIn.findViewById(R.id.action_sign_in).performClick();
        waitFor(signIn::isFinishing);
        assertEquals("ann@example.com", dsm.getEmailId());
        // Backend keeps one token per address and returns it again on a repeat sign-in, so posting
        // the same address shows the stored token is the server's.
        assertEquals(dsm.getToken(), post("https://grouplinks.example/api/rest/v1/signin",
                new org.json.JSONObject().put("email", "ann@example.com")).getString("token"));
        RecyclerView recycler = started(CategoriesActivity.class).findViewById(R.id.category_recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 4);
        assertEquals("Friends", text(row(recycler, 1), R.id.category_item_title));
    }

    @Test
    public void emptyEmailServerRefusalAndNoNetworkAlert() throws Exception {
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        signIn.findViewById(R.id.action_sign_in).performClick();
        // An empty address is stopped before any request, under Error!; a malformed one reaches
        // the server, which answers 400 with its own message under Oops Failed.
        assertAlert("Error!", "E-mail address should not be empty!");
        ((TextView) signIn.findViewById(R.id.sign_in_email)).setText("not-an-address");
        signIn.findViewById(R.id.action_sign_in).performClick();
        assertAlert("Oops Failed", "Please enter a valid e-mail address!");
        offline();
        signIn.findViewById(R.id.action_sign_in).performClick();
        assertAlert("Oops!", "No Internet Connection Available!");
        assertNull(dsm.getToken());
    }
}
