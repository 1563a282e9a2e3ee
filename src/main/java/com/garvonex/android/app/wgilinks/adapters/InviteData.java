/*
 * Holds one invite, built either from a server JSON object or from separate values. It is
 * Serializable, so the list adapters can pass the whole object to InviteView as the "invite_data"
 * intent extra. The JSON constructor tidies the title and description as it reads them, while the
 * plain constructor stores its arguments unchanged. Every field has a getter and setter, and
 * userSpamReport is set only through its setter.
 */
package com.garvonex.android.app.wgilinks.adapters;

import com.garvonex.android.app.wgilinks.utils.Utilities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteData implements Serializable{

    String inviteId, categoryId, inviteTitle, inviteDescription, inviteLink;
    String inviteCreatedBy, inviteCreatedOn;
    /**
     * Only userSpamReport gets the -1 initializer; the other four counters start at 0. Neither
     * constructor assigns userSpamReport, so it stays -1 until setUserSpamReport is called.
     */
    int userVoteStatus, upVotes, downVotes, spamReport, userSpamReport = -1;

    /**
     * Stores each argument exactly as given, with no capitalizing and no fallback text for an
     * empty description.
     */
    public InviteData(String inviteId, String categoryId, String inviteTitle, String inviteDescription, String inviteLink,
                      String inviteCreatedBy, String inviteCreatedOn, int userVoteStatus, int upVotes, int downVotes, int spamReport){
        this.inviteId = inviteId;
        this.categoryId = categoryId;
        this.inviteTitle = inviteTitle;
        this.inviteDescription = inviteDescription;
        this.inviteLink = inviteLink;
        this.inviteCreatedBy = inviteCreatedBy;
        this.inviteCreatedOn = inviteCreatedOn;
        this.userVoteStatus = userVoteStatus;
        this.upVotes = upVotes;
        this.downVotes = downVotes;
        this.spamReport = spamReport;
    }

    public int getUserSpamReport() {
        return userSpamReport;
    }

    public void setUserSpamReport(int userSpamReport) {
        this.userSpamReport = userSpamReport;
    }

    /**
     * Fields are read in the order below. If a key is missing or can't be converted, the
     * JSONException is caught and printed, and the object is still built: fields read before the
     * failure are set, and the rest stay null or 0.
     */
    public InviteData (JSONObject inviteObject){
        try {
            inviteId = inviteObject.getString("invite_id");
            categoryId = inviteObject.getString("category_id");
            inviteTitle = Utilities.capitalizeString(inviteObject.getString("invite_title"));
            inviteDescription = inviteObject.getString("invite_description");
            // Only the first character is upper-cased, so "free movies" becomes "Free movies". An
            // empty description is replaced by the fallback text instead.
            if(!inviteDescription.isEmpty())
                inviteDescription = inviteDescription.substring(0,1).toUpperCase() + inviteDescription.substring(1);
            else
                inviteDescription = "Description not Provided!";
            inviteLink = inviteObject.getString("invite_link");
            inviteCreatedBy = inviteObject.getString("created_by");
            inviteCreatedOn = inviteObject.getString("created_on");
            // getInt throws if a value can't be read as an int, which ends parsing at that field.
            userVoteStatus = inviteObject.getInt("user_vote");
            upVotes = inviteObject.getInt("up_votes");
            downVotes = inviteObject.getInt("down_votes");
            spamReport = inviteObject.getInt("spam_report");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public void setInviteTitle(String inviteTitle) {
        this.inviteTitle = inviteTitle;
    }

    public String getInviteDescription() {
        return inviteDescription;
    }

    public void setInviteDescription(String inviteDescription) {
        this.inviteDescription = inviteDescription;
    }

    public String getInviteLink() {
        return inviteLink;
    }

    public void setInviteLink(String inviteLink) {
        this.inviteLink = inviteLink;
    }

    public String getInviteCreatedBy() {
        return inviteCreatedBy;
    }

    public void setInviteCreatedBy(String inviteCreatedBy) {
        this.inviteCreatedBy = inviteCreatedBy;
    }

    public String getInviteCreatedOn() {
        return inviteCreatedOn;
    }

    public void setInviteCreatedOn(String inviteCreatedOn) {
        this.inviteCreatedOn = inviteCreatedOn;
    }

    public int getUserVoteStatus() {
        return userVoteStatus;
    }

    public void setUserVoteStatus(int userVoteStatus) {
        this.userVoteStatus = userVoteStatus;
    }

    public int getUpVotes() {
        return upVotes;
    }

    public void setUpVotes(int upVotes) {
        this.upVotes = upVotes;
    }

    public int getDownVotes() {
        return downVotes;
    }

    public void setDownVotes(int downVotes) {
        this.downVotes = downVotes;
    }

    public int getSpamReport() {
        return spamReport;
    }

    public void setSpamReport(int spamReport) {
        this.spamReport = spamReport;
    }
}
