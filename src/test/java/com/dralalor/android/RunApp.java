/*
 * Launches MainActivity once against the local API server and waits for the tabs, then for the
 * grid cards. It pauses so images and the giveaway can arrive, then prints the action bar title,
 * the banner state, each tab with the selected one marked, and each visible card's texts.
 */
package com.dralalor.android;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralalor.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): the API stand-in, then MainActivity in Robolectric on a tablet-sized
 * screen; prints what the screen shows. The default test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class RunApp {

    @Test
    public void run() throws Exception {
        Harness.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        Harness.waitFor(() -> tabs.getTabCount() > 0);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Cards appear only after the tab load has created the first page's fragment and that
        // page's own load has returned.
        Harness.waitFor(() -> grid.getChildCount() > 0);
        Thread.sleep(1000);
        Harness.waitFor(() -> true);

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Giveaway banner: " + (activity.findViewById(R.id.banner).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab " + (i + 1) + ": " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        for (int i = 0; i < grid.getChildCount(); i++)
            System.out.println("Card " + (i + 1) + ": " + texts(grid.getChildAt(i)));
    }

    /**
     * Walks the visible views depth-first. A TextView (a Button included) yields "[text] " without
     * descending further, and a hidden view drops its whole subtree. For example, a card whose
     * title and price are visible gives "[title] [price] " in layout order.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return "[" + ((TextView) view).getText() + "] ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
