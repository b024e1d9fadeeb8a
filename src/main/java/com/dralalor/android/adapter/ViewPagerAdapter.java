/*
 * Supplies one CategoryFragment page per category definition to a ViewPager. init copies ids and
 * titles in list order, works out the notifications flag, empties the fragment map and triggers a
 * refresh. getItem returns a fragment held in the map for that position if there is one, and
 * otherwise creates a new CategoryFragment. getItemPosition always answers POSITION_NONE, so after
 * each refresh all pages are rebuilt from the new lists.
 */
package com.dralalor.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.dralalor.android.fragment.CategoryFragment;
import com.dralalor.android.model.CategoryDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> ids = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private boolean allowNotifications;
    /**
     * Keyed by page position, and emptied on every init.
     */
    HashMap<Integer, Fragment> fragments = new HashMap<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void init(List<CategoryDef> defs, int notificationsAllowed) {
        ids.clear();
        titles.clear();
        for (CategoryDef def : defs) {
            ids.add(def.getId());
            titles.add(def.getTitle());
        }
        // Only the values 1 and 2 enable notifications, and every other value disables them.
        allowNotifications = notificationsAllowed == 1 || notificationsAllowed == 2;
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        if (fragments.containsKey(i)) {
            return fragments.get(i);
        } else {
            // Reads ids and titles at the same index, which stay aligned because init fills both
            // from the same definition.
            return CategoryFragment.newInstance(ids.get(i), titles.get(i), false, allowNotifications);
        }
    }

    @Override
    public int getCount() {
        if (ids == null) return 0;
        return ids.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException for a position at or beyond getCount.
        return titles.get(position);
    }

    public int getCategoryId(int position) {
        return ids.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged drop and recreate the page
        // fragments after init.
        return PagerAdapter.POSITION_NONE;
    }
}
