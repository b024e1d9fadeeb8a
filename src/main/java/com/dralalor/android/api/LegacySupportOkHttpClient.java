package com.dralalor.android.api;

import okhttp3.OkHttpClient;

/** The one OkHttpClient that Retrofit and Glide share. */
public class LegacySupportOkHttpClient {
	private static final OkHttpClient client = new OkHttpClient();

	public static OkHttpClient get() {
		return client;
	}
}
