package com.garvonex.android.app.wgilinks.utils;

public class Utilities {

    /**
     * Upper-cases the first letter of each word, e.g. "study group 2" becomes "Study Group 2".
     */
    public static String capitalizeString(String string) {
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (i == 0 || Character.isWhitespace(chars[i - 1])) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
        }
        return String.valueOf(chars);
    }
}
