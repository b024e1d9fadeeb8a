/*
 * Calls onMessageReceived directly with RemoteMessages built from key/value bundles. Each test
 * then reads what the shadow NotificationManager holds under a given id and follows the
 * notification's content intent into the activity a tap would start. Category messages post under
 * their category id and open CategoryActivity; url and plain messages post under id 1000 and open
 * MainActivity, which opens any URL extra at once. Titles and bodies come either from "message"
 * and the category title or from the gcm.notification keys.
 */
package com.dralalor.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralalor.android.Harness;
import com.dralalor.android.R;
import com.dralalor.android.activity.CategoryActivity;
import com.dralalor.android.activity.MainActivity;
import com.dralalor.android.activity.MainActivityTest;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    MyFirebaseMessagingService service;
    NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        Harness.start();
        // create() runs the service's onCreate, as the system would before any message arrives.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Receives a message made of key/value pairs and gives the notification posted under id. */
    private Notification receive(int id, String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2)
            bundle.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Null when nothing was posted under that id; a later post under the same id replaces the
        // earlier one.
        return shadowOf(manager).getNotification(id);
    }

    private static Intent tap(Notification notification) {
        // The Intent that the PendingIntent wraps, which is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aCategoryMessageOpensThatCategorysProducts() throws Exception {
        // Posted under 12, the category id. The title is built from category_title and the text is
        // the message.
        Notification notification = receive(12, "category_id", "12", "category_title", "Motors", "message", "New motors in stock");
        assertEquals("New in Motors", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New motors in stock", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tap(notification);
        assertEquals(CategoryActivity.class.getName(), tap.getComponent().getClassName());

        // Starting the tapped intent for real shows the extras survive: the title and the first
        // product of category 12 appear.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, tap).setup().get();
        assertEquals("Motors", activity.getSupportActionBar().getTitle());
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        Harness.waitFor(() -> grid.getChildCount() > 0);
        assertEquals("Motor 2207 1750KV", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aUrlMessageOpensMainActivityWhichOpensTheUrl() {
        Notification notification = receive(1000, "url", "https://example.com/news", "gcm.n.e", "1",
                "gcm.notification.title", "News", "gcm.notification.body", "Read all about it");
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read all about it", notification.extras.getString(Notification.EXTRA_TEXT));

        // MainActivity opens the URL during onCreate, so no waiting is needed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap(notification)).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());
    }

    @Test
    public void aUrlMessageWithDataAloneShowsItsMessageAndOpensTheNewestUrl() {
        receive(1000, "url", "https://example.com/old", "message", "Old news");
        // The second message reuses id 1000 and replaces the first; its intent carries the newer
        // URL, not the older one.
        Notification notification = receive(1000, "url", "https://example.com/news", "message", "Read all about it");
        assertEquals("Read all about it", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://example.com/news", tap(notification).getStringExtra("URL"));
    }

    @Test
    public void aNotificationAloneOpensMainActivityInTheDefaultChannel() {
        Notification notification = receive(1000, "gcm.n.e", "1", "gcm.notification.body", "Hello");
        // Only the body is given, so the title just has to exist.
        assertNotNull(notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), tap(notification).getComponent().getClassName());
        // Without a url key nothing is put under "URL", so MainActivity opens nothing.
        assertFalse(tap(notification).hasExtra("URL"));

        // The "default" channel exists with the app's name and description strings.
        NotificationChannel channel = manager.getNotificationChannel("default");
        assertEquals(service.getString(R.string.notification_channel_name), channel.getName());
        assertEquals(service.getString(R.string.notification_channel_descripion), channel.getDescription());
    }

    @Test
    public void aNewTokenResubscribesTheEnabledCategories() throws Exception {
        // Launching first gives a MainActivity whose section 1 tabs, Frames (11) and Motors (12),
        // onTokenRefresh then walks.
        MainActivityTest.launch("Frames");
        // Writes the flag that PrefUtils reads for category 12 directly, without queueing a
        // subscription.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("NOTIFICATION_12", true).commit();
        String before = Harness.topicQueue();
        service.onNewToken("new-token");
        // Exactly one operation is appended, because category 12 is enabled and category 11 is
        // not.
        assertEquals(before + ",S!category_12", Harness.topicQueue());
    }
}
