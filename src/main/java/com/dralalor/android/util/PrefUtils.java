/*
 * Reads and writes simple values in the app's default SharedPreferences, got through App.get():
 * the current section, per-category notification switches, clicked banners and a run counter.
 * Writes use apply, so they are queued, not written at once. Per-id keys join a base name, an
 * underscore and the id, e.g. category 7 gives NOTIFICATION_7.
 */
package com.dralalor.android.util;

import android.preference.PreferenceManager;

import com.dralalor.android.App;
import com.google.firebase.messaging.FirebaseMessaging;

public class PrefUtils {

    private static final String CURRENT_SECTION = "CURRENT_SECTION";
    private static final String NOTIFICATION = "NOTIFICATION";
    private static final String BANNER_CLICKED = "BANNER_CLICKED";
    private static final String RUN_COUNT = "RUN_COUNT";

    public static void saveCurrentSection(int currentSectionId) {
        PreferenceManager.getDefaultSharedPreferences(App.get())
                .edit()
                .putInt(CURRENT_SECTION, currentSectionId)
                .apply();
    }

    /**
     * Returns 1 when no section has been saved.
     */
    public static int loadCurrentSection() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getInt(CURRENT_SECTION, 1);
    }

    /**
     * Saves the choice, then subscribes to or unsubscribes from the topic category_<id>, e.g.
     * category_7, so the stored flag and the messaging topic agree.
     */
    public static void enableNotification(int categoryId, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(App.get())
                .edit()
                .putBoolean(NOTIFICATION + "_" + categoryId, enable)
                .apply();
        if (enable) {
            FirebaseMessaging.getInstance().subscribeToTopic("category_" + categoryId);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("category_" + categoryId);
        }
    }

    public static boolean isNotificationsEnabled(int categoryId) {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getBoolean(NOTIFICATION + "_" + categoryId, false);
    }

    /**
     * True once any value was saved for the category, even false, which tells a real choice apart
     * from the default false of isNotificationsEnabled.
     */
    public static boolean isNotificationsInit(int categoryId) {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).contains(NOTIFICATION + "_" + categoryId);
    }

    public static void clickBanner(int promoId) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putBoolean(BANNER_CLICKED + "_" + promoId, true).apply();
    }

    public static int getRunCount() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getInt(RUN_COUNT, 0);
    }

    public static void incrementRunCount() {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putInt(RUN_COUNT, getRunCount() + 1).apply();
    }

    /**
     * Checks only that the key exists; clickBanner only ever stores true, so any stored key means
     * clicked.
     */
    public static boolean isBannerClicked(int bannerId) {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).contains(BANNER_CLICKED + "_" + bannerId);
    }

}
