/*
 * Stand-in for Fabric Answers, which no registry here serves: only the members the app calls.
 * Events are logged, not sent.
 */
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {

    public RatingEvent putContentId(String contentId) {
        return putCustomAttribute("contentId", contentId);
    }
}
