/*
 * Drives the invite-creation form. fill types a link, a title, an empty description and a category
 * into the form, then presses create, and each step checks the alert that follows. The first test
 * moves from empty to valid input, so the order of the expected alerts shows which check the form
 * makes first. The second test checks the help dialog, that the success button closes the form,
 * and that leaving mid-request shows no alert.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CreateInviteTest extends AppTest {

    CreateInvite form;

    /**
     * The description is cleared on every call, so only link, title and category differ between
     * checks.
     */
    void fill(String link, String title, String category) {
        ((TextView) form.findViewById(R.id.create_invite_link)).setText(link);
        ((TextView) form.findViewById(R.id.create_invite_title)).setText(title);
        ((TextView) form.findViewById(R.id.create_invite_description)).setText("");
        ((TextView) form.findViewById(R.id.create_invite_categories)).setText(category);
        form.findViewById(R.id.action_create_invite).performClick();
    }

    @Test
    public void formChecksInOrderThenCreatesAndTheServerRefusesADuplicate() throws Exception {
        signIn().findViewById(R.id.new_group_invite).performClick();
        form = started(CreateInvite.class);
        // The category spinner is expected to hold three entries, with Friends first.
        assertEquals(3, form.spinnerAdapter.getCount());
        assertEquals("Friends", form.spinnerAdapter.getItem(0));
        // nanoTime makes the link new to the server's invite list, so the first valid create
        // succeeds even though earlier tests share that list.
        String link = "https://chat.whatsapp.com/New" + System.nanoTime();
        fill("", "", "");
        assertAlert("Error!", "Group Invite Link should not be empty!");
        // A link of the wrong form is refused before the empty name is looked at.
        fill("https://example.com/group", "", "");
        assertAlert("Error!", "Invalid Group Invite Link");
        fill(link, "", "");
        assertAlert("Error!", "Group Invite Name should not be empty!");
        fill(link, "Short", "");
        assertAlert("Error!", "Group Invite Name should be more than 5 characters!");
        fill(link, "Study Group", "");
        assertAlert("Error!", "Please Select the Category of Group");
        // The title changes from Error! to Oops Failed here, the title used for the server's
        // answer: Backend.newInvite refuses a category it cannot find with this message.
        fill(link, "Study Group", "Nowhere");
        assertAlert("Oops Failed", "Please select a valid Category!");
        fill(link, "Study Group", "Education");
        assertAlert("Success", "Successfully Created the group Invite Link!");
        // Sending the same link again is refused, and Backend answers it with status 409.
        fill(link, "Study Group", "Education");
        assertAlert("Oops Failed", "This Group Invite Link is already listed!");
        // Going offline only after the two round trips means the last fill expects the network
        // alert in place of any server answer.
        offline();
        fill(link, "Study Group", "Education");
        assertAlert("Oops!", "No Internet Connection Available!");
    }

    @Test
    public void successOkClosesTheFormAndHelpExplainsTheSteps() throws Exception {
        CategoriesActivity categories = signIn();
        categories.findViewById(R.id.new_group_invite).performClick();
        form = started(CreateInvite.class);
        form.findViewById(R.id.invite_help).performClick();
        assertAlert("Steps to Create Group Invite Link", form.getString(R.string.invite_creation_steps));
        fill("https://chat.whatsapp.com/Ok" + System.nanoTime(), "Study Group", "Education");
        waitFor(() -> alert() != null);
        // Pressing the neutral button of the success dialog is expected to finish the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(form::isFinishing);
        // The categories activity from the start opens a second, fresh form.
        categories.findViewById(R.id.new_group_invite).performClick();
        form = started(CreateInvite.class);
        fill("https://chat.whatsapp.com/Left" + System.nanoTime(), "Study Group", "Education");
        // Pressing home while the create request is pending is expected to drop the progress
        // dialog, and no alert may appear once the reply arrives.
        menu(form, android.R.id.home);
        waitFor(() -> form.mProgressDialog == null);
        assertNull(alert());
    }
}
