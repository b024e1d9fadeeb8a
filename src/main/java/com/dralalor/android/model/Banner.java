/*
 * Gson model of a giveaway: the id MainActivity remembers once clicked, the image URL it loads and
 * the link a tap opens.
 */
package com.dralalor.android.model;

import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("id")
    private int mId;

    @SerializedName("image")
    private String mImage;

    @SerializedName("link")
    private String mLink;

    public int getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getLink() {
        return mLink;
    }
}
