/*
 * Stand-in for Fabric Answers, which no registry here serves: only the members the app calls.
 * Events are logged, not sent.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentId(String contentId) {
        return putCustomAttribute("contentId", contentId);
    }

    public ContentViewEvent putContentName(String contentName) {
        return putCustomAttribute("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return putCustomAttribute("contentType", contentType);
    }
}
