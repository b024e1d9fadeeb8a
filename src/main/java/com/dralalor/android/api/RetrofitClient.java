/*
 * Lazily builds a single Retrofit ApiService on the first get(), using the api_base_url string as
 * base URL, the shared OkHttpClient, Gson parsing and RxJava 2 return types.
 */
package com.dralalor.android.api;

import com.dralalor.android.App;
import com.dralalor.android.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
	private static RetrofitClient instance;
	private ApiService service;

	private RetrofitClient() {
		service = new Retrofit.Builder()
				.baseUrl(App.get().getString(R.string.api_base_url))
				.client(LegacySupportOkHttpClient.get())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build()
				.create(ApiService.class);
	}

	/**
	 * Synchronized so that racing first calls build only one instance. App.onCreate must have run
	 * first, because the constructor reads resources through App.get().
	 */
	public static synchronized RetrofitClient get() {
		if (instance == null)
			instance = new RetrofitClient();
		return instance;
	}

	public ApiService getService() {
		return service;
	}
}
