/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common; a Google
 * service, not served as a jar here): the result codes of the availability check.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    /**
     * Only SUCCESS is defined here; Play services' class also has failure codes such as
     * SERVICE_MISSING.
     */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
