/*
 * Gson model of one entry in a section's category list, which is one tab: the category id and its
 * title.
 */
package com.dralalor.android.model;

import com.google.gson.annotations.SerializedName;

public class CategoryDef {

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
