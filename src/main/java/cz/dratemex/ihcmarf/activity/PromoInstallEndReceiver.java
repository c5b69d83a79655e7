/*
 * Handles the end of installation for the promo activity. It closes the progress dialog, sets
 * installStarted to true and starts loader 0 with the activity as its callbacks.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.mitalor.log.Logger;

class PromoInstallEndReceiver extends BroadcastReceiver {

    final ActivityPromo activity;

    PromoInstallEndReceiver(ActivityPromo activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(getClass(), "Installation End");
        ProgressDialogManager.INSTANCE.dismiss();
        activity.installStarted = true;
        activity.getSupportLoaderManager().initLoader(0, null, activity);

        // The web socket service is stopped and started again so that the new start carries the
        // promoExtra flag, with the promo package name as its action.
        activity.stopService(new Intent(activity, WebSocketService.class));
        activity.startService(new Intent(activity, WebSocketService.class)
                .putExtra("promoExtra", true)
                .setAction(ActivityPromo.promoPackageName));
    }
}
