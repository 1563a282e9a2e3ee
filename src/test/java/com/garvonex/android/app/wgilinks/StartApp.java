/*
 * Runs as a single test and asserts nothing; its output is for a person to read. If the launcher
 * does not finish at once, a sign-in is already stored and only the categories screen is printed.
 * Otherwise, after a sign-in attempt, it prints either the refusing alert or the categories once
 * they have rows.
 */
package com.garvonex.android.app.wgilinks;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): the host's part only. It launches the launcher activity of a fresh
 * install under Robolectric, with the backend stand-in up, and prints what each screen shows.
 * With -Demail=... it types the address on the sign-in screen and presses the button.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.setupActivity(CategoriesActivity.class);
        if (!launcher.isFinishing()) {
            print(launcher);
            return;
        }
        SignInActivity signIn = started(SignInActivity.class);
        print(signIn);
        String email = System.getProperty("email");
        if (email == null) {
            return;
        }
        ((TextView) signIn.findViewById(R.id.sign_in_email)).setText(email);
        signIn.findViewById(R.id.action_sign_in).performClick();
        // Either outcome ends the wait: finishing means the sign-in was accepted, an alert means
        // it was refused.
        waitFor(() -> signIn.isFinishing() || alert() != null);
        if (!signIn.isFinishing()) {
            System.out.println("Alert: " + alert().getTitle() + " - " + alert().getMessage());
            return;
        }
        CategoriesActivity categories = started(CategoriesActivity.class);
        RecyclerView recycler = categories.findViewById(R.id.category_recycler);
        // Both counts are needed: the adapter can hold items before the recycler has laid out any
        // row, and print walks only the views.
        waitFor(() -> recycler.getAdapter().getItemCount() > 0 && recycler.getChildCount() > 0);
        print(categories);
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. isShown is false when the view or any ancestor is not
     * visible, so a hidden view is skipped with all its children.
     */
    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // EditText is tested first because it is also a TextView; it prints its hint and text in
        // brackets even when empty, while other text views print only non-empty text.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
