package com.dralalor.android;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class App extends Application {

    private static App instance;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // No FirebaseInitProvider runs here, so the app starts Firebase itself.
        FirebaseApp.initializeApp(this);
    }
}
