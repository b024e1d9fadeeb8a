/*
 * Builds the home screen: it counts the launch, starts FirebaseHelper, opens any "URL" extra, then
 * starts two loads on the io scheduler that report back on the main thread, one filling the
 * ViewPagerAdapter with the saved section's categories and one filling the giveaway banner. All
 * subscriptions share one CompositeDisposable, which onDestroy disposes so late results never
 * reach dead views. Options items 1 to the number of sections pick a section, which is saved,
 * tracked and loaded through the same loadSection path.
 */
package com.dralalor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dralalor.android.R;
import com.dralalor.android.adapter.ViewPagerAdapter;
import com.dralalor.android.api.DataManager;
import com.dralalor.android.model.Banner;
import com.dralalor.android.util.FirebaseHelper;
import com.dralalor.android.util.PrefUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The start: the giveaway banner above one tab per category of the current section. The options
 * menu switches between the sections, whose ids are the menu item ids 1 to 3.
 */
public class MainActivity extends AppCompatActivity implements FirebaseHelper.FirebaseTokenListener {

    ViewPagerAdapter adapter;
    ImageView banner;
    /**
     * Collects every load's subscription so that one dispose call in onDestroy cancels them all.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every onCreate, including recreations after a configuration change.
        PrefUtils.incrementRunCount();
        FirebaseHelper.get().init(this);
        // Put by MyFirebaseMessagingService on a url notification.
        String url = getIntent().getStringExtra("URL");
        // The viewer opens on top while this screen keeps building underneath, so backing out
        // lands on the tabs.
        if (url != null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        banner = findViewById(R.id.banner);
        ViewPager viewPager = findViewById(R.id.viewPager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                FirebaseHelper.get().trackCategory(adapter.getCategoryId(position), adapter.getPageTitle(position).toString());
            }
        });

        // Starts on the section last saved by onOptionsItemSelected.
        loadSection(PrefUtils.loadCurrentSection());
        // A failed giveaway load is only logged, and showBanner is then never called.
        compositeDisposable.add(DataManager.get().getGiveaway()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBanner, Throwable::printStackTrace));
    }

    private void loadSection(int section) {
        // On success adapter.init gets the definitions together with their section number. On
        // failure the tabs stay as they were (none at all on a first launch) and a toast reports
        // it.
        compositeDisposable.add(DataManager.get().getCategories(section)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defs -> adapter.init(defs, section), throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                }));
    }

    private void showBanner(Banner giveaway) {
        // A giveaway clicked once stays hidden on every later launch, because its id is kept in
        // PrefUtils.
        if (PrefUtils.isBannerClicked(giveaway.getId()))
            return;
        Glide.with(this).load(giveaway.getImage()).into(banner);
        banner.setVisibility(View.VISIBLE);
        banner.setOnClickListener(v -> {
            // The click is recorded before the link opens, so a recreated activity does not show
            // this banner again.
            PrefUtils.clickBanner(giveaway.getId());
            FirebaseHelper.get().trackGiveaway(giveaway.getId());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(giveaway.getLink())));
            banner.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] sections = getResources().getStringArray(R.array.sections);
        // Ids are 1-based positions in the array: three entries give items 1, 2 and 3, which are
        // the section numbers loadSection expects.
        for (int i = 0; i < sections.length; i++)
            menu.add(Menu.NONE, i + 1, Menu.NONE, sections[i]);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int section = item.getItemId();
        // Other ids, such as the resource ids of items the pages add, fall through to super so
        // those items still reach their owners.
        if (section >= 1 && section <= getResources().getStringArray(R.array.sections).length) {
            PrefUtils.saveCurrentSection(section);
            FirebaseHelper.get().trackSection(section);
            loadSection(section);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTokenRefresh() {
        // A new token has lost its topic subscriptions, so each enabled category subscribes again.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only the tabs of the section now shown are walked, and none at all before that
            // section's load returns.
            int id = adapter.getCategoryId(i);
            if (PrefUtils.isNotificationsEnabled(id))
                PrefUtils.enableNotification(id, true);
        }
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }
}
