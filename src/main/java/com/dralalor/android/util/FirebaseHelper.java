/*
 * Logs analytics events and passes token refreshes on, through one shared instance got by get().
 * init must run first: it stores the FirebaseAnalytics object in a static field and takes the
 * passed Context as the token listener, so that Context must implement FirebaseTokenListener or
 * the cast throws. Each track method builds a Bundle and logs it only once that object is set, so
 * events sent before init are dropped without error.
 */
package com.dralalor.android.util;

import android.content.Context;
import android.os.Bundle;

import com.dralalor.android.model.Product;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {

    private static FirebaseHelper instance = new FirebaseHelper();
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Used by notifyTokenListener; while it is null, until init or setTokenlistener sets it, a
     * token refresh does nothing.
     */
    private FirebaseTokenListener tokenlistener;

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        tokenlistener = (FirebaseTokenListener) context;
    }

    public static FirebaseHelper get() {
        return instance;
    }

    public void trackProduct(Product product) {
        Bundle bundle = new Bundle();
        bundle.putString("title", product.getTitle());
        bundle.putString("link", product.getLink());
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("product", bundle);
        }
    }

    public void trackShare(Product product) {
        Bundle bundle = new Bundle();
        bundle.putString("title", product.getTitle());
        bundle.putString("link", product.getLink());
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("share", bundle);
        }
    }

    /**
     * The title key is left out of the bundle when categoryTitle is null, while the id is always
     * put.
     */
    public void trackCategory(int categoryId, String categoryTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", categoryId);
        if (categoryTitle != null) {
            bundle.putString("title", categoryTitle);
        }
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("category", bundle);
        }
    }

    /**
     * Logged under the event name banner, with the promo id under the key id.
     */
    public void trackGiveaway(int promoId) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", promoId);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("banner", bundle);
        }
    }

    public void trackSection(int sectionId) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", sectionId);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("section", bundle);
        }
    }

    public void setTokenlistener(FirebaseTokenListener tokenlistener) {
        this.tokenlistener = tokenlistener;
    }

    public void notifyTokenListener() {
        if (tokenlistener != null) {
            tokenlistener.onTokenRefresh();
        }
    }

    public void trackMoreProducts() {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("more_products", null);
        }
    }

    public interface FirebaseTokenListener {
        void onTokenRefresh();
    }
}
