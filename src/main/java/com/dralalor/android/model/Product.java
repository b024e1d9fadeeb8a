/*
 * Holds one product as Gson maps it from JSON: each field is filled from the key named in its
 * SerializedName annotation, and the getters and setters read and write those fields. All values
 * are kept as strings except is_new, which stays an int.
 */
package com.dralalor.android.model;

import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("discount")
    private String mDiscount;

    @SerializedName("id")
    private String mId;

    @SerializedName("image")
    private String mImage;

    /**
     * Only the value 1 makes isNew true; a missing key leaves the default 0, which reads as not
     * new.
     */
    @SerializedName("is_new")
    private int mIsNew;

    @SerializedName("link")
    private String mLink;

    @SerializedName("price")
    private String mPrice;

    @SerializedName("price_old")
    private String mPriceOld;

    @SerializedName("title")
    private String mTitle;

    public String getDiscount() {
        return mDiscount;
    }

    public void setDiscount(String discount) {
        mDiscount = discount;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getPriceOld() {
        return mPriceOld;
    }

    public void setPriceOld(String priceOld) {
        mPriceOld = priceOld;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isNew() {
        return mIsNew == 1;
    }

    /**
     * Stores the raw int, so setNew(2) keeps 2 and isNew then returns false.
     */
    public void setNew(int aNew) {
        mIsNew = aNew;
    }
}
