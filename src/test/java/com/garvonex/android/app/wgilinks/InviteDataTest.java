/*
 * Checks how InviteData turns one invite's JSON into values. The title gets each word capitalised
 * with its spacing kept, and the description gets only its first letter capitalised. An empty
 * description becomes a placeholder text, and the counts and the vote state come through as
 * numbers.
 */
package com.garvonex.android.app.wgilinks;

import static org.junit.Assert.assertEquals;

import com.garvonex.android.app.wgilinks.adapters.InviteData;

import org.json.JSONObject;
import org.junit.Test;

public class InviteDataTest extends AppTest {

    static InviteData parse(String title, String description) throws Exception {
        return new InviteData(new JSONObject().put("invite_id", "7").put("category_id", "2")
                .put("invite_title", title).put("invite_description", description).put("invite_link", "Code")
                .put("created_by", "a@b.c").put("created_on", "2026-01-01").put("user_vote", 1)
                .put("up_votes", 3).put("down_votes", 2).put("spam_report", 1));
    }

    @Test
    public void titleIsCapitalisedAndDescriptionCompleted() throws Exception {
        InviteData invite = parse("weekend  cyclists club", "ride on sundays");
        assertEquals("Weekend  Cyclists Club", invite.getInviteTitle());
        assertEquals("Ride on sundays", invite.getInviteDescription());
        assertEquals(3, invite.getUpVotes());
        assertEquals(1, invite.getUserVoteStatus());
        // The JSON's spam_report count of 1 is expected not to show here, since the user's own
        // report reads -1.
        assertEquals(-1, invite.getUserSpamReport());
        assertEquals("Description not Provided!", parse("x", "").getInviteDescription());
    }
}
