/*
 * Robolectric tests of MainActivity against the local API server that Harness starts, covering
 * start-up tabs and analytics, section switching, the one-time giveaway banner and a failed
 * section load. launch() and categoryFragment() are shared with other test classes. Shared
 * preferences last for a whole test, so a second activity in the same test sees what the first one
 * saved.
 */
package com.dralalor.android.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dralalor.android.R;
import com.dralalor.android.Harness;
import com.dralalor.android.fragment.CategoryFragment;
import com.dralalor.android.util.FirebaseHelper;
import com.dralalor.android.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    /**
     * Returns a set-up activity once the main looper has run until the first tab reads firstTab,
     * which shows that the section's category load came back and was applied.
     */
    public static MainActivity launch(String firstTab) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        Harness.waitFor(() -> tabs.getTabCount() > 0 && firstTab.equals(tabs.getTabAt(0).getText()));
        return activity;
    }

    /**
     * Ends each tab title with ';', as in "Frames;Motors;", and gives "" when there are no tabs.
     */
    static String tabs(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.append(tabs.getTabAt(i).getText()).append(';');
        return titles.toString();
    }

    @Test
    public void launchShowsTheSectionsCategoriesAsTabsAndStartsAnalytics() throws Exception {
        // Clears the static analytics first, so a value left by an earlier test cannot pass the
        // final check.
        Field analytics = FirebaseHelper.class.getDeclaredField("mFirebaseAnalytics");
        analytics.setAccessible(true);
        analytics.set(null, null);
        MainActivity activity = launch("Frames");
        assertEquals("Frames;Motors;", tabs(activity));
        // Preferences start empty for each test, so this launch is the first one counted.
        assertEquals(1, PrefUtils.getRunCount());
        assertNotNull(analytics.get(null));
    }

    @Test
    public void switchingSectionSavesItReloadsTabsAndSetsTheToggle() throws Exception {
        MainActivity activity = launch("Frames");
        // Item id 3 is the third section; the wait holds until its single tab replaces the old
        // ones.
        shadowOf(activity).clickMenuItem(3);
        Harness.waitFor(() -> tabs(activity).equals("Clearance;"));
        assertEquals(3, PrefUtils.loadCurrentSection());
        // The page of section 3 offers no options menu, unlike the section 1 page checked at the
        // end.
        assertFalse(pageFragment(activity).hasOptionsMenu());

        // A fresh activity starts from the saved section.
        assertEquals("Clearance;", tabs(launch("Clearance")));

        shadowOf(activity).clickMenuItem(1);
        Harness.waitFor(() -> tabs(activity).equals("Frames;Motors;"));
        assertTrue(pageFragment(activity).hasOptionsMenu());
    }

    /**
     * The pager adds the page fragment after the tabs appear, so this waits for the fragment
     * first.
     */
    private static CategoryFragment pageFragment(MainActivity activity) throws Exception {
        Harness.waitFor(() -> categoryFragment(activity) != null);
        return categoryFragment(activity);
    }

    /**
     * Returns the first CategoryFragment in the manager's list, or null when none is attached yet.
     */
    public static CategoryFragment categoryFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof CategoryFragment)
                return (CategoryFragment) fragment;
        return null;
    }

    @Test
    public void giveawayBannerOpensItsLinkOnceAndStaysHidden() throws Exception {
        MainActivity activity = launch("Frames");
        View banner = activity.findViewById(R.id.banner);
        // The banner depends on its own load, separate from the tabs.
        Harness.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/giveaway", opened.getDataString());
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(PrefUtils.isBannerClicked(5));

        // The second activity gets the same giveaway, but the click saved above makes showBanner
        // return early, so the banner keeps its initial GONE state.
        MainActivity again = launch("Frames");
        Thread.sleep(1000);
        Harness.waitFor(() -> true);
        assertEquals(View.GONE, again.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void aFailedSectionLoadLeavesNoTabs() throws Exception {
        // An unknown section 9 makes the start-up load fail.
        PrefUtils.saveCurrentSection(9);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", tabs(activity));
        // No URL extra was given, so nothing else is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
