/*
 * Widens the text view so suggestions need no typed prefix. Focus and each finger lift both filter
 * with empty text, and a lift also opens the list.
 */
package com.garvonex.android.app.wgilinks.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An AutoCompleteTextView used as a drop-down: tapping or focusing it lists every entry, whatever
 * has been typed.
 */
public class AutoCompleteDropDown extends AppCompatAutoCompleteTextView {

    public AutoCompleteDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets any text, even none, be enough to filter.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Empty text is filtered when focus arrives.
            performFiltering("", 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Filtering and showing happen before the normal touch handling runs.
            performFiltering("", 0);
            showDropDown();
        }
        return super.onTouchEvent(event);
    }
}
