/*
 * Gson model of a fetched category with its link and product list; Gson leaves either null when
 * the JSON lacks it.
 */
package com.dralalor.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {

    @SerializedName("link")
    private String mLink;

    @SerializedName("products")
    private List<Product> mProducts;

    public String getLink() {
        return mLink;
    }

    public List<Product> getProducts() {
        return mProducts;
    }
}
