/*
 * Reads the category id and title from the launching intent, titles the screen, reports the view
 * to analytics and hosts a CategoryFragment over the whole content area.
 */
package com.dralalor.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dralalor.android.fragment.CategoryFragment;
import com.dralalor.android.util.FirebaseHelper;

/**
 * One category's products, opened from a category notification with the extras "category_id" (a
 * decimal string) and "category_title".
 */
public class CategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or non-decimal "category_id" makes parseInt throw before anything is shown.
        int id = Integer.parseInt(getIntent().getStringExtra("category_id"));
        String title = getIntent().getStringExtra("category_title");
        setTitle(title);
        FirebaseHelper.get().trackCategory(id, title);
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CategoryFragment.newInstance(id, title, true, true))
                    .commit();
    }
}
