/*
 * Holds one category's id, name and image value read from a JSON object. The constructor throws
 * JSONException if any of the three keys is missing, so no instance exists with a field left
 * unread.
 */
package com.garvonex.android.app.wgilinks.adapters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category as sent by the server.
 */
public class CategoryData {

    String categoryId, categoryName, categoryImage;

    public CategoryData(JSONObject categoryObject) throws JSONException {
        categoryId = categoryObject.getString("category_id");
        categoryName = categoryObject.getString("category_name");
        categoryImage = categoryObject.getString("category_image");
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }
}
