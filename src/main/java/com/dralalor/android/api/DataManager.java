/*
 * Serves section lists, the banner and category data from ApiService, and caches lists per section
 * and categories per id in memory. Category entries carry a fetch timestamp and expire after
 * cacheTimeout. Section lists have no timestamp, and no method here removes them.
 */
package com.dralalor.android.api;

import com.dralalor.android.model.Banner;
import com.dralalor.android.model.Category;
import com.dralalor.android.model.CategoryDef;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {
	private static DataManager instance = new DataManager();
	private ApiService api;
	private static final int cacheTimeout = 3600000; // 1 hour
	private DataManager() {
		// The instance is built in a static initializer, so RetrofitClient must be usable when
		// this class first loads.
		api = RetrofitClient.get().getService();
	}
	public static DataManager get() {
		return instance;
	}


	ConcurrentHashMap<Integer, Category> categories = new ConcurrentHashMap<>();
	ConcurrentHashMap<Integer, Long> categoryTimestamps = new ConcurrentHashMap<>();
	ConcurrentHashMap<Integer, List<CategoryDef>> categoryDefs = new ConcurrentHashMap<>();
	
	/**
	 * The banner is never cached, so each call makes a request.
	 */
	public Observable<Banner> getGiveaway() {
		return api.getGiveaway();
	}

	public Observable<List<CategoryDef>> getCategories(int type) {
		if (categoryDefs.containsKey(type))
			return Observable.just(categoryDefs.get(type));
		return api.getCategories(type)
				.doOnNext(new Consumer<List<CategoryDef>>() {
					@Override
					public void accept(List<CategoryDef> fetchedDefs) throws Exception {
						// This runs only when the network Observable emits, so a failed request
						// caches nothing.
						categoryDefs.put(type, fetchedDefs);
					}
				});
	}
	public Observable<Category> getCategory(final int id, boolean forceRefresh) {
		if (forceRefresh) {
			// Dropping both entries makes the check below fail, so a fresh request is made.
			categories.remove(id);
			categoryTimestamps.remove(id);
		}
		if (isCacheValid(id) && categories.containsKey(id))
			return Observable.just(categories.get(id));
		else
			return api.getCategory(id)
					.doOnNext(new Consumer<Category>() {
						@Override
						public void accept(Category category) throws Exception {
							categories.put(id, category);
							// The time is taken when the response arrives, not when the request
							// starts.
							categoryTimestamps.put(id, System.currentTimeMillis());
						}
					});

	}

	private boolean isCacheValid(int id) {
		if (categoryTimestamps.containsKey(id))
			return System.currentTimeMillis() - categoryTimestamps.get(id) < cacheTimeout;
		return false;
	}
	public void clearCache() {
		// Only category data is cleared; categoryDefs is left as it is.
		categories.clear();
		categoryTimestamps.clear();
	}
}
