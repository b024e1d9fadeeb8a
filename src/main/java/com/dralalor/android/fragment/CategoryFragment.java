/*
 * Shows one product category as a grid loaded from DataManager, with pull-to-refresh, an error
 * panel with a retry button, and an optional notifications toggle in the options menu. newInstance
 * packs the id, title and two flags into the arguments Bundle, and onCreate reads them back.
 * onViewCreated sets up the grid and starts the first load. Each load runs on an IO thread and
 * returns on the main thread. It then either fills the adapter or empties it and shows the error
 * panel. Subscriptions are cleared with the view and disposed with the fragment.
 */
package com.dralalor.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dralalor.android.R;
import com.dralalor.android.adapter.ProductsAdapter;
import com.dralalor.android.api.DataManager;
import com.dralalor.android.model.Category;
import com.dralalor.android.util.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class CategoryFragment extends Fragment {
    private static final String ARG_NOTIFICATIONS = "ARG_NOTIFICATIONS";
    public static String ARG_ID = "ARG_ID";
    public static String ARG_TITLE = "ARG_TITLE";
    public static String ARG_FORCE_REFRESH = "FORCE_REFRESH";

    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.buttonRetry) Button buttonRetry;
    @BindView(R.id.layoutError) LinearLayout layoutError;
    Unbinder unbinder;
    ProductsAdapter adapter;
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    private int id;
    /**
     * This is used for the first load and for retries, while pull-to-refresh always forces a
     * reload.
     */
    private boolean forceRefresh;
    private String categoryName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null. A missing id reads as 0 and a missing title as null.
        id = getArguments().getInt(ARG_ID);
        categoryName = getArguments().getString(ARG_TITLE);
        boolean notifications = getArguments().getBoolean(ARG_NOTIFICATIONS, false);
        forceRefresh = getArguments().getBoolean(ARG_FORCE_REFRESH, false);
        // Without this flag the fragment adds no options menu, so the two menu callbacks below are
        // not called for it.
        if (notifications)
            setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // unbinder is kept so onDestroyView can null the bound fields again.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Columns are the width in dp divided by 180, rounded down. For example, 1080 px at
        // density 2.625 is 411 dp, which gives 2 columns.
        int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int columns = dpWidth / 180;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        adapter = new ProductsAdapter(getContext());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always bypasses DataManager's cache.
                loadProducts(true);
            }
        });

        // With forceRefresh false, the first load may come from the cache.
        loadProducts(forceRefresh);

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before retrying, and the error callback shows it again if
                // this load fails too.
                layoutError.setVisibility(View.GONE);
                loadProducts(forceRefresh);
            }
        });

    }

    /**
     * Each call adds one subscription to compositeDisposable, and all of them are held until
     * onDestroyView.
     */
    private void loadProducts(boolean forceRefresh) {
        // The spinner starts here and is stopped in both callbacks, so it stops on success and on
        // failure.
        swipeRefreshLayout.setRefreshing(true);
        // The request runs on an IO thread, and results are delivered on the main thread, where
        // the views and adapter are touched.
        compositeDisposable.add(DataManager.get().getCategory(id, forceRefresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends Category>>() {
                    @Override
                    public ObservableSource<? extends Category> apply(Throwable throwable) throws Exception {
                        // Every error is replaced by a new Exception with no message, so the error
                        // callback prints that and not the original cause.
                        return Observable.error(new Exception());
                    }
                })
                .subscribe(new Consumer<Category>() {
                    @Override
                    public void accept(Category category) throws Exception {
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setCategory(category);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        swipeRefreshLayout.setRefreshing(false);
                        throwable.printStackTrace();
                        // On failure the grid is emptied by passing null, and the error panel is
                        // shown.
                        adapter.setCategory(null);
                        layoutError.setVisibility(View.VISIBLE);
                    }
                })
        );
    }

    @Override
    public void onDestroy() {
        // Unlike clear, dispose leaves the container unusable, and anything added later is
        // disposed at once.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * onCreate reads these same keys back, with false as the default for both flags.
     */
    public static CategoryFragment newInstance(int id, String title, boolean forceRefresh, boolean showNotifications) {

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ID, id);
        bundle.putString(ARG_TITLE, title);
        bundle.putBoolean(ARG_FORCE_REFRESH, forceRefresh);
        bundle.putBoolean(ARG_NOTIFICATIONS, showNotifications);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending loads are cancelled with the views they fill; onViewCreated loads again.
        compositeDisposable.clear();
        // The bound view fields become null here, and onCreateView binds fresh ones for the next
        // view.
        unbinder.unbind();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_category, menu);
        MenuItem item = menu.findItem(R.id.action_notification);
        // Both the check state and the icon come from the stored preference for this id, so the
        // menu shows the saved setting each time it is built.
        item.setChecked(PrefUtils.isNotificationsEnabled(id));
        refreshMenuItem(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            // The stored setting is flipped from the current check state first, and then the item
            // is toggled to match.
            PrefUtils.enableNotification(id, !item.isChecked());
            item.setChecked(!item.isChecked());
            // This reads the already updated check state, and categoryName fills the string's
            // format argument.
            Toast.makeText(getActivity(), getString(item.isChecked() ? R.string.notifications_turned_on : R.string.notifications_turned_off, categoryName), Toast.LENGTH_SHORT).show();
            // The icon is read again from the stored preference, not from the item's check state.
            refreshMenuItem(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the on or off icon from the stored preference for this category id.
     */
    private void refreshMenuItem(MenuItem item) {
        if (PrefUtils.isNotificationsEnabled(id))
            item.setIcon(R.drawable.ic_action_notifications_on);
        else
            item.setIcon(R.drawable.ic_action_notifications_off);
    }
}
