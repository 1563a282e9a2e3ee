/*
 * Tests the single-invite screen reached by tapping the first row of the Friends list. It covers
 * the invite's details, the join link, the like, dislike and spam toggles, how a changed invite
 * returns to its row, when the screen closes at start, and the group icons. count reads a screen
 * count as an integer and icon reads the drawable resource an icon was made from. clickAndWait
 * pairs a click with a wait for the server's answer to change a count. list keeps the list
 * activity that openInvite opened, so tests can check what comes back to it.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.garvonex.android.app.wgilinks.adapters.InviteData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class InviteViewTest extends AppTest {

    InvitesListActivity list;

    /** Opens the newest invite of Friends from its list. */
    ActivityController<InviteView> openInvite() throws Exception {
        // The wait for ten entries, Backend's page size, makes sure the first page has arrived
        // before row 0 is tapped.
        list = openCategory(1);
        waitFor(() -> list.inviteDataArrayList.size() == 10);
        row(list.findViewById(R.id.invites_recycler), 0).performClick();
        // The controller is returned, not the activity, so a caller can recreate or destroy the
        // screen.
        return launch(InviteView.class);
    }

    static int count(InviteView view, int id) {
        // A count view that shows anything but a plain integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(text(view, id));
    }

    static int icon(InviteView view, int id) {
        // Active and inactive states are told apart by the resource the drawable came from, not by
        // how it looks.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a button and waits for the count beside it to change to the expected value. */
    static void clickAndWait(InviteView view, int button, int countId, int expected) throws Exception {
        view.findViewById(button).performClick();
        // The wait compares with the expected value rather than with the old one, so a toggle in
        // the wrong direction never meets it.
        waitFor(() -> count(view, countId) == expected);
    }

    @Test
    public void inviteShowsItsDetailsAndJoinOpensTheGroup() throws Exception {
        InviteView view = openInvite().get();
        assertEquals("Music Jam", text(view, R.id.invite_view_title));
        assertEquals("Meet people who like music jam", text(view, R.id.invite_view_description));
        // Likes are compared with the list row's data, not a fixed number, so the check holds
        // whatever votes the server already stores for this invite.
        assertEquals(list.inviteDataArrayList.get(0).getUpVotes(), count(view, R.id.invite_view_likes_count));
        assertEquals(R.drawable.ic_action_like, icon(view, R.id.invite_view_action_like));
        view.findViewById(R.id.invite_view_join_group).performClick();
        // The join button is expected to start a view intent whose data is the invite's full link.
        Intent join = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://chat.whatsapp.com/invite/Friends12InviteCode", join.getDataString());
    }

    @Test
    public void likeAndDislikeToggleWithTheServersAnswer() throws Exception {
        InviteView view = openInvite().get();
        int likes = count(view, R.id.invite_view_likes_count);
        int dislikes = count(view, R.id.invite_view_dis_likes_count);
        // Trace with L likes and D dislikes. Like gives L+1. Dislike switches the vote, so likes
        // fall back to L, dislikes reach D+1 and the status is 0. Dislike again removes the vote,
        // giving D and -1. Like twice inserts the vote and then deletes it, ending at L and D.
        // This follows Backend.vote, which inserts, updates or deletes by comparing the new vote
        // with the stored one.
        clickAndWait(view, R.id.invite_view_action_like, R.id.invite_view_likes_count, likes + 1);
        assertEquals(R.drawable.ic_action_like_active, icon(view, R.id.invite_view_action_like));
        clickAndWait(view, R.id.invite_view_action_dis_like, R.id.invite_view_dis_likes_count, dislikes + 1);
        // Likes are read straight after the wait on dislikes, so both counts are expected to
        // update from the one answer.
        assertEquals(likes, count(view, R.id.invite_view_likes_count));
        assertEquals(R.drawable.ic_action_like, icon(view, R.id.invite_view_action_like));
        assertEquals(R.drawable.ic_action_dis_like_active, icon(view, R.id.invite_view_action_dis_like));
        // Status 1 is a like, 0 a dislike and -1 no vote, the values Backend sends as user_vote.
        assertEquals(0, view.inviteData.getUserVoteStatus());
        clickAndWait(view, R.id.invite_view_action_dis_like, R.id.invite_view_dis_likes_count, dislikes);
        assertEquals(R.drawable.ic_action_dis_like, icon(view, R.id.invite_view_action_dis_like));
        assertEquals(-1, view.inviteData.getUserVoteStatus());
        clickAndWait(view, R.id.invite_view_action_like, R.id.invite_view_likes_count, likes + 1);
        clickAndWait(view, R.id.invite_view_action_like, R.id.invite_view_likes_count, likes);
        assertEquals(dislikes, view.inviteData.getDownVotes());
        assertEquals(likes, view.inviteData.getUpVotes());
    }

    @Test
    public void spamReportAsksFirstAndTogglesWithoutAsking() throws Exception {
        InviteView view = openInvite().get();
        int reports = count(view, R.id.invite_view_reports_count);
        view.findViewById(R.id.invite_view_action_report).performClick();
        // The negative answer must add no report, since the positive one below is expected to
        // raise the count by exactly one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // reset clears the recorded dialogs, so getLatestAlertDialog sees only a dialog shown
        // after this point.
        ShadowAlertDialog.reset();
        view.findViewById(R.id.invite_view_action_report).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(view, R.id.invite_view_reports_count) == reports + 1);
        assertEquals(R.drawable.ic_action_report_active, icon(view, R.id.invite_view_action_report));
        // The reset before the second click lets assertNull prove that withdrawing a report asks
        // nothing. Backend's spam case toggles the same way: it removes the user when already
        // present.
        ShadowAlertDialog.reset();
        clickAndWait(view, R.id.invite_view_action_report, R.id.invite_view_reports_count, reports);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, view.inviteData.getUserSpamReport());
    }

    @Test
    public void closingHandsTheChangedInviteBackToItsRow() throws Exception {
        ActivityController<InviteView> controller = openInvite();
        int likes = count(controller.get(), R.id.invite_view_likes_count);
        clickAndWait(controller.get(), R.id.invite_view_action_like, R.id.invite_view_likes_count, likes + 1);
        // recreate rebuilds the activity as on a configuration change. The liked state must
        // survive it, and nothing may be started for the list in doing so.
        controller.recreate();
        assertNull(shadowOf(list).getNextStartedActivity());
        InviteView view = controller.get();
        assertEquals(likes + 1, count(view, R.id.invite_view_likes_count));
        assertEquals(R.drawable.ic_action_like_active, icon(view, R.id.invite_view_action_like));
        view.finish();
        controller.pause().stop().destroy();
        // Only finishing and destroying the screen is expected to start the list activity again,
        // with the changed invite.
        Intent back = shadowOf(view).getNextStartedActivity();
        assertEquals(InvitesListActivity.class.getName(), back.getComponent().getClassName());
        // Robolectric only records the started intent, so it is delivered to the list by hand.
        list.onNewIntent(back);
        RecyclerView recycler = list.findViewById(R.id.invites_recycler);
        waitFor(() -> text(row(recycler, 0), R.id.invite_up_votes).equals(String.valueOf(likes + 1)));
        assertEquals(1, ((InviteData) list.inviteDataArrayList.get(0)).getUserVoteStatus());
        // The row shows the extra like and the list still has ten entries, so the returned invite
        // replaces its row instead of being added.
        assertEquals(10, list.inviteDataArrayList.size());
    }

    @Test
    public void withoutASignInOrTheInviteTheScreenClosesAndHandsNothingBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteView.class).putExtra("invite_data",
                new InviteData("1", "2", "Gone", "", "GoneCode", "", "", -1, 0, 0, 0));
        ActivityController<InviteView> unsigned = Robolectric.buildActivity(InviteView.class, intent).setup();
        // Without a stored token the screen is expected to finish at once, even though it was
        // given an invite.
        assertTrue(unsigned.get().isFinishing());
        unsigned.pause().stop().destroy();
        assertEquals(SignInActivity.class.getName(), shadowOf(unsigned.get()).getNextStartedActivity().getComponent().getClassName());
        // The sign-in intent is the only one started, so no invite is handed back to a list.
        assertNull(shadowOf(unsigned.get()).getNextStartedActivity());
        dsm.setToken("stored-token");
        // With a token but no invite extra, the screen also finishes and starts nothing.
        ActivityController<InviteView> empty = Robolectric.buildActivity(InviteView.class).setup();
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();
        assertNull(shadowOf(empty.get()).getNextStartedActivity());
    }

    /** Waits for Glide's request on the icon to end; tells whether it loaded the served icon. */
    static boolean showsServedIcon(ImageView icon) throws Exception {
        // Glide keeps its request in the view's tag; the wait ends on success or failure, so a
        // failed load also ends it.
        waitFor(() -> ((Request) icon.getTag()).isComplete() || ((Request) icon.getTag()).isFailed());
        // A completed request still counts as no served icon when the drawable is the link
        // placeholder resource.
        return ((Request) icon.getTag()).isComplete()
                && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_action_link;
    }

    @Test
    public void rowsAndTheInviteShowTheGroupIconAndAnUnlistedLinkKeepsThePlaceholder() throws Exception {
        InviteView view = openInvite().get();
        RecyclerView recycler = list.findViewById(R.id.invites_recycler);
        assertTrue(showsServedIcon(row(recycler, 0).findViewById(R.id.invite_icon)));
        assertTrue(showsServedIcon(view.findViewById(R.id.invite_view_icon)));
        // Backend.icon answers 404 for a link that is not listed, so the icon load for this invite
        // is expected to fail, leaving the placeholder.
        Intent unlisted = new Intent(view, InviteView.class).putExtra("invite_data",
                new InviteData("1", "2", "Gone", "", "GoneCode", "", "", -1, 0, 0, 0));
        InviteView gone = Robolectric.buildActivity(InviteView.class, unlisted).setup().get();
        assertFalse(showsServedIcon(gone.findViewById(R.id.invite_view_icon)));
        assertEquals(R.drawable.ic_action_link, icon(gone, R.id.invite_view_icon));
    }
}
