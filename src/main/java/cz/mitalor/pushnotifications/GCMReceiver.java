/*
 * Passes each incoming push broadcast on to the app's GCMIntentService by setting the intent's
 * component, so the service gets the same extras.
 */
package cz.mitalor.pushnotifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM broadcast and hands it to GCMIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		// Marks the result as OK, which the sender sees when the broadcast is delivered as an
		// ordered one.
		setResultCode(Activity.RESULT_OK);
	}

}
