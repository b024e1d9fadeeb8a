/*
 * Declares the Retrofit GET endpoints: a section's category list by "s", the banner, and one
 * category by "c". Each is returned as an RxJava Observable.
 */
package com.dralalor.android.api;

import com.dralalor.android.model.Banner;
import com.dralalor.android.model.Category;
import com.dralalor.android.model.CategoryDef;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
	@GET("get_section.php")
	Observable<List<CategoryDef>> getCategories(@Query("s") int section);
	@GET("get_banner.php")
	Observable<Banner> getGiveaway();
	@GET("get_products.php")
	Observable<Category> getCategory(@Query("c") int categoryId);

}
