/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common; a
 * Google service, not served as a jar here): the services are this process's own stand-ins, so
 * they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
