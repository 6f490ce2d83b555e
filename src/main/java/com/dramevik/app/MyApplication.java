package com.dramevik.app;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application: keeps the one instance for getInstance() and logs the analytics events
 * the screens report (no analytics service is served here).
 */
public class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /** Hands one event to the log as "category | action | label". */
    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + " | " + action + " | " + label);
    }
}
