/*
 * Stand-in for Crashlytics (crash-reporting service, not served by any registry here):
 * log() writes to the device log instead of a crash report.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "crash reporting stand-in started");
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }
}
