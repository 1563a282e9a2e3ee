/*
 * Tests the invites list of one category: paging as the user scrolls, refresh from the first page,
 * and the alert-then-close path for an empty category and for no network. assertAlertThenOkCloses
 * waits for the alert and checks its message. It then presses the neutral button and waits for the
 * list to finish.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

public class InvitesListTest extends AppTest {

    @Test
    public void categoryPagesAsTheUserScrollsUpToTheLastPage() throws Exception {
        InvitesListActivity list = openCategory(1);
        assertEquals("Friends", list.getSupportActionBar().getTitle());
        RecyclerView recycler = list.findViewById(R.id.invites_recycler);
        waitFor(() -> list.inviteDataArrayList.size() == 10);
        assertEquals("Music Jam", text(row(recycler, 0), R.id.invite_title));
        String token = dsm.getToken();
        // Backend refuses an unknown token with 401. The test only waits for loading to stop and
        // then restores the token, so the refused load must leave the list able to fetch that page
        // again.
        dsm.setToken("refused");
        list.callbacks.onLoadMore();
        waitFor(() -> !list.loadingInProgress);
        dsm.setToken(token);
        // With 12 invites in this category, Backend's page 1 holds entries 10 and 11. next_page_no
        // becomes -1, since (1+1)*10 = 20 is not below 12.
        recycler.scrollToPosition(9);
        waitFor(() -> list.inviteDataArrayList.size() == 12);
        assertEquals(-1, list.nextPage);
        // With nextPage at -1, reaching the end must load nothing more; the oldest invite stays
        // last, as Backend lists newest first.
        recycler.scrollToPosition(11);
        waitFor(() -> !list.loadingInProgress);
        assertEquals(12, list.inviteDataArrayList.size());
        assertEquals("Hiking Buddies", text(row(recycler, 11), R.id.invite_title));
    }

    @Test
    public void refreshStartsAgainFromTheFirstPage() throws Exception {
        InvitesListActivity list = openCategory(2);
        waitFor(() -> list.inviteDataArrayList.size() >= 2);
        int count = list.inviteDataArrayList.size();
        menu(list, R.id.action_refresher);
        // The list is emptied at once by the refresh, before the reload brings it back to the same
        // count.
        assertEquals(0, list.inviteDataArrayList.size());
        waitFor(() -> list.inviteDataArrayList.size() == count);
    }

    @Test
    public void emptyCategoryAlertsAndCloses() throws Exception {
        InvitesListActivity list = openCategory(3);
        assertAlertThenOkCloses(list, "Invite Links not found for this category!");
    }

    @Test
    public void noNetworkAlertsAndCloses() throws Exception {
        signIn();
        dsm.setPresentCategory("2", "Friends");
        offline();
        InvitesListActivity list = org.robolectric.Robolectric.setupActivity(InvitesListActivity.class);
        assertAlertThenOkCloses(list, "No Internet Connection Available!");
    }

    void assertAlertThenOkCloses(InvitesListActivity list, String message) throws Exception {
        waitFor(() -> alert() != null);
        assertEquals(message, alert().getMessage());
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(list::isFinishing);
    }
}
