/*
 * Stand-in for Fabric Answers, which no registry here serves: only the members the app calls.
 * Events are logged, not sent.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        putCustomAttribute("eventName", eventName);
    }
}
