/*
 * Stores each value under its own key in one private SharedPreferences file named "wgilinks".
 * Setters use apply, so the new value can be read at once while the write to disk finishes in the
 * background. The categories reply is kept as the raw string it was given.
 */
package com.garvonex.android.app.wgilinks.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The app's stored state in SharedPreferences: the sign-in token and e-mail, the raw categories
 * response and the category the user opened last. Each getter returns null when nothing is stored.
 */
public class DataStoreManager {

    private static final String TOKEN = "token";
    private static final String EMAIL_ID = "email_id";
    private static final String CATEGORIES = "categories";
    private static final String PRESENT_CATEGORY_ID = "present_category_id";
    private static final String PRESENT_CATEGORY_TITLE = "present_category_title";

    private final SharedPreferences preferences;

    public DataStoreManager(Context context) {
        // Any Context in the same app opens this same named file, so a value set through one
        // DataStoreManager is read by every other.
        preferences = context.getSharedPreferences("wgilinks", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(TOKEN, null);
    }

    public void setToken(String token) {
        preferences.edit().putString(TOKEN, token).apply();
    }

    public String getEmailId() {
        return preferences.getString(EMAIL_ID, null);
    }

    public void setEmailId(String emailId) {
        preferences.edit().putString(EMAIL_ID, emailId).apply();
    }

    public String getCategories() {
        return preferences.getString(CATEGORIES, null);
    }

    public void setCategories(String categories) {
        preferences.edit().putString(CATEGORIES, categories).apply();
    }

    public void setPresentCategory(String categoryId, String categoryTitle) {
        // Both keys are written in one edit, so they are applied together.
        preferences.edit()
                .putString(PRESENT_CATEGORY_ID, categoryId)
                .putString(PRESENT_CATEGORY_TITLE, categoryTitle)
                .apply();
    }

    public HashMap<String, String> getPresentCategory() {
        // Only the id key is checked, so a stored id with no title gives a null title value.
        if (!preferences.contains(PRESENT_CATEGORY_ID)) {
            return null;
        }
        // The map's keys are the literal key names "present_category_id" and
        // "present_category_title", and callers must use those strings because the constants are
        // private.
        HashMap<String, String> presentCategory = new HashMap<>();
        presentCategory.put(PRESENT_CATEGORY_ID, preferences.getString(PRESENT_CATEGORY_ID, null));
        presentCategory.put(PRESENT_CATEGORY_TITLE, preferences.getString(PRESENT_CATEGORY_TITLE, null));
        return presentCategory;
    }
}
