/*
 * Tests the list of the signed-in user's own invites. openMyInvites posts one invite per title, in
 * category 3, then opens the list from the categories menu and waits until the adapter holds that
 * many rows. trash presses a row's trash button and answers the confirmation with the given
 * button. The tests cover deleting after yes but not after no, an empty list, failing deletes, and
 * that an invite opened here hands nothing back.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyInvitesTest extends AppTest {

    MyInvitesListActivity mine;
    RecyclerView recycler;

    /** Signs in, creates invites named by the titles and opens My Invites from the menu. */
    void openMyInvites(String... titles) throws Exception {
        CategoriesActivity categories = signIn();
        for (String title : titles) {
            // nanoTime in the link keeps the server from refusing it as already listed.
            post("https://grouplinks.example/api/rest/v1/new", new JSONObject().put("category_id", "3")
                    .put("invite_title", title).put("invite_description", "")
                    .put("invite_link", "Mine" + System.nanoTime()));
        }
        menu(categories, R.id.action_my_invites);
        mine = started(MyInvitesListActivity.class);
        recycler = mine.findViewById(R.id.my_invites_recycler);
        // With no titles the expected count is 0, so the wait ends on an empty list.
        waitFor(() -> recycler.getAdapter().getItemCount() == titles.length);
    }

    void trash(int position, int button) throws Exception {
        row(recycler, position).findViewById(R.id.my_invite_trash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The reset lets the next trash call find only its own dialog.
        ShadowAlertDialog.reset();
    }

    @Test
    public void listsOwnInvitesAndDeletesOneAfterYes() throws Exception {
        openMyInvites("first group", "second group");
        // The newer invite comes first, as Backend's getmyinvites walks its list from newest to
        // oldest, and the title comes back capitalised word by word.
        assertEquals("Second Group", text(row(recycler, 0), R.id.my_invite_title));
        trash(0, AlertDialog.BUTTON_NEGATIVE);
        // There is no count change to wait for after the no answer, so idling the main looper lets
        // pending work run before the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, recycler.getAdapter().getItemCount());
        trash(0, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        assertEquals("First Group", text(row(recycler, 0), R.id.my_invite_title));
        // The server is asked directly, so the delete is confirmed there and not only in the
        // adapter.
        assertEquals(1, post("https://invites.example/api/rest/v1/getmyinvites", new JSONObject()).getJSONArray("invites").length());
        View removed = row(recycler, 0);
        trash(0, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> recycler.getAdapter().getItemCount() == 0);
        // The row view was taken before its invite was deleted; clicking it now must start
        // nothing.
        removed.performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void noInvitesAlertsAndOfflineTrashAlerts() throws Exception {
        openMyInvites();
        assertAlert("Oops!", "You have not created any Invite Links yet!");
        // An invite the server does not hold is put into the adapter by hand, so deleting it meets
        // Backend's 404 for a link this user does not own.
        mine.inviteDataArrayList.add(new com.garvonex.android.app.wgilinks.adapters.InviteData(
                "1", "3", "Gone", "", "GoneCode", "", "", -1, 0, 0, 0));
        recycler.getAdapter().notifyDataSetChanged();
        trash(0, AlertDialog.BUTTON_POSITIVE);
        assertAlert("Oops Failed", "No such Invite Link of yours!");
        offline();
        // Offline, the trash click alone is expected to raise the network alert, with no
        // confirmation answered.
        row(recycler, 0).findViewById(R.id.my_invite_trash).performClick();
        assertAlert("Oops!", "No Internet Connection Available!");
    }

    @Test
    public void openedInviteHandsNothingBack() throws Exception {
        openMyInvites("my own group");
        row(recycler, 0).performClick();
        ActivityController<InviteView> view = launch(InviteView.class);
        assertEquals("My Own Group", text(view.get(), R.id.invite_view_title));
        view.get().finish();
        view.pause().stop().destroy();
        // Unlike an invite opened from a category list, one opened here is expected to start
        // nothing when closed.
        assertNull(shadowOf(view.get()).getNextStartedActivity());
    }
}
