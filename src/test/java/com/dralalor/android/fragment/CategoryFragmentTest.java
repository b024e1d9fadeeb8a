/*
 * Drives CategoryFragment and ProductsAdapter through MainActivity's first page, category 11
 * titled "Frames", where three products plus the trailing more card make four cards. setUp waits
 * until all four are laid out, so each test can reach any card through its view holder. The tests
 * cover card texts and badges, image loading with Palette colours, category swaps, a load that
 * outlives its view, pull to refresh, retry after a failure, the product, share and more-card
 * intents, and the notification toggle.
 */
package com.dralalor.android.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.dralalor.android.Harness;
import com.dralalor.android.R;
import com.dralalor.android.activity.CategoryActivity;
import com.dralalor.android.activity.MainActivity;
import com.dralalor.android.activity.MainActivityTest;
import com.dralalor.android.adapter.ProductsAdapter;
import com.dralalor.android.api.DataManager;
import com.dralalor.android.model.Category;
import com.dralalor.android.util.PrefUtils;
import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category grid as the first tab of MainActivity shows it, on a screen four columns wide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class CategoryFragmentTest {

    MainActivity activity;
    /**
     * Set inside setUp's wait condition, because the RecyclerView exists only once the page's view
     * has been created.
     */
    RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        Harness.start();
        activity = MainActivityTest.launch("Frames");
        // Four children means the three product cards and the more card are all bound.
        Harness.waitFor(() -> (grid = activity.findViewById(R.id.recyclerView)) != null && grid.getChildCount() == 4);
    }

    private View card(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private int titleColour(int position) {
        // The title's background must be a ColorDrawable, holding either the colour Palette chose
        // or the default.
        return ((ColorDrawable) card(position).findViewById(R.id.title).getBackground()).getColor();
    }

    @Test
    public void gridShowsProductCardsWithTheirBadgesThenTheMoreCard() throws Exception {
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Product 0 is on sale: its badge reads "-20%", its old price is shown and struck through,
        // and the new badge is hidden.
        TextView sale = card(0).findViewById(R.id.sale), priceOld = card(0).findViewById(R.id.price_old);
        assertEquals("Carbon frame 5 inch", ((TextView) card(0).findViewById(R.id.title)).getText().toString());
        assertEquals("$39.90", ((TextView) card(0).findViewById(R.id.price)).getText().toString());
        assertEquals("-20%", sale.getText().toString());
        assertEquals("$49.90", priceOld.getText().toString());
        assertTrue((priceOld.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, card(0).findViewById(R.id.is_new).getVisibility());

        // Product 1 is new and has no discount, so both sale views are gone.
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.is_new).getVisibility());
        assertEquals(View.GONE, card(1).findViewById(R.id.sale).getVisibility());
        assertEquals(View.GONE, card(1).findViewById(R.id.price_old).getVisibility());

        // Position 3 uses the more layout, which has no title view; its first child shows
        // more_products.
        assertNull(card(3).findViewById(R.id.title));
        assertEquals(grid.getContext().getString(R.string.more_products), ((TextView) ((ViewGroup) card(3)).getChildAt(0)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for Palette
    public void imagesLoadThroughOkHttpAndColourTheCard() throws Exception {
        // Glide's first loader for GlideUrl is OkHttpUrlLoader, so images are fetched over OkHttp.
        assertTrue(Glide.get(activity).getRegistry().getModelLoaders(new GlideUrl("http://localhost/")).get(0) instanceof OkHttpUrlLoader);
        int defaultColour = ContextCompat.getColor(activity, R.color.default_palette_color);
        // Waits until Palette has recoloured card 0's title away from the default.
        Harness.waitFor(() -> card(0).findViewById(R.id.title).getBackground() != null && titleColour(0) != defaultColour);
        assertEquals(defaultColour, titleColour(2));

        // Binding position 2's item into position 0's holder, as recycling would, clears the old
        // image and puts the colour back to the default.
        grid.getAdapter().onBindViewHolder(grid.findViewHolderForAdapterPosition(0), 2);
        assertNull(((ImageView) card(0).findViewById(R.id.image)).getDrawable());
        assertEquals(defaultColour, titleColour(0));
    }

    @Test
    public void theGridFollowsACategoryOfAnotherSizeOrWithoutProducts() throws Exception {
        ProductsAdapter adapter = (ProductsAdapter) grid.getAdapter();
        // One product with an empty discount string gives two cards: the product and the more
        // card.
        adapter.setCategory(new Gson().fromJson("{\"products\": [{\"title\": \"Frame kit\", \"discount\": \"\"}]}", Category.class));
        Harness.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Frame kit", ((TextView) card(0).findViewById(R.id.title)).getText().toString());
        assertNull(card(1).findViewById(R.id.title));

        // A Category with null products gives no cards, not even the more card.
        adapter.setCategory(new Category());
        Harness.waitFor(() -> grid.getChildCount() == 0);
    }

    @Test
    public void aLoadEndingAfterThePageLostItsViewIsDroppedAndTheViewLoadsAgain() throws Exception {
        CategoryFragment fragment = MainActivityTest.categoryFragment(activity);
        List<Throwable> errors = new ArrayList<>();
        // Any error that RxJava cannot deliver lands in this list instead of going to the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Trampoline runs the io work on the calling thread, so the retry's fetch completes during
        // performClick and its result waits on the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            fragment.buttonRetry.performClick();
            // The view goes away while that result is still queued; idling then delivers the
            // result to a fragment that has no view.
            activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally so later tests get the real schedulers and the default error
            // handling even if a step throws.
            RxJavaPlugins.reset();
        }
        // An empty list shows the late result was dropped without error.
        assertEquals(new ArrayList<>(), errors);

        // Attaching again creates a fresh view, which loads and shows all four cards.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        Harness.waitFor(() -> fragment.recyclerView.getChildCount() == 4);
    }

    @Test
    public void pullToRefreshFetchesTheCategoryAgain() throws Exception {
        // Keeps the cached object so the refreshed one can be told apart by identity.
        Category shown = DataManager.get().getCategory(11, false).blockingFirst();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // The listener is private, so reflection invokes it the way a swipe gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Harness.waitFor(() -> !swipe.isRefreshing());
        // The refresh replaced the cached entry with a newly fetched object, while the card count
        // stays at four.
        assertNotSame(shown, DataManager.get().getCategory(11, false).blockingFirst());
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() throws Exception {
        // The load for category 99 fails, so the error layout appears.
        Intent intent = new Intent(activity, CategoryActivity.class).putExtra("category_id", "99").putExtra("category_title", "Gone");
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        View error = category.findViewById(R.id.layoutError);
        Harness.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Retry hides the error and turns on the refresh spinner at once, before the second load
        // fails again.
        category.findViewById(R.id.buttonRetry).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(((SwipeRefreshLayout) category.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        Harness.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aProductCardOpensItsLink() {
        card(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/p/1101", opened.getDataString());
    }

    @Test
    public void theShareButtonSendsTheLink() {
        // The next started intent is the ACTION_SEND itself, so the link goes out directly as
        // plain text, not wrapped in a chooser.
        card(1).findViewById(R.id.share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("https://example.com/p/1102", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMoreCardOpensTheCategoryInChromeElseAnyApp() {
        // Robolectric starts any intent by default, so the first click goes out bound to Chrome's
        // package.
        card(3).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", opened.getPackage());
        assertEquals("https://example.com/category/11", opened.getDataString());

        // Checking activities makes unresolvable starts throw. Only a generic browser resolves the
        // plain intent, so the Chrome-bound intent fails and the fragment sends the same URL
        // without a package.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/category/11")), browser);
        card(3).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertNull(opened.getPackage());
        assertEquals("https://example.com/category/11", opened.getDataString());
    }

    @Test
    public void theNotificationItemTogglesTheCategorysTopic() throws Exception {
        CategoryFragment fragment = MainActivityTest.categoryFragment(activity);
        // A PopupMenu provides a real Menu for the fragment to inflate its items into.
        Menu menu = new PopupMenu(activity, grid).getMenu();
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        MenuItem item = menu.findItem(R.id.action_notification);
        // Preferences start empty, so notifications for category 11 start off.
        assertFalse(item.isChecked());

        // Each selection flips the check, the preference, the queued topic operation
        // (S!category_11 when turned on, U!category_11 when turned off), the toast naming the tab
        // title, and the icon.
        fragment.onOptionsItemSelected(item);
        assertTrue(item.isChecked());
        assertTrue(PrefUtils.isNotificationsEnabled(11));
        assertTrue(Harness.topicQueue().endsWith("S!category_11"));
        assertEquals("Notifications for Frames turned on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_notifications_on, shadowOf(item.getIcon()).getCreatedFromResId());

        fragment.onOptionsItemSelected(item);
        assertFalse(item.isChecked());
        assertFalse(PrefUtils.isNotificationsEnabled(11));
        assertTrue(Harness.topicQueue().endsWith("U!category_11"));
        assertEquals("Notifications for Frames turned off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_notifications_off, shadowOf(item.getIcon()).getCreatedFromResId());
    }
}
