/*
 * Stand-in for the Fabric SDK's Kit (crash-reporting service, not served by any registry here):
 * a plug-in that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Fabric's Kit is generic and has subclasses implement doInBackground, getIdentifier and
     * getVersion; onStart exists only here.
     */
    protected abstract void onStart(Context context);
}
