/*
 * Stand-in for the Fabric SDK (crash-reporting service, not served by any registry here):
 * with() starts each kit it is given and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * This with() returns nothing and starts each kit at once on the calling thread; Fabric's
     * with() returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
        }
    }
}
